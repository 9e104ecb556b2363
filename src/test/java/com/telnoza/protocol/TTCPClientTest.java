package com.telnoza.protocol;

import static org.junit.Assert.assertEquals;

import com.telnoza.MainLooper;
import com.telnoza.listener.TMsgDispatcher;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTCPClientTest {
    /** Each MsgType, with the length of the frame it carries. */
    private final List<String> m_Events = new ArrayList<>();
    private final TMsgDispatcher m_Dispatcher = new TMsgDispatcher() {
        @Override
        public void Dispatch(Object Params, int MsgType) {
            m_Events.add(MsgType + (Params == null ? "" : " " + ((byte[])Params).length));
        }
    };

    @Test
    public void endsTheLinkOnABadFrameLength() throws Exception {
        // a zero length
        assertEndsAfter(new byte[]{0, 0, 0, 0}, "3");
        // a first length byte that is not 0: 16 MiB or more
        assertEndsAfter(new byte[]{1, 0, 0, 0}, "3");
        // after a frame of 2000 bytes, read in several parts, one of more than 3000
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(TFieldCodec.IntToByte(2000));
        frames.write(new byte[2000]);
        frames.write(TFieldCodec.IntToByte(3001));
        assertEndsAfter(frames.toByteArray(), "1 2000", "3");
    }

    @Test
    public void readsALengthThatArrivesInParts() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new TTCPClient("127.0.0.1", "" + server.getLocalPort(), m_Dispatcher).start();
            try (Socket socket = MainLooper.accept(server)) {
                socket.getOutputStream().write(new byte[]{0, 0});
                Thread.sleep(200);
                socket.getOutputStream().write(new byte[]{0, 1, 7});
                MainLooper.idleUntil(() -> !m_Events.isEmpty());
                assertEquals(List.of("1 1"), m_Events);
            }
        }
    }

    /**
     * Sends the bytes and keeps the link open: only the length rule can end it before the
     * client's 9 s read timeout, which is longer than MainLooper waits.
     */
    private void assertEndsAfter(byte[] sent, String... events) throws Exception {
        m_Events.clear();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new TTCPClient("127.0.0.1", "" + server.getLocalPort(), m_Dispatcher).start();
            try (Socket socket = MainLooper.accept(server)) {
                socket.getOutputStream().write(sent);
                MainLooper.idleUntil(() -> m_Events.contains("3"));
                assertEquals(List.of(events), m_Events);
            }
        }
    }
}
