package com.fenretec.camera.models;

import a2.p_2;

import com.fenretec.camera.MyAppMitchCamera;
import com.fenretec.camera.R;

import y7.b_2;

/******************************************************************************
 * The enum Type.
 ******************************************************************************/
public enum Type {
    /**
     * Viewer type.
     */
    @b_2("1") VIEWER(1) {
        /**
         * To string string.
         *
         * @return the string
         */
        @Override
        public String toString() {
            String string = MyAppMitchCamera.getInstance().getApplicationContext().getString(R.string.choose_use_viewer);
            p_2.f(string, "MyAppMitchCamera.getInst…string.choose_use_viewer)");
            return string;
        }
    },
    /**
     * Camera type.
     */
    @b_2("2") CAMERA(2) {
        /**
         * To string string.
         *
         * @return the string
         */
        @Override
        public String toString() {
            String string = MyAppMitchCamera.getInstance().getApplicationContext().getString(R.string.choose_use_camera);
            p_2.f(string, "MyAppMitchCamera.getInst…string.choose_use_camera)");
            return string;
        }
    };

    private final int value;

    /**
     * Gets value.
     *
     * @return the value
     */
    public final int getValue() {
        return this.value;
    }

    private Type(int value) {
        this.value = value;
    }
}
