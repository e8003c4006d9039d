package com.zaltazo.photoresizer.interfaces;

/*
This interface is applied to objects that contain uri to display in the image viewer.
 */
public interface ImageItemForViewer {
    //gets URI that will be used to find bitmap (thumbnail) for this object
    String getUriForImageViewer();
}
