package com.galmeto.engine;

/**
 * 预处理美颜选项
 */
public class PreprocessFlag {
    /**
     * 磨皮
     */
    public static final int SkinSoften = 1;

    /**
     * 美白
     */
    public static final int SkinBright = 2;

    /**
     * 瘦脸
     */
    public static final int FaceSlender = 3;

    /**
     * 大眼
     */
    public static final int EyeEnlargement = 4;

    /**
     * 红润
     */
    public static final int SkinRuddy = 5;
}
