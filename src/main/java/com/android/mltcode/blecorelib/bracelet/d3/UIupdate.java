package com.android.mltcode.blecorelib.bracelet.d3;

/**
 * Sends a UI (watch face) file to the band: 0xC0 [size LE4] asks to start; the band's 0xC1 gives
 * the largest piece and the offset to go on from; each piece goes as 0xC2 [offset LE4, bytes] and
 * the band's 0xC3 gives the next offset, until its 0xC5 ends the transfer.
 */
public class UIupdate {
    private static UIupdate uiUpdate;
    private final CmdSender sender;
    private final byte[] file;
    private int packMaxSize = 128;
    private int offset;

    public UIupdate(CmdSender sender, byte[] file) {
        this.sender = sender;
        this.file = file;
        uiUpdate = this;
    }

    public static UIupdate getUiUpdate() {
        return uiUpdate;
    }

    public void sendStartUpdateUI() {
        offset = 0;
        byte[] size = {(byte) file.length, (byte) (file.length >> 8), (byte) (file.length >> 16), (byte) (file.length >> 24)};
        sender.sendUIBytes(sender.getWriteBytes((byte) 0xC0, size, false, true));
    }

    public void setPackMaxSize(int packMaxSize) {
        if (packMaxSize > 0) this.packMaxSize = packMaxSize;
    }

    /** @return the part of the file sent, in % */
    public float setOffset(int offset) {
        this.offset = offset;
        return file.length == 0 ? 100 : Math.min(100f, offset * 100f / file.length);
    }

    public void writeNextData() {
        if (offset >= file.length) return;
        int count = Math.min(packMaxSize, file.length - offset);
        byte[] piece = new byte[4 + count];
        piece[0] = (byte) offset;
        piece[1] = (byte) (offset >> 8);
        piece[2] = (byte) (offset >> 16);
        piece[3] = (byte) (offset >> 24);
        System.arraycopy(file, offset, piece, 4, count);
        for (byte[] frame : sender.getWriteBytesArray((byte) 0xC2, piece, false)) {
            sender.sendUIBytes(frame);
        }
    }

    /** The transfer has ended: the next one starts from the head of the file. */
    public void setHeadLen() {
        offset = 0;
    }
}
