/*
 * Two-valued choice of whether a live stream carries audio.
 */
package com.fenretec.camera.models;

public enum TypeLiveAudio {
    AUDIO,
    NO_AUDIO,
}
