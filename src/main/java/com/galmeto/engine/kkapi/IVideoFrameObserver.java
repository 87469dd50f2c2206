/*
 * An empty interface with no methods, accepted by registerVideoFrameObserver.
 */
package com.galmeto.engine.kkapi;

public interface IVideoFrameObserver {
}
