// Stand-in for the data-upload server that CommCenterService (HoinIOT) talks to: a TCP server on
// 127.0.0.1 (a free port) that speaks the frames of the app (16-byte header: command, body
// length, count, index, 8-byte phone id; answers carry the command with the top bit set and a
// body of time, result, text). It checks in every phone (0x1100), logs in the accounts it was
// given (0x1101), stores and acknowledges data packets (0x1102), and pushes an offline notice
// (0x1200, flag 0xCC01) when pushOffline is called.
package com.lanvofen.commcenter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataServerStandIn implements AutoCloseable {

    private final Map<String, String> accounts;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** The bodies of the data packets received, in order. */
    public final List<byte[]> dataPackets = Collections.synchronizedList(new ArrayList<>());
    /** The accounts logged in, in order, one entry a login. */
    public final List<String> logins = Collections.synchronizedList(new ArrayList<>());
    /** While false, data packets are stored but not answered. */
    public volatile boolean answerData = true;

    /** accounts: account (or uid) to password. */
    public DataServerStandIn(Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "data-server");
        t.setDaemon(true);
        t.start();
    }

    /** The value for the app's server setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "data-server-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            while (true) {
                short cmd = in.readShort();
                int len = in.readUnsignedShort();
                short count = in.readShort();
                short index = in.readShort();
                byte[] phone = new byte[8];
                in.readFully(phone);
                byte[] body = new byte[len];
                in.readFully(body);
                if (cmd == 0x1100) {
                    answer(s, cmd, count, index, phone, 0, "");
                } else if (cmd == 0x1101) {
                    DataInputStream b = new DataInputStream(new java.io.ByteArrayInputStream(body, 6, len - 6));
                    short type = b.readShort();
                    List<String> args = new ArrayList<>();
                    for (int n = b.readShort(); n > 0; n--) {
                        byte[] text = new byte[b.readUnsignedShort()];
                        b.readFully(text);
                        args.add(new String(text, StandardCharsets.UTF_8));
                    }
                    String account = args.isEmpty() ? null : args.get(0);
                    boolean ok = account != null && accounts.containsKey(account)
                            && (type != 2 || (args.size() > 1 && args.get(1).equals(accounts.get(account))));
                    if (ok) logins.add(account);
                    answer(s, cmd, count, index, phone, ok ? 0 : 1, ok ? sn(account) : "wrong account or password");
                } else if (cmd == 0x1102) {
                    dataPackets.add(body);
                    if (answerData) answer(s, cmd, count, index, phone, 0, "");
                } else if (cmd == 0x1104) {
                    s.close();
                    return;
                } else {
                    answer(s, cmd, count, index, phone, 1, "unknown command");
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    /** The SN that a login of the account answers. */
    public static String sn(String account) {
        return "SN" + account;
    }

    /** Drops the connection of every phone, as a network that fails. */
    public void dropClients() throws IOException {
        for (Socket s : clients) s.close();
    }

    /** Sends an offline notice to every connected phone. */
    public void pushOffline(String content) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.write(time());
        d.writeShort(0xCC01);
        byte[] text = content.getBytes(StandardCharsets.UTF_8);
        d.writeShort(text.length);
        d.write(text);
        for (Socket s : clients) send(s, (short) 0x1200, (short) 1, (short) 0, new byte[8], body.toByteArray());
    }

    private void answer(Socket s, short cmd, short count, short index, byte[] phone, int result, String text) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.write(time());
        d.writeShort(result);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        d.writeShort(bytes.length);
        d.write(bytes);
        send(s, (short) (cmd | 0x8000), count, index, phone, body.toByteArray());
    }

    private static synchronized void send(Socket s, short cmd, short count, short index, byte[] phone, byte[] body) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(frame);
        d.writeShort(cmd);
        d.writeShort(body.length);
        d.writeShort(count);
        d.writeShort(index);
        d.write(phone);
        d.write(body);
        OutputStream out = s.getOutputStream();
        out.write(frame.toByteArray());
        out.flush();
    }

    private static byte[] time() {
        Calendar c = Calendar.getInstance();
        return new byte[]{(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    @Override
    public void close() throws IOException {
        server.close();
        dropClients();
    }
}
