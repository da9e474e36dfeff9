/*
 * Serializable gallery entry shared by plain items, date headers and group headers; getType
 * returns 1 here and is overridden to 0 or 2. equals chooses its comparison from the runtime class
 * of the other object. The other members are accessors, and name, the type codes, duration and
 * nameGroup are fixed at construction.
 */
package com.fenretec.camera.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

// Class model gallery
public class Gallery implements Serializable {
    public Gallery(String idPhone, String name, Integer typeData, Integer typeRecord, String date, String duration, String url, String nameGroup) {
        this.idPhone = idPhone;
        this.name = name;
        this.typeData = typeData;
        this.typeRecord = typeRecord;
        this.date = date;
        this.duration = duration;
        this.url = url;
        this.nameGroup = nameGroup;
    }

    private String idPhone;
    private final String name;
    private final Integer typeData;
    private final Integer typeRecord;
    private String date;
    private final String duration;
    private String url;
    private String _id;
    private final String nameGroup;
    /**
     * Header reference that stays null until setMDateGalleryItem is called; equals ignores it.
     */
    private DateGalleryItem mDateGalleryItem;
    private String mSignedURL;

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof GroupGalleryItem) {
            if (Intrinsics.areEqual(((GroupGalleryItem) obj).getNameGroup(), nameGroup))
                isEqual = true;
        } else if (obj instanceof DateGalleryItem) {
            if (Intrinsics.areEqual(((DateGalleryItem) obj).getDate(), date))
                isEqual = true;
        } else if (obj instanceof Gallery) {
            if (Intrinsics.areEqual(((Gallery) obj)._id, _id) && Intrinsics.areEqual(((Gallery) obj).name, name))
                isEqual = true;
        }
        return isEqual;
    }

    public final String getIdPhone() {
        return idPhone;
    }

    public final void setIdPhone(String idPhone) {
        this.idPhone = idPhone;
    }

    public final String getName() {
        return name;
    }

    public final Integer getTypeData() {
        return typeData;
    }

    public final Integer getTypeRecord() {
        return typeRecord;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getDuration() {
        return duration;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String get_id() {
        return _id;
    }

    public final void set_id(String id) {
        _id = id;
    }

    public final String getNameGroup() {
        return nameGroup;
    }

    /**
     * Type code 1 marks plain items; subclasses override it with 0 or 2.
     */
    public int getType() {
        return 1;
    }

    public final DateGalleryItem getMDateGalleryItem() {
        return mDateGalleryItem;
    }

    public final void setMDateGalleryItem(DateGalleryItem mDateGalleryItem) {
        this.mDateGalleryItem = mDateGalleryItem;
    }

    public final String getMSignedURL() {
        return mSignedURL;
    }

    public final void setMSignedURL(String mSignedURL) {
        this.mSignedURL = mSignedURL;
    }
}
