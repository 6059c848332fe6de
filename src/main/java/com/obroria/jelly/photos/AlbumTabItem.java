/*
 * A tab whose getName returns the int given at construction. getFragment builds a new
 * PhotoManagerPageFragment on every call, passing the album id under "album_id".
 */
package com.obroria.jelly.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AlbumTabItem extends TabItem {
    private int name;
    private int albumId;

    public AlbumTabItem(int name, int albumId) {
        this.name = name;
        this.albumId = albumId;
    }

    @Override
    public int getName() {
        return name;
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new PhotoManagerPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("album_id", albumId);
        fragment.setArguments(arguments);
        return fragment;
    }
}
