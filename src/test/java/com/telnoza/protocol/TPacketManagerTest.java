package com.telnoza.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TPacketManagerTest {
    private final TPacketManager m_PacketManager = TPacketManager.GetInstance();

    @Test
    public void buildsTheLoginPacketAndDecodesItsFields() {
        m_PacketManager.InitPacket(TPacketManager.PACKET_LOGIN);
        m_PacketManager.AddField("a", (byte)5);
        assertArrayEquals(new byte[]{0x11, 0x11, 0, 1, 0, 0, 0, 1, 'a', TFieldCodec.FT_BYTE, 5}, m_PacketManager.GetPacket());

        m_PacketManager.InitPacket(TPacketManager.PACKET_LOGIN);
        m_PacketManager.AddField("os_id", (byte)2);
        m_PacketManager.AddField("password", "pw");
        m_PacketManager.AddField("device_id", "Free_1".getBytes());
        byte[] packet = m_PacketManager.GetPacket();
        assertEquals(3, packet[3]);
        assertEquals(TPacketManager.PACKET_LOGIN, m_PacketManager.Decode(packet));
        assertEquals((byte)2, m_PacketManager.GetField("os_id"));
        assertEquals("pw", m_PacketManager.GetField("password"));
        assertArrayEquals("Free_1".getBytes(), (byte[])m_PacketManager.GetField("device_id"));
    }

    @Test
    public void decodesBigEndianWordAndIntFields() {
        byte[] packet = {0x11, 0x44, 0, 2, 0, 0, 0, 1, 'w', TFieldCodec.FT_WORD, 1, 2,
                0, 0, 0, 1, 'i', TFieldCodec.FT_INT, 0, 0, 1, 2};
        assertEquals(TPacketManager.PACKET_MJPEG, m_PacketManager.Decode(packet));
        assertEquals((short)258, m_PacketManager.GetField("w"));
        assertEquals(258, m_PacketManager.GetField("i"));
    }

    @Test
    public void decodeReportsBrokenPackets() {
        // unknown packet type
        assertEquals(-1, m_PacketManager.Decode(new byte[]{0x12, 0x34, 0, 0}));
        // a field name of 100 bytes or more
        assertEquals(-1, m_PacketManager.Decode(new byte[]{0x11, 0x44, 0, 1, 0, 0, 0, 100, 'a'}));
        // a memory block longer than the packet
        assertEquals(-1, m_PacketManager.Decode(new byte[]{0x11, 0x44, 0, 1, 0, 0, 0, 1, 'm',
                TFieldCodec.FT_MEM, 0, 0, 0, 9, 1, 2}));
        // an unknown field type stops decoding but keeps the type and the fields read so far
        assertEquals(TPacketManager.PACKET_LOGIN, m_PacketManager.Decode(new byte[]{0x11, 0x11, 0, 2,
                0, 0, 0, 1, 'r', TFieldCodec.FT_BYTE, 1, 0, 0, 0, 1, 'x', 9}));
        assertEquals((byte)1, m_PacketManager.GetField("r"));
    }
}
