/*
 * Two kinds of notification intent: watching live or opening the gallery.
 */
package com.fenretec.camera.models;

public enum TypeNotifIntent {
    WATCH_LIVE,
    GALLERY,
}
