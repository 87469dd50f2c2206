package com.kk.room.openlive.room.ui;

/**
 * Where the room is: entering (page loading, waiting for the room status) or active (the room
 * status came, the user is in).
 */
public enum RoomPhase {
    ENTERING,
    ACTIVE
}
