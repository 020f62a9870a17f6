/*
 * Wallpaper image type that adds no fields or behaviour to ImageModel.
 */
package com.pelmedex.impression.model;

public class WallpaperModel extends ImageModel {

    public WallpaperModel() {
    }
}
