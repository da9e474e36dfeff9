/*
 * Mutable holder of one Camera; the constructor and setter store the reference as given.
 */
package com.fenretec.camera.models;

// Class model data item phone viewer
public final class ItemPhoneViewerData {
    public ItemPhoneViewerData(Camera camera) {
        this.camera = camera;
    }

    private Camera camera;

    public final Camera getCamera() {
        return camera;
    }

    public final void setCamera(Camera camera) {
        this.camera = camera;
    }
}
