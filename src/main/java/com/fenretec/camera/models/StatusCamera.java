/*
 * Set of states a camera can be in, including error and closed states.
 */
package com.fenretec.camera.models;

public enum StatusCamera {
    ERROR_DEFAULT,
    DISCONNECTED,
    OPENING,
    FREEZED,
    CLOSED,
}
