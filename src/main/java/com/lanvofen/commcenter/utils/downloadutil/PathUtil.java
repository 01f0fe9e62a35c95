/*
 * Picks the app's picture folder on external storage, or one under internal files when that
 * storage is unavailable, creating it first; it also deletes a file by path.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

    /** The folder for the app's pictures, ending with a separator. */
    public static String getCameraPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static void deleteFile(String path) {
        if (path != null) new File(path).delete();
    }
}
