package com.fenretec.camera.models;

import kotlin.jvm.internal.Intrinsics;

/******************************************************************************
 * The type User.
 ******************************************************************************/
public final class User {
    private final String idUserFirebase;
    private final String userName;
    private final boolean isPremium;

    /**
     * Instantiates a new User.
     *
     * @param idUserFirebase the id user firebase
     * @param userName       the user name
     * @param isPremium      the is premium
     */
    public User(String idUserFirebase, String userName, boolean isPremium) {
        // Both strings are checked before any field is set, so a null argument throws and no User
        // is built.
        Intrinsics.checkNotNullParameter(idUserFirebase, "idUserFirebase");
        Intrinsics.checkNotNullParameter(userName, "userName");
        this.idUserFirebase = idUserFirebase;
        this.userName = userName;
        this.isPremium = isPremium;
    }

    /**
     * Gets idUserFirebase.
     *
     * @return the idUserFirebase
     */
    public final String getIdUserFirebase() {
        return this.idUserFirebase;
    }

    /**
     * Gets user name.
     *
     * @return the user name
     */
    public final String getUserName() {
        return this.userName;
    }

    /**
     * The constructor does not set _id and this class has no setter for it, so a User built here
     * returns null from get_id.
     */
    private String _id;

    /**
     * Gets id.
     *
     * @return the id
     */
    public final String get_id() {
        return this._id;
    }

    /**
     * Is premium boolean.
     *
     * @return the boolean
     */
    public final boolean isPremium() {
        return this.isPremium;
    }
}
