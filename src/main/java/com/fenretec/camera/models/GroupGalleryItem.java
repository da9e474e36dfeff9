/*
 * Group header entry of type 2. It reuses Gallery with empty strings and zero type codes, carries
 * the group name, and keeps the given list itself rather than a copy.
 */
package com.fenretec.camera.models;

import java.util.ArrayList;

// Class model group gallery
public final class GroupGalleryItem extends Gallery {
    public GroupGalleryItem(String nameGroup, ArrayList<Gallery> listGallery) {
        super("", "", 0, 0, "", "", "", nameGroup);
        this.listGallery = listGallery;
    }

    private final ArrayList<Gallery> listGallery;

    @Override
    public int getType() {
        return 2;
    }

    public final ArrayList<Gallery> getListGallery() {
        return listGallery;
    }
}
