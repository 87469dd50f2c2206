package com.galmeto.engine.previewEngine.filter;

/**
 * The preview's pass-through filter.
 */
public class KKImageFilter {
}
