/*
 * Stages and outcomes of a recording, including save success and failure states.
 */
package com.fenretec.camera.models;

public enum StatusRecord {
    IN_PROGRESS,
    INIT_VIDEO_OK,
    SAVE_WS_IN_PROGRESS,
    SAVE_WS_OK,
    SAVE_WS_KO,
    ERROR,
    PREPARE_VIDEO_RELEASE,
    ALREADY_PROGRESS,
}
