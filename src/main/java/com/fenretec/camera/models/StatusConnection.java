/*
 * States of the socket connection, plus a separate no-internet state.
 */
package com.fenretec.camera.models;

public enum StatusConnection {
    SOCKET_IO_IN_PROGRESS,
    SOCKET_IO_CONNECT,
    SOCKET_IO_DISCONNECT,
    SOCKET_IO_ERROR,
    NO_INTERNET,
}
