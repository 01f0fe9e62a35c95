/*
 * Runs all socket work on one worker thread, with a separate reader thread for each connection.
 * checkinNow connects and waits for the login packet's answer; sendLogin then sends the account
 * packet, and sendSocketData writes the callers' packets. Each request queues an Answer before
 * writing, and the reader hands every non-push packet to the oldest Answer, so order alone matches
 * answers to requests. close fails every pending Answer, and a reader that loses the current
 * socket schedules reconnect.
 */
package com.lanvofen.commcenter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvano.health.android.protocol.Protocols;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.SPUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The client of the data server, bound in-process by HoinIOT. It connects to the address saved
 * under KEY_SERVER ("host:port" in SPUtils), checks the phone in with the login packet (0x1100),
 * logs the account in (0x1101), sends the packets it is given, and hands pushed messages
 * (CMD_PUSH) to the ResultListener. Every answer of the server carries its request's command
 * with the top bit set and, in its body, the time (6 bytes), a result (short, 0 = success) and a
 * text (the SN on login, otherwise a message); answers come in the order of the requests.
 */
public class CommCenterService extends Service {

    private static final String TAG = "CommCenterService";

    public static final String KEY_SERVER = "commcenter_server";

    /**
     * The reader treats only CMD_PUSH as unsolicited and every other incoming command as the
     * answer to the oldest pending request.
     */
    public static final short CMD_LOGIN = 0x1100;
    public static final short CMD_ACCOUNT = 0x1101;
    public static final short CMD_DATA = 0x1102;
    public static final short CMD_LOGOUT = 0x1104;
    public static final short CMD_PUSH = 0x1200;
    public static final short ANSWER = (short) 0x8000;

    public static final short LOGIN_UID = 1;
    public static final short LOGIN_ACCOUNT = 2;
    public static final short LOGIN_THIRD_PARTY = 3;
    public static final short LOGIN_ICCID = 4;
    public static final short LOGIN_IMSI = 5;
    public static final short LOGIN_DEVICE_ID = 6;

    private static final int TIMEOUT_MS = 10000;
    public static final int RECONNECT_MS = 5000;

    public class ServiceBinder extends Binder {
        public CommCenterService getService() {
            return CommCenterService.this;
        }
    }

    /** A pending answer: the answer packet, or null and the reason there is none. */
    private interface Answer {
        /**
         * Called once: by the reader with the answer packet and a null error, or by close with a
         * null packet and the reason.
         */
        void on(byte[] packet, String error);
    }

    private final ServiceBinder binder = new ServiceBinder();
    /**
     * A single thread runs connects, logins and writes in order. request blocks it until its
     * answer arrives, while sendSocketData does not wait, so several answers can be pending.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The worker adds to this queue, and the reader thread and close poll it, hence a concurrent
     * queue; its order is the only link between a request and its answer.
     */
    private final Queue<Answer> pending = new ConcurrentLinkedQueue<>();
    private Protocols protocol;
    private Socket socket;
    private OutputStream out;
    private volatile boolean checkedIn;
    /** A login was sent on this connection. */
    private volatile boolean loginSent;
    private volatile ResultListener listener;
    /**
     * The last login, which autoLogin repeats. A non-null lastArgs also keeps reconnect trying,
     * until logout clears it.
     */
    private short lastType;
    private String[] lastArgs;

