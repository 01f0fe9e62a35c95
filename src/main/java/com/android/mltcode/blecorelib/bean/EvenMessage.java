/*
 * Groups the link events as nested classes, so a subscriber picks an event by its class.
 * Connected, Disconnected, LinkLoss, Bonded and NotSupported carry no data; Error and BindSucc
 * carry final fields set once in their constructors.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

/** The band's link events, posted on EventBus. */
public class EvenMessage {

    public static class BLEConnect {

        public static class Connected {
        }

        public static class Disconnected {
        }

        public static class LinkLoss {
        }

        public static class Bonded {
        }

        public static class NotSupported {
        }

        public static class Error {
            public final int errorCode;
            public final String message;

            /**
             * Takes the code first and the message second, the reverse of
             * DeviceControl.Callbacks.onError(message, errorCode); mind the order when passing one
             * to the other.
             */
            public Error(int errorCode, String message) {
                this.errorCode = errorCode;
                this.message = message;
            }
        }

        /** The band's answer to the bind request, with its firmware and UI versions. */
        public static class BindSucc {
            public final ResultMode result;
            public final String softVersion;
            public final String uiVersion;

            public BindSucc(ResultMode result, String softVersion, String uiVersion) {
                this.result = result;
                this.softVersion = softVersion;
                this.uiVersion = uiVersion;
            }
        }
    }
}
