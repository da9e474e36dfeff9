/*
 * Serializable device record holding a user id, a name, a numeric type, and optionally a messaging
 * token, an app version and an _id. equals and hashCode both use only _id, idUser and type, so
 * name, token and version never affect whether two phones match, and hash-based collections stay
 * consistent with equals.
 */
package com.fenretec.camera.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

// Class model phone
public class Phone implements Serializable {
    public Phone(String idUser, String name, int type) {
        this.idUser = idUser;
        this.name = name;
        this.type = type;
    }

    private String idUser;
    private String name;
    private String tokenCloudMessaging;
    private int type;
    private String appVersion;
    private String _id;

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null && obj instanceof Phone) {
            Phone currentPhone = (Phone)obj;
            // Null-safe comparisons: two phones with null _id and the same idUser and type are
            // equal.
            if (Intrinsics.areEqual(_id, currentPhone._id) && Intrinsics.areEqual(idUser, currentPhone.idUser) && type == currentPhone.type) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal phones give equal hashes.
        return java.util.Objects.hash(_id, idUser, type);
    }

    public final String getIdUser() {
        return idUser;
    }

    public final void setIdUser(String idUser) {
        // Throws NullPointerException on null, although the constructor accepts null for idUser
        // and name.
        Intrinsics.checkNotNullParameter(idUser, "<set-?>");
        this.idUser = idUser;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final String getTokenCloudMessaging() {
        return tokenCloudMessaging;
    }

    public final void setTokenCloudMessaging(String tokenCloudMessaging) {
        this.tokenCloudMessaging = tokenCloudMessaging;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final String get_id() {
        return _id;
    }

    public final void set_id(String id) {
        _id = id;
    }
}