    @Override
    public void onCreate() {
        super.onCreate();
        HoinIOT.getInstance(this);
        protocol = new WristbandProtocol(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android O and later require a channel and a foreground notification for a long-running
        // service; START_STICKY asks the system to recreate the service if it is killed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("channel_id_1", "channel_name_1",
                    NotificationManager.IMPORTANCE_HIGH));
            startForeground(2, new Notification.Builder(this, "channel_id_1")
                    .setSmallIcon(android.R.drawable.stat_notify_sync).build());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Shutting the worker down first drops queued tasks and rejects new ones, and reconnect
        // checks isShutdown, so pending reconnect attempts do not run after this.
        worker.shutdownNow();
        close("service stopped");
        super.onDestroy();
    }

    public void registerDataChangeListener(ResultListener listener) {
        this.listener = listener;
    }

    public void unRegisterDataChangeListener() {
        listener = null;
    }

    public boolean isConnect() {
        return checkedIn;
    }

    /** Connects and sends the login packet, unless already checked in (or forced). */
    public void checkin(final boolean force) {
        // Runs on the worker, behind any request in progress. With force it reconnects even while
        // checked in, since checkinNow closes the old socket first.
        worker.execute(() -> {
            if (force || !checkedIn) checkinNow();
        });
    }

    public void loginByUid(String uid) {
        login(LOGIN_UID, uid);
    }

    public void loginByUid(String account, String pwd) {
        login(LOGIN_ACCOUNT, account, pwd);
    }

    /**
     * A map of a=1 and b=2 gives "a=1&b=2", in the map's iteration order; keys and values are
     * joined as they are.
     */
    public void loginByThirdParty(HashMap<String, String> paramsMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : paramsMap.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        login(LOGIN_THIRD_PARTY, sb.toString());
    }

    public void loginByICCID() {
        login(LOGIN_ICCID, telephony(true));
    }

    public void loginByIMSI() {
        login(LOGIN_IMSI, telephony(false));
    }

    public void loginByDeviceId() {
        login(LOGIN_DEVICE_ID, ContextUtil.getDeviceId(this));
    }

    /** Repeats the last login of this service, if any, unless this connection has sent a login. */
    public void autoLogin() {
        if (lastArgs == null) {
            Log.d(TAG, "autoLogin: no login yet");
            return;
        }
        final short type = lastType;
        final String[] args = lastArgs;
        worker.execute(() -> {
            // Checked on the worker, so a login already sent on this connection is not repeated.
            // close resets loginSent, so after a new check-in this sends again.
            if (!loginSent) sendLogin(type, args);
        });
    }

    public void logout() {
        worker.execute(() -> {
            if (checkedIn) {
                try {
                    write(CMD_LOGOUT, new SendPacketOper(6));
                } catch (IOException e) {
                    Log.d(TAG, "logout: " + e);
                }
            }
            // Clearing the remembered login before close keeps reconnect from checking in again.
            lastArgs = null;
            close("logout");
            sendBroadcast(new Intent(HoinIOT.ACTION_LOGOUT));
        });
    }

    /** Sends a ready packet; the server's answer, or the failure, goes to result. */
    public void sendSocketData(final byte[] data, final INetResult result) {
        worker.execute(() -> {
            String error = null;
            if (!checkedIn) {
                error = "not connected";
            } else {
                try {
                    // Queued before the write, so the reader always finds this answer's slot. If
                    // the write fails, close fails this slot, which posts onFailure to result.
                    pending.add((packet, e) -> main.post(() -> {
                        if (packet != null) result.onSuccess(packet);
                        else result.onFailure(e);
                    }));
                    synchronized (this) {
                        out.write(data);
                        out.flush();
                    }
                } catch (IOException e) {
                    close(e.toString());
                    return;
                }
            }
            if (error != null) {
                final String reason = error;
                main.post(() -> result.onFailure(reason));
            }
        });
    }

    private void login(final short type, final String... args) {
        // Remembered on the calling thread before the attempt runs, so autoLogin can repeat it
        // even when this attempt fails.
        lastType = type;
        lastArgs = args;
        worker.execute(() -> sendLogin(type, args));
    }

    /** On the worker: checks in when needed, then logs in; the result is broadcast. */
    private void sendLogin(short type, String[] args) {
        String error = checkedIn ? null : checkinNow();
        if (error == null) {
            loginSent = true;
            // The body holds the time, the login type and the argument count, then each argument
            // as a short byte length followed by its UTF-8 bytes. loginByUid(account, pwd) writes
            // type 2, count 2 and two strings.
            SendPacketOper body = new SendPacketOper(10);
            body.write(java.util.Calendar.getInstance());
            body.write(type);
            body.write((short) args.length);
            for (String arg : args) writeString(body, arg);
            byte[][] answer = new byte[1][];
            error = request(CMD_ACCOUNT, body, answer);
            if (error == null) {
                Intent access = new Intent(HoinIOT.ACTION_ACCESS);
                access.putExtra("sn", answerText(answer[0]));
                sendBroadcast(access);
                sendBroadcast(new Intent(HoinIOT.ACTION_LOGIN_SUCC));
                return;
            }
        }
        Intent fail = new Intent(HoinIOT.ACTION_LOGIN_FAIL);
        fail.putExtra("message", error);
        sendBroadcast(fail);
    }

    /** On the worker: connects, sends the login packet and waits for its answer; null when checked in. */
    private String checkinNow() {
        // Drops any old connection first. Its reader then fails, but since socket no longer refers
        // to it, that reader neither closes the new connection nor reconnects.
        close(null);
        String server = SPUtils.getStringValue(this, KEY_SERVER);
        // The port follows the last colon, so "host:9000" connects to host on port 9000. A port
        // that is not a number fails with NumberFormatException below.
        int colon = server.lastIndexOf(':');
        if (TextUtils.isEmpty(server) || colon < 0) return "no data server set";
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))), TIMEOUT_MS);
            socket = s;
            out = s.getOutputStream();
            final DataInputStream in = new DataInputStream(s.getInputStream());
            // Each connection gets its own reader, started before any request so the login answer
            // can be read.
            new Thread(() -> read(s, in), "commcenter-reader").start();
        } catch (IOException | NumberFormatException e) {
            close(null);
            return "cannot reach the data server: " + e.getMessage();
        }
        String error = request(protocol.makeLoginPacket(), null);
        if (error != null) {
            close(null);
            return error;
        }
        checkedIn = true;
        sendBroadcast(new Intent(HoinIOT.ACTION_CHECKIN));
        return null;
    }

    private String request(short cmd, SendPacketOper body, byte[][] answer) {
        byte[] data = body.getData();
        return request(protocol.createPacket(protocol.createHeader(cmd, (short) data.length, protocol.getDeviceIdentfy()), data), answer);
    }

    /** On the worker: sends a packet and waits for its answer; null when the result is 0. */
    private String request(byte[] packet, byte[][] answer) {
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[2];
        // Filled by the reader or by close; the latch releases the worker waiting below.
        pending.add((p, e) -> {
            result[0] = p;
            result[1] = e;
            done.countDown();
        });
        try {
            // Writes and close share this monitor, so a close from the reader thread cannot run in
            // the middle of a write.
            synchronized (this) {
                out.write(packet);
                out.flush();
            }
            if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) return "the data server did not answer";
        } catch (IOException | InterruptedException e) {
            return e.toString();
        }
        // A null packet means close failed this request, and its reason is returned.
        if (result[0] == null) return (String) result[1];
        byte[] p = (byte[]) result[0];
        if (answer != null) answer[0] = p;
        RecPacketOper oper = new RecPacketOper(p, p.length);
        // Skips the header and the 6-byte time, then reads the result short: 0 gives null, and
        // anything else returns the server's text as the error.
        oper.readPacket(new byte[Protocols.HEADER_SIZE + 6], Protocols.HEADER_SIZE + 6);
        return oper.readShort() == 0 ? null : answerText(p);
    }

    private void write(short cmd, SendPacketOper body) throws IOException {
        body.write(java.util.Calendar.getInstance());
        byte[] data = body.getData();
        synchronized (this) {
            out.write(protocol.createPacket(protocol.createHeader(cmd, (short) data.length, protocol.getDeviceIdentfy()), data));
            out.flush();
        }
    }

    /** The text of an answer packet (after the time and the result). */
    static String answerText(byte[] packet) {
        RecPacketOper oper = new RecPacketOper(packet, packet.length);
        // Skips the header, the time and the result, then reads a short byte length and that many
        // UTF-8 bytes. A packet that ends right after the result reads length 0 and gives "".
        oper.readPacket(new byte[Protocols.HEADER_SIZE + 8], Protocols.HEADER_SIZE + 8);
        StringBuffer text = new StringBuffer();
        oper.readSpecialStrW_utf8(text);
        return text.toString();
    }

    static void writeString(SendPacketOper oper, String text) {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        oper.write((short) bytes.length);
        oper.write(bytes);
    }

    /** On the reader thread: splits the stream into packets, pushes to the listener, answers in order. */
    private void read(Socket s, DataInputStream in) {
        try {
            while (true) {
                // The header starts with the command and then the body length, read as an unsigned
                // short, so a body can be up to 65535 bytes.
                byte[] header = new byte[Protocols.HEADER_SIZE];
                in.readFully(header);
                RecPacketOper oper = new RecPacketOper(header, header.length);
                short cmd = oper.readShort();
                byte[] body = new byte[oper.readShort() & 0xFFFF];
                in.readFully(body);
                if (cmd == CMD_PUSH) {
                    final List<ReciveMsg> msgs = protocol.decodeRecivePacket(body);
                    // The listener is read once per push, so it cannot change between the check
                    // and the post; empty decodes are dropped.
                    final ResultListener l = listener;
                    if (l != null && !msgs.isEmpty()) main.post(() -> l.onResultSuccess(msgs));
                } else {
                    Answer answer = pending.poll();
                    // Rebuilt into the full packet so the offsets in request and answerText count
                    // from the header start; an answer with nothing pending is dropped.
                    if (answer != null) answer.on(protocol.createPacket(header, body), null);
                }
            }
        } catch (IOException e) {
            // Only the reader of the current socket closes and reconnects. Once checkinNow has
            // replaced the socket, or close has set it to null, the old reader exits quietly.
            if (s == socket) {
                close("disconnected: " + e.getMessage());
                reconnect();
            }
        }
    }

    /** After a dropped connection: checks in again every RECONNECT_MS while an account is logged in. */
    private void reconnect() {
        main.postDelayed(() -> {
            if (worker.isShutdown()) return;
            worker.execute(() -> {
                // Stops when no login is remembered or another call has already checked in. Only
                // the check-in is repeated here, and each failed attempt schedules the next.
                if (lastArgs == null || checkedIn) return;
                if (checkinNow() != null) reconnect();
            });
        }, RECONNECT_MS);
    }

    private synchronized void close(String reason) {
        checkedIn = false;
        loginSent = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        // Each pending request fails with the reason, or with "closed" when none is given.
        for (Answer a; (a = pending.poll()) != null; ) a.on(null, reason == null ? "closed" : reason);
        final ResultListener l = listener;
        // The listener hears only closes that have a reason, so the silent closes inside
        // checkinNow do not reach it.
        if (reason != null && l != null) main.post(() -> l.onResultFeilad(reason));
    }

    private String telephony(boolean iccid) {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // A RuntimeException from these calls gives ""; a null result becomes an empty string
            // in writeString.
            return iccid ? tm.getSimSerialNumber() : tm.getSubscriberId();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
