/*
 * Three connection outcomes reported as events: connect, disconnect and error.
 */
package com.fenretec.camera.service;

public enum ConnectionEvent {
    CONNECT,
    DISCONNECT,
    ERROR,
}
