package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's chat input bar: RongExtension with the plugin modules (IPluginModuleHook) the app
 * adds to it.
 */
public class MyRongExtension extends RongExtension {
    private final java.util.List<IPluginModuleHook> plugins = new java.util.ArrayList<>();

    public MyRongExtension(Context context) {
        super(context);
    }

    public MyRongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPlugin(IPluginModuleHook plugin) {
        plugins.add(plugin);
    }

    public java.util.List<IPluginModuleHook> getPlugins() {
        return plugins;
    }
}
