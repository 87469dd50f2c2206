package io.rong.imkit;

/**
 * Extension 模块加载监听类
 */
public interface IExtensionModuleHook extends IExtensionModule {
    /**
     * Extension加载完成后的会调监听
     *
     * @param extension MyRongExtension
     */
    void onAttachedToExtension(MyRongExtension extension);
}
