package com.android.mltcode.blecorelib.imp;

import java.util.UUID;

/** One GATT operation in the device's queue. */
public class Command {

    public enum CommandType {
        ENABLE_NOTIFY, WRITE, WRITE_NO_RESPONSE
    }

    /** Told about each notification of an ENABLE_NOTIFY command's characteristic. */
    public interface Callback {
        void success(CmdHandler handler, Command command, Object response);

        void error(CmdHandler handler, Command command, String error);

        /** @return true to try the command again */
        boolean timeout(CmdHandler handler, Command command);
    }

    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    public byte[] data;
    public String tag;
    /** Milliseconds to wait before the command is written. */
    public long delay;
    Callback callback;

    public static Command newInstance() {
        return new Command();
    }
}
