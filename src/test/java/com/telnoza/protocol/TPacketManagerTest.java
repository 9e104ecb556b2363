package com.telnoza.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TPacketManagerTest {
    private final TPacketManager m_PacketManager = TPacketManager.GetInstance();

    @Test
    public void buildsALoginPacket() {
        m_PacketManager.InitPacket(TPacketManager.PACKET_LOGIN);
        m_PacketManager.AddField("a", (byte)5);
        m_PacketManager.AddField("p", "x");
        assertArrayEquals(new byte[]{0x11, 0x11, 0, 2, 0, 0, 0, 1, 'a', TFieldCodec.FT_BYTE, 5,
                0, 0, 0, 1, 'p', TFieldCodec.FT_STR, 0, 0, 0, 1, 'x'}, m_PacketManager.GetPacket());
        // a non-ASCII string's length counts its bytes, so the fields after it still decode
        m_PacketManager.InitPacket(TPacketManager.PACKET_LOGIN);
        m_PacketManager.AddField("p", "\u00e9");
        m_PacketManager.AddField("a", (byte)5);
        assertEquals(TPacketManager.PACKET_LOGIN, m_PacketManager.Decode(m_PacketManager.GetPacket()));
        assertEquals((byte)5, m_PacketManager.GetField("a"));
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
