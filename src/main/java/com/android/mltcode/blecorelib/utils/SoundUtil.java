/*
 * A lazily created singleton that keeps the application context and the last Ringtone. Repeated
 * find requests therefore do not start a second ringtone while one is still playing.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** Plays the phone's ringtone when the band asks to find the phone. */
public class SoundUtil {
    private static SoundUtil util;
    private final Context context;
    private Ringtone ringtone;

    private SoundUtil(Context context) {
        // Keeping the application context instead of the caller's stops the singleton from holding
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundUtil getUtil(Context context) {
        if (util == null) util = new SoundUtil(context);
        return util;
    }

    public void playFind() {
        if (ringtone != null && ringtone.isPlaying()) return;
        // getRingtone can return null; in that case nothing plays and the next call tries again.
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) ringtone.play();
    }
}
