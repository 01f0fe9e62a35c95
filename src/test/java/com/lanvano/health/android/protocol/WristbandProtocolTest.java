/*
 * Tests how WristbandProtocol builds outgoing data packets and decodes pushed ones, under
 * Robolectric. makeDataPackets groups queued ProtocolModelItems into packets whose body stays at
 * or under 1000 bytes, and returns null while no SN is stored for the last connected MAC. The
 * first test sets that shared state through Settings and UserBean before each call.
 * decodeRecivePacket turns a pushed body into messages chosen by its flag. An unknown flag gives
 * an empty list.
 */
package com.lanvano.health.android.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;
import com.lanvofen.commcenter.protocol.ReciveMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WristbandProtocolTest {

    /**
     * Builds a queued item with the STEP code and a zero-filled payload of the given length. Only
     * that length affects how items are split into packets.
     */
    private static ProtocolModelItem item(final int size) {
        return new ProtocolModelItem(new ProtocolModel() {
            @Override
            public short getCode() {
                return ModelCode.STEP;
            }

            @Override
            public byte[] getData() {
                return new byte[size];
            }
        });
    }

    @Test
    public void dataPacketsAreSplitAtThousandBytes() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
        WristbandProtocol protocol = new WristbandProtocol(RuntimeEnvironment.getApplication());
        List<ProtocolModelItem> items = new ArrayList<>();
        // Each 300-byte item costs 302 body bytes with its code. Three items give 20 + 906 = 926,
        // and a fourth would give 1228, so five items need two packets.
        for (int i = 0; i < 5; i++) items.add(item(300));
        // With the device list emptied just below, no entry matches this MAC and the SN lookup
        // finds nothing.
        Settings.bracelet().putString("key_latst_connected_mac", "AA:BB:CC:DD:EE:FF");
        UserBean.getInstance().deviceList.clear();
        // no SN known for the band: nothing is sent
        assertEquals(null, protocol.makeDataPackets(items));

        // A device with the same MAC supplies the SN, so the same items now produce packets.
        DeviceBean band = new DeviceBean();
        band.mac = "AA:BB:CC:DD:EE:FF";
        band.sn = "1234567890";
        UserBean.getInstance().deviceList.add(band);
        List<byte[]> packets = protocol.makeDataPackets(items);
        assertEquals(2, packets.size());
        int itemsSent = 0;
        for (byte[] packet : packets) {
            // Reads the header shorts in order: the fixed 0x1102 value, the body length, a short
            // equal to 2, and an index that keys protocol.mapLists, where the items sent in that
            // packet are kept.
            RecPacketOper oper = new RecPacketOper(packet, packet.length);
            assertEquals(0x1102, oper.readShort());
            int bodyLength = oper.readShort();
            assertEquals(2, oper.readShort());
            int index = oper.readShort();
            // The packet is exactly header plus body, with no trailing bytes.
            assertEquals(Protocols.HEADER_SIZE + bodyLength, packet.length);
            assertTrue(bodyLength <= 1000);
            itemsSent += protocol.mapLists.get((short) index).lists.size();
            // The body is a 20-byte prefix plus 302 bytes per item. For three items that is 20 + 3
            // × 302 = 926.
            assertEquals(20 + 302 * protocol.mapLists.get((short) index).lists.size(), bodyLength);
        }
        assertEquals(5, itemsSent);

        // the item that starts a chunk counts its code too: 478 + 500 bytes do not fit in one
        items.clear();
        // 900 alone gives 20 + 902 = 922. 478 starts the next chunk at 20 + 480 = 500, and adding
        // 500 (502 with its code) would make 1002, so it gets a third packet.
        for (int size : new int[]{900, 478, 500}) items.add(item(size));
        packets = protocol.makeDataPackets(items);
        assertEquals(3, packets.size());
        for (byte[] packet : packets) assertTrue(packet.length - Protocols.HEADER_SIZE <= 1000);
    }

    /**
     * Builds a pushed body in the order the decoder reads it: a Calendar timestamp, the flag, the
     * byte length of the text, then the UTF-8 bytes. The capacity of 10 bytes plus the text covers
     * the timestamp and the two shorts.
     */
    private static byte[] push(int flag, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        SendPacketOper oper = new SendPacketOper(10 + bytes.length);
        oper.write(Calendar.getInstance());
        oper.write((short) flag);
        // The length is the UTF-8 byte count, not the character count. Non-ASCII text takes
        // several bytes per character.
        oper.write((short) bytes.length);
        oper.write(bytes);
        return oper.getData();
    }

    @Test
    public void pushedPacketsAreDecodedByFlag() {
        WristbandProtocol protocol = new WristbandProtocol(RuntimeEnvironment.getApplication());
        // Flag 0xCC01 decodes to a single OfflineMsg whose content is the text, multibyte
        // characters intact.
        List<ReciveMsg> msgs = protocol.decodeRecivePacket(push(0xCC01, "账号在别处登录"));
        assertEquals(1, msgs.size());
        assertEquals("账号在别处登录", ((OfflineMsg) msgs.get(0)).content);
        // An unrecognised flag with empty text yields an empty list rather than null.
        assertEquals(0, protocol.decodeRecivePacket(push(0xFFFF, "")).size());
    }
}
