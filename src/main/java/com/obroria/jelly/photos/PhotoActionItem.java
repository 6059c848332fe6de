/*
 * The base for photo menu actions: it holds the photo manager, activity and album id that
 * subclasses read when they act. Callers must call the setters first, because nothing here checks
 * them.
 */
package com.obroria.jelly.photos;

import android.app.Activity;

import com.obroria.jelly.util.MenuActionItem;

public abstract class PhotoActionItem implements MenuActionItem{

    protected PhotoManager photoManager;
    protected Activity activity;
    protected int albumId;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setPhotoManager(PhotoManager photoManager) {
        this.photoManager = photoManager;
    }
}
