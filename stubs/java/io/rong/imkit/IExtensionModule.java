// Stand-in for RongCloud IMKit (io.rong.imkit.IExtensionModule, not on Maven Central): a module
// that adds to the chat input bar.
package io.rong.imkit;

public interface IExtensionModule {
    void onInit(String appKey);

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();
}
