package com.lanvano.health.android.entity;

/**
 * An image of a post: its local path and the temporary copy to delete.
 */
public class DynamicImageBean {
    public String localPath;
    public String localTmpPath;
}
