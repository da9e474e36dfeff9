/*
 * Two user roles, each holding a numeric code equal to its @SerializedName key, so Gson writes and
 * reads the values "1" and "2" for them. toString returns a localized label from the application's
 * string resources, so it needs the MyAppMitchCamera instance to be available when called.
 */
package com.fenretec.camera.models;

import kotlin.jvm.internal.Intrinsics;

import com.fenretec.camera.MyAppMitchCamera;
import com.fenretec.camera.R;

import com.google.gson.annotations.SerializedName;

/******************************************************************************
 * The enum Type.
 ******************************************************************************/
public enum Type {
    /**
     * Viewer type.
     */
    @SerializedName("1") VIEWER(1) {
        /**
         * To string string.
         *
         * @return the string
         */
        @Override
        public String toString() {
            String string = MyAppMitchCamera.getInstance().getApplicationContext().getString(R.string.choose_use_viewer);
            // Throws a NullPointerException naming the call if the resource lookup returned null.
            Intrinsics.checkNotNullExpressionValue(string, "MyAppMitchCamera.getInst…string.choose_use_viewer)");
            return string;
        }
    },
    /**
     * Camera type.
     */
    @SerializedName("2") CAMERA(2) {
        /**
         * To string string.
         *
         * @return the string
         */
        @Override
        public String toString() {
            String string = MyAppMitchCamera.getInstance().getApplicationContext().getString(R.string.choose_use_camera);
            Intrinsics.checkNotNullExpressionValue(string, "MyAppMitchCamera.getInst…string.choose_use_camera)");
            return string;
        }
    };

    /**
     * Matches the serialized key, e.g. Viewer passes Type.VIEWER.getValue(), which is 1, to the
     * Phone constructor.
     */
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
