/*
 * Gives child fragments the host's single shared PhotoManager.
 */
package com.obroria.jelly.photos;

public interface PhotoManagerProvider {
    public PhotoManager getPhotoManager();
}
