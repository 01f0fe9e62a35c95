/*
 * Holds the now-playing state and turns it into a byte packet through getData. The three name
 * setters keep each name and, next to it, the byte length of its UTF-8 form as capped by
 * nameLength. getData trusts those stored lengths, so a name must go through its setter before
 * getData for its bytes to be sent. Package and app names are only held for callers and are never
 * written to the packet.
 */
package com.android.mltcode.blecorelib.bean;

import android.text.TextUtils;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;

import java.io.UnsupportedEncodingException;

public class MusicInfo {
    private final String TAG = "MusicInfo";
    private String pkgName;             //应用的包名
    private String appName;             //应用App名称
    private boolean isPlaying;          //是否在播放
    private byte volume;                //音量
    private short duration;             //时间长度
    private short progress;             //进度
    private String artist;              //艺术家名字
    private String album;               //专辑名字
    private String musicName;             //歌名
    /**
     * Byte counts of the UTF-8 names as they go out, 0 for a null or empty name; only the setters
     * write them.
     */
    private byte artistNameLength;
    private byte albumNameLength;
    private byte musicNameLength;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public byte getVolume() {
        return volume;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    public short getProgress() {
        return progress;
    }

    public void setProgress(short progress) {
        this.progress = progress;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
        if (!TextUtils.isEmpty(artist)){
            try {
                // The full encoded length is logged, and the value stored below can be smaller
                // when the name is cut.
                int count = artist.getBytes("UTF-8").length;
                DebugLogger.d(TAG, "artistNameLength (int) = " + count);
                // The length byte is signed, so a name over 127 bytes is cut to the whole
                // characters that fit, and getData sends just those bytes.
                artistNameLength = nameLength(artist.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On an encoding failure the name is kept but later sent as empty.
                artistNameLength = 0;
            }
        } else {
            artistNameLength = 0;
        }
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
        if (!TextUtils.isEmpty(album)) {
            try {
                int count = album.getBytes("UTF-8").length;
                DebugLogger.d(TAG, "albumNameLength (int) = " + count);
                albumNameLength = nameLength(album.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                albumNameLength = 0;
            }
        } else {
            albumNameLength = 0;
        }
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
        if (!TextUtils.isEmpty(musicName)) {
            try {
                int count = musicName.getBytes("UTF-8").length;
                DebugLogger.d(TAG, "albumNameLength (int) = " + count);
                musicNameLength = nameLength(musicName.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                musicNameLength = 0;
            }
        } else {
            musicNameLength = 0;
        }
    }

    /** The first 127 bytes at most, without a character cut in two. */
    private static byte nameLength(byte[] utf8) {
        // Example: a 130-byte name whose three-byte character spans indices 126 to 128. Count
        // starts at 127, index 127 is a continuation byte (10xxxxxx) so count drops to 126, and
        // the lead byte there stops the loop, giving 126. For an array of 127 bytes or fewer the
        // loop never runs.
        int count = Math.min(utf8.length, 127);
        while (count < utf8.length && (utf8[count] & 0xc0) == 0x80) {
            count--;
        }
        return (byte) count;
    }

    public byte[] getData() {
        try {
            // The buffer holds 9 bytes for the fields written around the names plus exactly the
            // name bytes, so any field added below must also be counted here.
            SendPacketOper oper = new SendPacketOper(9 + artistNameLength + albumNameLength + musicNameLength);
            // The status byte is inverted: 0 means playing, 1 means not playing.
            oper.write((byte)(isPlaying ? 0 : 1));
            oper.write(volume);
            oper.write(duration);
            oper.write(progress);
            oper.write(artistNameLength);
            // Each name goes out as its length byte followed by that many bytes. A zero length
            // sends the byte alone, which also keeps a null name from being encoded.
            if (artistNameLength > 0) {
                // Passing the stored length rather than the array length sends only the cut
                // prefix.
                oper.writePacket(artist.getBytes("UTF-8"), artistNameLength);
            }
            oper.write(albumNameLength);
            if (albumNameLength > 0) {
                oper.writePacket(album.getBytes("UTF-8"), albumNameLength);
            }
            oper.write(musicNameLength);
            if (musicNameLength > 0) {
                oper.writePacket(musicName.getBytes("UTF-8"), musicNameLength);
            }

            return oper.getData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null reaches the caller only when UTF-8 encoding fails.
        return null;
    }
}
