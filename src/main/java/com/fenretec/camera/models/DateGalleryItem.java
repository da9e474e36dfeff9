/*
 * Date header entry in a gallery list. It reuses Gallery with empty strings and zero type codes,
 * keeps the display date as its date and reports type 0. It also holds the items listed under that
 * date, together with a separately stored count.
 */
package com.fenretec.camera.models;

import java.util.ArrayList;

// Class model date gallery
public final class DateGalleryItem extends Gallery {
    public DateGalleryItem(String displayDate) {
        super("", "", 0, 0, displayDate, "", "", "");
    }

    /**
     * Set independently and not updated when listGallery changes.
     */
    private int nbItemsInGroup;
    private ArrayList<Gallery> listGallery = new ArrayList<>();

    @Override
    public int getType() {
        return 0;
    }

    public final int getNbItemsInGroup() {
        return nbItemsInGroup;
    }

    public final void setNbItemsInGroup(int nbItemsInGroup) {
        this.nbItemsInGroup = nbItemsInGroup;
    }

    public final ArrayList<Gallery> getListGallery() {
        return listGallery;
    }

    public final void setListGallery(ArrayList<Gallery> listGallery) {
        this.listGallery = listGallery;
    }
}
