/*
 * Builds the transaction object that handles the server's reply for a given TransactionType. Java
 * picks one of four overloads by the compile-time type of the callbacks argument. Each overload
 * switches on the type and supports only a few values. Any other type falls through to the default
 * and returns null, so callers must pass a type that matches the overload or check for null.
 */
package com.galmeto.engine;

class KkTransactionCallbackFactory
{
    /**
     * Handles only create; every other type returns null.
     */
    public static ITransactionCallbacks createNewTransactionCallback(KKRtcServer server,TransactionType type)
    {
        ITransactionCallbacks transactionCallbacks =null;

        switch (type)
        {
            case create:
                transactionCallbacks = new KkCreateSessionTransaction(server);
                break;
            default:
                break;
        }

        return transactionCallbacks;
    }

    /**
     * The plugin and callbacks arguments are used only for attach; create ignores them and builds
     * the same object as the two-argument overload.
     */
    public static ITransactionCallbacks createNewTransactionCallback(KKRtcServer server, TransactionType type, KkSupportedPluginPackages plugin, IKkPluginCallbacks callbacks)
    {
        ITransactionCallbacks transactionCallbacks =null;

        switch (type)
        {
            case create:
                transactionCallbacks = new KkCreateSessionTransaction(server);
                break;
            case attach:
                transactionCallbacks = new KkAttachPluginTransaction(server,plugin,callbacks);
                break;
            default:
                break;
        }

        return transactionCallbacks;
    }

    /**
     * Handles only plugin_handle_webrtc_message, and server is never read.
     */
    public static ITransactionCallbacks createNewTransactionCallback(KKRtcServer server, TransactionType type, KkSupportedPluginPackages plugin, IPluginHandleWebRTCCallbacks callbacks)
    {
        ITransactionCallbacks transactionCallbacks =null;

        switch (type)
        {
            case plugin_handle_webrtc_message:
                transactionCallbacks = new KkWebRtcTransaction(plugin,callbacks);
                break;
            default:
                break;
        }

        return transactionCallbacks;
    }

    /**
     * Handles only plugin_handle_message; a WebRTC type passed with these callbacks still returns
     * null.
     */
    public static ITransactionCallbacks createNewTransactionCallback(KKRtcServer server, TransactionType type, KkSupportedPluginPackages plugin, IPluginHandleSendMessageCallbacks callbacks)
    {
        ITransactionCallbacks transactionCallbacks =null;

        switch (type)
        {
            case plugin_handle_message:
                transactionCallbacks = new KkSendPluginMessageTransaction(plugin,callbacks);
                break;
            default:
                break;
        }

        return transactionCallbacks;
    }
}
