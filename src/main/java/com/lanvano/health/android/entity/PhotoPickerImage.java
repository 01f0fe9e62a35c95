package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * An image of the photo picker; two are equal when their paths are.
 */
public class PhotoPickerImage implements Serializable {
    public String path;
    public String name;
    public long time;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoPickerImage && path != null && path.equalsIgnoreCase(((PhotoPickerImage) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
