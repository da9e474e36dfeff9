/*
 * Immutable, serializable item holding a title, body text, an int image resource and a last-item
 * flag. The title and text are checked for null at construction, and every field is final with a
 * getter only.
 */
package com.fenretec.camera.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

// Class model presentation
public final class Presentation implements Serializable {
    public Presentation(String title, String textInfo, int imageRessource, boolean lastItem) {
        // Throws NullPointerException naming the parameter if either text is null.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(textInfo, "textInfo");
        this.title = title;
        this.textInfo = textInfo;
        this.imageRessource = imageRessource;
        this.lastItem = lastItem;
    }

    private final String title;
    private final String textInfo;
    private final int imageRessource;
    private final boolean lastItem;

    public final String getTitle() {
        return title;
    }

    public final String getTextInfo() {
        return textInfo;
    }

    public final int getImageRessource() {
        return imageRessource;
    }

    public final boolean getLastItem() {
        return lastItem;
    }
}
