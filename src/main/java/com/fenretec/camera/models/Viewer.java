package com.fenretec.camera.models;

import kotlin.jvm.internal.Intrinsics;

/******************************************************************************
 * The type Viewer.
 ******************************************************************************/
public final class Viewer extends Phone {
    private boolean notification;
    private boolean pip;
    private boolean sound;

    /**
     * Instantiates a new Viewer.
     *
     * @param idUser the id user
     * @param name   the name
     */
    public Viewer(String idUser, String name) {
        // Passes Type.VIEWER.getValue(), which is 1, as the phone type.
        super(idUser, name, Type.VIEWER.getValue());
        Intrinsics.checkNotNullParameter(idUser, "idUser");
        Intrinsics.checkNotNullParameter(name, "name");
        // notification and pip start true, while sound keeps its default of false.
        this.notification = true;
        this.pip = true;
    }

    /**
     * Gets notification.
     *
     * @return the notification
     */
    public final boolean getNotification() {
        return this.notification;
    }

    /**
     * Sets notification.
     *
     * @param notification the notification
     */
    public final void setNotification(boolean notification) {
        this.notification = notification;
    }

    /**
     * Gets pip.
     *
     * @return the pip
     */
    public final boolean getPip() {
        return this.pip;
    }

    /**
     * Sets pip.
     *
     * @param pip the pip
     */
    public final void setPip(boolean pip) {
        this.pip = pip;
    }

    /**
     * Gets sound.
     *
     * @return the sound
     */
    public final boolean getSound() {
        return this.sound;
    }

    /**
     * Sets sound.
     *
     * @param sound the sound
     */
    public final void setSound(boolean sound) {
        this.sound = sound;
    }
}
