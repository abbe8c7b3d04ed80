/*
 * Keeps the photos directory given to its constructor and offers per-DataRow photo naming, camera
 * start and photo listing calls.
 */
package com.draderio.mapzone.data.photo;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

public class PhotoGallary {
    private String photosDirectory;

    public PhotoGallary(String directory) {
        this.photosDirectory = directory;
    }

    public String getNewPhotoName(DataRow row) {
        return "";
    }

    public String startCamera(String photoName) {
        return  null;
    }

    public ArrayList<Photo> getPhotos(DataRow row) {
        return null;
    }
}
