/*
 * An empty interface with no methods, accepted by registerPacketObserver.
 */
package com.galmeto.engine.kkapi;

public interface IPacketObserver {
}
