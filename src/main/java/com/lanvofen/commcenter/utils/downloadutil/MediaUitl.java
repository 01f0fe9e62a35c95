package com.lanvofen.commcenter.utils.downloadutil;

public class MediaUitl {

    /** The last path segment of a URL, without its query or fragment. */
    public static String getFileName(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
