/*
 * Tracks what the device's active media session is playing, relays it, and forwards playback
 * commands back to the player. Changes arrive three ways: player broadcasts, which are handled
 * after a 500 ms delay; callbacks on every active session; and changes to the set of active
 * sessions. Each of these leads to loadMusicControl, which reads the first active session, fills
 * the shared mMusicInfo and pushes it to the connected bracelet and to every result listener. The
 * command methods become media key events for the package recorded in mMusicInfo, so they do
 * nothing until one snapshot with metadata has been taken. addReceiver starts the tracking and
 * removeReceiver stops it.
 */
package com.lanvano.health.android.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.android.mltcode.blecorelib.bean.MusicInfo;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.notice.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class MusicControlManager implements MediaSessionManager.OnActiveSessionsChangedListener{
    private final String TAG = "MusicControlManager";

    private static MusicControlManager ourInstance = null;

    private MediaSessionManager mMediaSessionManager;

    /**
     * The app's notification listener component. getActiveSessions needs it and throws
     * SecurityException when the user has not enabled that listener.
     */
    private ComponentName mNotifyService;

    private Context mContext;

    private List<OnResultListener> resultListeners = new ArrayList<>();

    /**
     * Bound to the main looper, so delayed loads from processNotify run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private AudioManager mAudioManager;
    /**
     * Read once in the constructor. It is the divisor that turns the current music-stream volume
     * into a percentage.
     */
    private int mMaxVolume;

    public interface OnResultListener {
        void onResult(MusicInfo musicInfo);
    }

    /**
     * Every matching broadcast only schedules a delayed reload, whatever its action. The intent's
     * extras are never read.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            processNotify();
        }
    };

    /**
     * Last snapshot of the playing session. It is reused and overwritten on each load, and handed
     * to listeners as the same object. sendKeyEvent reads its package name and playing flag.
     */
    private MusicInfo mMusicInfo;

    /** The sessions that mediaCompactCallback is registered on. */
    private final List<MediaControllerCompat> mSessions = new ArrayList<>();

    /**
     * The first call creates the instance from the application context. Later calls return that
     * instance and ignore their argument.
     */
    public static MusicControlManager getInstance(Context mContext) {
        if (ourInstance == null) {
            ourInstance = new MusicControlManager(mContext.getApplicationContext());
        }
        return ourInstance;
    }

    /**
     * Below API 21 mMediaSessionManager stays null. Every session-based path is skipped behind the
     * same version checks.
     */
    private MusicControlManager(Context mContext) {
        this.mContext = mContext.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaSessionManager = (MediaSessionManager) this.mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        }

        mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mNotifyService = new ComponentName(this.mContext, NotificationService.class);
    }

    /**
     * Starts tracking. Pair it with one removeReceiver call.
     */
    public void addReceiver() {
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.queuechanged");


        iF.addAction("com.android.mediacenter.metachanged");
        iF.addAction("com.android.mediacenter.playstatechanged");

        iF.addAction("com.oppo.music.service.meta_changed");
        iF.addAction("com.oppo.music.service.playstate_changed");


        iF.addAction("com.miui.player.metachanged");
        iF.addAction("com.miui.player.queuechanged");

        iF.addAction("com.htc.music.metachanged");

        iF.addAction("fm.last.android.metachanged");

        iF.addAction("com.sec.android.app.music.metachanged");

        iF.addAction("com.nullsoft.winamp.metachanged");

        iF.addAction("com.amazon.mp3.metachanged");

        iF.addAction("com.real.IMP.metachanged");

        iF.addAction("com.sonyericsson.music.metachanged");

        iF.addAction("com.rdio.android.metachanged");

        iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");

        iF.addAction("com.andrew.apollo.metachanged");

        iF.addAction("com.kugou.android.music.metachanged");

        iF.addAction("com.ting.mp3.playinfo_changed");

        iF.addAction("com.spotify.music.playbackstatechanged");//spotify专用
        iF.addAction("com.spotify.music.metadatachanged");//spotify专用
        iF.addAction("com.rhapsody.playstatechanged");
        iF.addAction("com.spotify.music.metadatachanged");
        iF.addAction("com.xiami.music.horizontalplayer");

        iF.addAction("com.android.music.musicservicecommand");

        iF.addAction("com.jiubang.go.music");

        iF.addAction("com.google.android.gms.measurement.UPLOAD");
        iF.addAction("com.google.android.gms.measurement.AppMeasurementService");
        iF.addAction("com.google.android.gms");
        iF.addAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");

        iF.addAction("com.Project100Pi.themusicplayer");
        iF.addAction("com.tutorialsface.audioplayer.next");
        iF.addAction("com.sec.android.automotive.drivelink");
        iF.addAction("com.apsalar.sdk.INITIALIZE");

        // Exceptions here, such as SecurityException when the notification listener is not
        // enabled, are only logged. The broadcast receiver below is still registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mMediaSessionManager.addOnActiveSessionsChangedListener(this, mNotifyService);

                List<MediaController> controllers =  mMediaSessionManager.getActiveSessions(mNotifyService);
                // The callback goes to the sessions active now; onActiveSessionsChanged moves it to
                // the sessions active from then on.
                registerCallback(controllers);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Other apps' broadcasts: from Android 13 on the receiver must be registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, iF, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, iF);
        }
    }

    /** Registers mediaCompactCallback on these sessions and drops it from the previous ones. */
    private void registerCallback(List<MediaController> controllers) {
        // Unregistering first keeps the callback off sessions that are no longer listed. It also
        // stops the callback being registered twice on a session that is listed again.
        for (MediaControllerCompat session : mSessions) {
            session.unregisterCallback(mediaCompactCallback);
        }
        mSessions.clear();
        for (MediaController controller : controllers) {
            MediaControllerCompat mediaController = new MediaControllerCompat(mContext,
                    MediaSessionCompat.Token.fromToken(controller.getSessionToken()));

            mediaController.registerCallback(mediaCompactCallback);
            mSessions.add(mediaController);
        }
    }

    public void removeReceiver() {
        // Must follow addReceiver. Unregistering a receiver that is not registered throws
        // IllegalArgumentException, and this call is outside the try block.
        mContext.unregisterReceiver(mReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mMediaSessionManager.removeOnActiveSessionsChangedListener(this);

                // Drops the callback from the sessions it was registered on, and registers it on none.
                registerCallback(new ArrayList<MediaController>());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is notified once per load however
     * often it is added.
     */
    public void addResultListener(OnResultListener listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    public void removeResultListener(OnResultListener listener) {
        if (resultListeners.contains(listener)) {
            resultListeners.remove(listener);
        }
    }

    /**
     * Shared by every session in mSessions. An event from any of them reloads from the first
     * active session, which need not be the session that changed.
     */
    MediaControllerCompat.Callback mediaCompactCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionReady() {
            super.onSessionReady();
            // Goes through the 500 ms delay, unlike the two callbacks below, which reload at once.
            processNotify();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            loadMusicControl();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // A null metadata change triggers no reload.
            if (metadata != null) {
                loadMusicControl();
            }
        }
    };

    public void processNotify() {
        // Each call posts its own runnable and none is cancelled. A burst of five broadcasts
        // therefore leads to five loads about 500 ms later.
        mHandler.postDelayed(() -> loadMusicControl(), 500);
    }

    public void loadMusicControl() {

        DebugLogger.d(TAG, "loadMusicControl: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {

                // Only index 0 is read; other active sessions are ignored.
                List<MediaController> controllers = mMediaSessionManager.getActiveSessions(mNotifyService);

                if (controllers.size() > 0) {

                    MediaController controller = controllers.get(0);

                    MediaControllerCompat mediaController = new MediaControllerCompat(mContext,
                            MediaSessionCompat.Token.fromToken(controller.getSessionToken()));

                    String pkgName = mediaController.getPackageName();

                    PackageManager pm = mContext.getPackageManager();
                    // Throws NameNotFoundException if the package is not installed. That is caught
                    // below, so no snapshot is taken.
                    ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                    String applicationName = info.loadLabel(pm).toString();

                    PlaybackStateCompat playbackState = mediaController.getPlaybackState();

                    // -1 matches no PlaybackStateCompat state. A missing playback state therefore
                    // counts as not playing, with progress 0.
                    int state = -1;
                    if (playbackState != null) {
                        state = playbackState.getState();
                    }

                    boolean isPlaying = state == PlaybackStateCompat.STATE_PLAYING;

                    long progress = 0;
                    if (playbackState != null) {
                        // The position at the last playback state update, in milliseconds.
                        progress = playbackState.getPosition();
                    }

                    MediaMetadataCompat metadata = mediaController.getMetadata();

                    // Without metadata nothing is updated or sent, and mMusicInfo keeps its
                    // previous contents.
                    if (metadata != null) {

                        if (mMusicInfo == null) {
                            mMusicInfo = new MusicInfo();
                        }

                        String name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                        String singer = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                        // A missing duration key reads as 0.
                        long duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                        String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);

                        mMusicInfo.setPkgName(pkgName);
                        mMusicInfo.setAppName(applicationName);
                        mMusicInfo.setMusicName(name);
                        mMusicInfo.setArtist(singer);
                        mMusicInfo.setAlbum(album);
                        // Converts milliseconds to whole seconds in a short: 245,300 ms becomes
                        // 245. Values above 32,767 seconds wrap to negative.
                        mMusicInfo.setProgress((short) (progress / 1000));
                        mMusicInfo.setDuration((short) (duration / 1000));
                        mMusicInfo.setPlaying(isPlaying);
                        mMusicInfo.setVolume(getmCurVolume());

                        // The bracelet gets the data only while it is connected and has a command
                        // sender. Listeners are called either way.
                        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null)
                            BraceletManager.getManager().getCmdSender().sendMusicData(mMusicInfo);

                        for (OnResultListener listener : resultListeners) {
                            listener.onResult(mMusicInfo);
                        }
                    }
                }
            } catch (SecurityException | PackageManager.NameNotFoundException ex) {
                // Only these two exceptions are caught. Any other exception propagates to the
                // caller, such as the handler or a session callback.
                ex.printStackTrace();
            }
        }
    }

    public void previous() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void next() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void play() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void pause() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void playOrPause() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public void stop() {
        sendKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
    }

    public void volumeAdd() {
        sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
    }

    public void volumeSub() {
        sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
    }


    /**
     * Does nothing until a load has filled mMusicInfo. The target is the package from the last
     * snapshot, not necessarily the current first session.
     */
    private void sendKeyEvent (int keyAction) {
        DebugLogger.d(TAG, "KEYCODE:" + keyAction);
        if (mMusicInfo != null) {
            if (isUseAudioManagerKey(mMusicInfo)) {
                // A down event followed by an up event makes one full key press.
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyAction);
                mAudioManager.dispatchMediaKeyEvent(down);

                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyAction);
                mAudioManager.dispatchMediaKeyEvent(up);
            } else {
                // Looks the session up again by package, since it may have changed or ended. A
                // null result means no command is sent.
                MediaControllerCompat controller = findMediaControl(mMusicInfo.getPkgName());
                if (controller != null) {
                    boolean isSuccess = controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyAction));
                    // The &= leaves isSuccess true only if both the down and the up event were
                    // taken.
                    isSuccess &= controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keyAction));
                    if (isSuccess) {

                    } else {
                        // The session did not take the key event, use its transport controls instead
                        MediaControllerCompat.TransportControls transportControls = controller.getTransportControls();
                        if (transportControls != null) {
                            switch (keyAction) {
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    transportControls.skipToPrevious();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    transportControls.skipToNext();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    transportControls.play();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    // Chooses pause or play from the cached playing flag, which
                                    // reflects the last load.
                                    if (mMusicInfo.isPlaying()) {
                                        transportControls.pause();
                                    } else {
                                        transportControls.play();
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    transportControls.pause();
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    transportControls.stop();
                                    break;
                                // A session takes no volume key: its volume is adjusted instead.
                                case KeyEvent.KEYCODE_VOLUME_UP:
                                    controller.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                                    break;
                                case KeyEvent.KEYCODE_VOLUME_DOWN:
                                    controller.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    public byte getmCurVolume() {
        int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A percentage of the maximum, rounded down by integer division: 7 of 15 gives 700 / 15 =
        // 46.
        return (byte) (cur * 100 / mMaxVolume);
    }

    /**
     * True only for the one package listed. Commands for that package go through AudioManager to
     * the system's current media key target, not to a session found by package.
     */
    private boolean isUseAudioManagerKey(MusicInfo musicInfo) {
        boolean isUse = false;
        String packageName = musicInfo.getPkgName();

        switch (packageName) {
            case "com.tencent.qqmusic":
                isUse = true;
                break;
        }

        return isUse;
    }

    private MediaControllerCompat findMediaControl(String pkgName) {

        MediaControllerCompat mediaController;
        MediaControllerCompat returnController = null;

        List<MediaController> controllers;
        try {
            // Any exception is logged and leaves the result null, the same as no match.
            controllers = mMediaSessionManager.getActiveSessions(mNotifyService);

            for (MediaController controller : controllers) {
                mediaController = new MediaControllerCompat(mContext,
                        MediaSessionCompat.Token.fromToken(controller.getSessionToken()));

                String controlPkgName = mediaController.getPackageName();

                // The first active session from the requested package wins.
                if (pkgName.equals(controlPkgName)) {
                    returnController = mediaController;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returnController;
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        registerCallback(controllers);
        loadMusicControl();
    }
}
