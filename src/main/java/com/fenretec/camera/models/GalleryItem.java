/*
 * Row of the galleriesItems table, whose primary key id the database auto-increments. The
 * constructor fills the eight data fields, and id stays 0 until setId is called. Only date,
 * imageData and id can change after construction; the other fields are final.
 */
package com.fenretec.camera.models;

public final class GalleryItem {
    public GalleryItem(String idPhone, String name, Integer typeData, Integer typeRecord, String date, String duration, String imageData, String nameGroup) {
        this.idPhone = idPhone;
        this.name = name;
        this.typeData = typeData;
        this.typeRecord = typeRecord;
        this.date = date;
        this.duration = duration;
        this.imageData = imageData;
        this.nameGroup = nameGroup;
    }

    private final String idPhone;
    private final String name;
    private final Integer typeData;
    private final Integer typeRecord;
    private String date;
    private final String duration;
    private final String nameGroup;
    /**
     * A primitive int, so it reads 0 rather than null before a value is set.
     */
    private int id;
    private String imageData;

    public final String getIdPhone() {
        return idPhone;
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

    public final String getImageData() {
        return imageData;
    }

    public final void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public final String getNameGroup() {
        return nameGroup;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
