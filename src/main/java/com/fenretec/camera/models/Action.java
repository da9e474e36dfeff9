/*
 * Fixed set of action names; reordering the constants changes each one's ordinal.
 */
package com.fenretec.camera.models;

// Class model action in app
public enum Action {
    ROTATE,
    ZOOM,
    FLASH,
    SWITCH,
    TAKE_PICTURE,
    RECORD_VIDEO,
    TURN_ON_ALARM,
    TURN_OFF_ALARM,
    MUTE,
    NIGHT_MODE,
    INFO_CAMERA_TO_VIEWER,
    ID_CONNECTION_CAMERA_FOR_VIEWER
}
