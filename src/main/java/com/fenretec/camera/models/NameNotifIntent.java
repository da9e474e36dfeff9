/*
 * Five constant names; name() returns each spelling exactly as declared.
 */
package com.fenretec.camera.models;

public enum NameNotifIntent {
    TYPE_INTENT,
    NOTIFICATION_ID,
    GROUP_SUMMARY_ID,
    CAMERA_ID,
    CAMERA_NAME
}
