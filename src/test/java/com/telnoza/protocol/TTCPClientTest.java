package com.telnoza.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telnoza.MainLooper;
import com.telnoza.listener.TMsgDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
    private final List<byte[]> m_Messages = new ArrayList<>();
    private final List<Integer> m_Ids = new ArrayList<>();
    private final TMsgDispatcher m_Dispatcher = new TMsgDispatcher() {
        @Override
        public void Dispatch(Object Params, int MsgType) {
            m_Messages.add((byte[])Params);
            m_Ids.add(MsgType);
        }
    };

    @Test
    public void sendsTheQueuedMessageAndJoinsAFrameSplitAcrossReads() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TTCPClient client = new TTCPClient("127.0.0.1", " " + server.getLocalPort() + " ", m_Dispatcher);
            client.addSendMsg(new byte[]{7, 8, 9});
            client.start();
            Socket socket = MainLooper.accept(server);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertEquals(3, in.readInt());
            assertEquals(7, in.read());

            byte[] body = new byte[3000];
            body[2999] = 42;
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(body.length);
            out.write(body, 0, 1000);
            out.flush();
            Thread.sleep(100);
            out.write(body, 1000, 2000);
            out.flush();
            socket.close();
            MainLooper.idleUntil(() -> m_Ids.size() == 2);
            assertArrayEquals(body, m_Messages.get(0));
            assertEquals(List.of(1, 3), m_Ids);
        }
    }

    @Test
    public void endsTheLinkOnABadFrameLength() throws Exception {
        // a zero length
        assertEndsAfter(new byte[]{0, 0, 0, 0}, 0);
        // a first length byte that is not 0: 16 MiB or more
        assertEndsAfter(new byte[]{1, 0, 0, 0}, 0);
        // after a frame of 2000 bytes, one of more than 3000
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(TFieldCodec.IntToByte(2000));
        frames.write(new byte[2000]);
        frames.write(TFieldCodec.IntToByte(3001));
        assertEndsAfter(frames.toByteArray(), 1);
    }

    @Test
    public void reportsAFailedConnection() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        new TTCPClient("127.0.0.1", "" + closed.getLocalPort(), m_Dispatcher).start();
        MainLooper.idleUntil(() -> m_Ids.size() == 1);
        assertEquals(List.of(0), m_Ids);
    }

    /**
     * Sends the bytes and keeps the link open: only the length rule can end it before the
     * client's 9 s read timeout, which is longer than MainLooper waits.
     */
    private void assertEndsAfter(byte[] sent, int messages) throws Exception {
        m_Ids.clear();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new TTCPClient("127.0.0.1", "" + server.getLocalPort(), m_Dispatcher).start();
            try (Socket socket = MainLooper.accept(server)) {
                socket.getOutputStream().write(sent);
                MainLooper.idleUntil(() -> m_Ids.contains(3));
                assertEquals(messages + 1, m_Ids.size());
            }
        }
    }
}
