/*
 * Luban's callbacks: onStart from launch, then onSuccess or onError on the main thread.
 */
package com.lanvano.health.android.utils.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
