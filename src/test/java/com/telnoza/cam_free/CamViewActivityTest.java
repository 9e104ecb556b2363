/*
 * Robolectric tests of the camera viewer, run over real loopback sockets. The server is one of
 * three kinds: TCamServer serving one JPEG, a bare ServerSocket that the test reads and writes
 * itself, or a closed port that refuses connections. Frames are a 4-byte big-endian length
 * followed by a packet, as in send and receive below. The app's socket work runs on other threads
 * and posts to the paused main looper, so the tests wait through MainLooper, which idles it.
 * view() builds the activity, and tearDown destroys it and closes whichever server was opened.
 */
package com.telnoza.cam_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.misadex.ads.ADIDManager;
import com.mocoplex.misadex.MisadexConfig;
import com.telnoza.MainLooper;
import com.telnoza.camera.TCamServer;
import com.telnoza.object.TCamInfo;
import com.telnoza.protocol.TPacketManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CamViewActivityTest {
    /**
     * Set by view(); a test that calls view() twice must call tearDown() between the calls.
     */
    private ActivityController<CamViewActivity> m_Controller;
    private TCamServer m_Camera;
    private ServerSocket m_Server;

    private CamViewActivity view(int port, String password) {
        // The name "Door" is what the title and the intents to other screens are checked against.
        TCamInfo camInfo = new TCamInfo("127.0.0.1", "" + port, password, "Door", false);
        m_Controller = Robolectric.buildActivity(CamViewActivity.class, new Intent().putExtra("CamInfo", camInfo)).setup();
        return m_Controller.get();
    }

    private byte[] jpeg() throws IOException {
        // Read from the test classpath; every frame in these tests carries these same bytes.
        return getClass().getResourceAsStream("/frames/frame1.jpg").readAllBytes();
    }

    private int camera(String password) throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports.
        m_Camera = new TCamServer(0, password, new byte[][]{jpeg()});
        m_Camera.start();
        return m_Camera.getPort();
    }

    private int noCamera() throws IOException {
        // Binding and then closing at once yields a loopback port that nothing should be listening
        // on, so the app's connect is refused.
        m_Server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        m_Server.close();
        return m_Server.getLocalPort();
    }

    @After
    public void tearDown() throws IOException {
        // The activity is destroyed before the servers close; reportsAWrongPasswordOrNoCamera also
        // calls this mid-test so that its second view starts alone.
        m_Controller.pause().stop().destroy();
        if (m_Camera != null) {
            m_Camera.close();
        }
        if (m_Server != null) {
            m_Server.close();
        }
    }

    private static String errorShown() throws InterruptedException {
        // While connecting, the latest dialog is the loading ProgressDialog; once some other
        // dialog is the latest, the app has reported its result.
        MainLooper.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both failure cases show a dialog titled "Error", and its message tells them apart.
        assertEquals("Error", shadowOf(dialog).getTitle());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void showsTheCamerasFramesAfterLogin() throws Exception {
        CamViewActivity activity = view(camera("secret"), "secret");
        assertEquals("Door", ((TextView)activity.findViewById(R.id.txtName)).getText().toString());
        // setup() has already shown the loading dialog, so it is the latest one here.
        ProgressDialog loading = (ProgressDialog)ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please wait ...", shadowOf(loading).getMessage().toString());
        ImageView imgCam = (ImageView)activity.findViewById(R.id.imgCam);
        // The first decoded frame becomes the drawable, and by then the loading dialog must be
        // closed.
        MainLooper.idleUntil(() -> imgCam.getDrawable() != null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void resumingBeforeTheFirstFrameLeavesNoLoadingDialog() throws Exception {
        // This server accepts the connection but never answers, so no frame arrives by itself and
        // one is injected through Dispatch below.
        m_Server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        CamViewActivity activity = view(m_Server.getLocalPort(), "secret");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The pause and resume happen while loading is still up; once a frame arrives, neither the
        // first dialog nor any later one may still be showing.
        m_Controller.pause().resume();
        // MsgType 1 hands Dispatch a received packet, the same message the socket client sends for
        // a frame; here it runs on the test thread.
        activity.Dispatch(TCamServer.Packet(TPacketManager.TYPE_MJPEG, "image", jpeg()), 1);
        assertFalse(first.isShowing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void reportsAWrongPasswordOrNoCamera() throws Exception {
        // TCamServer answers a wrong password with a login result of 0.
        view(camera("secret"), "wrong");
        assertEquals("Passwords do not match.", errorShown());
        // Closes the first activity and its camera before the refused-port case is built.
        tearDown();
        view(noCamera(), "secret");
        assertEquals("Can not connect to the server.", errorShown());
    }

    private static byte[] receive(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // readInt takes the 4-byte big-endian length, then readFully blocks until the whole packet
        // has arrived or the 10 s socket timeout set by MainLooper.accept expires.
        byte[] packet = new byte[in.readInt()];
        in.readFully(packet);
        return packet;
    }

    private static void send(Socket socket, byte[] packet) throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The length goes first so that the app knows how many bytes to read.
        out.writeInt(packet.length);
        out.write(packet);
    }

    @Test
    public void sendsTheLoginAndReconnectsWithoutADialog() throws Exception {
        m_Server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        view(m_Server.getLocalPort(), "secret");
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // accept idles the main looper so that the app can connect and send its login.
        Socket socket = MainLooper.accept(m_Server);
        TPacketManager packetManager = TPacketManager.GetInstance();
        // Decode returns the packet type and keeps the fields for GetField to read.
        assertEquals(TPacketManager.PACKET_LOGIN, packetManager.Decode(receive(socket)));
        assertEquals((byte)2, packetManager.GetField("os_id"));
        assertEquals("secret", packetManager.GetField("password"));
        assertTrue(new String((byte[])packetManager.GetField("device_id")).startsWith("Free_"));

        // an undecodable packet
        send(socket, new byte[]{0x12, 0x34, 0, 0});
        // The app answers a packet it cannot decode by dropping the link and connecting again,
        // which this accept sees.
        socket = MainLooper.accept(m_Server);
        // a lost link
        socket.close();
        // When the server closes its side, the app also reconnects.
        MainLooper.accept(m_Server);
        // Reconnecting must not put up a new dialog, so the loading dialog from the start is still
        // the latest.
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void assertClosedByApp(Socket socket) throws Exception {
        // the app's read loop sees its stop once this frame arrives
        shadowOf(Looper.getMainLooper()).idle();
        // The packet's content does not matter; it only gives the app's read loop a frame to
        // return from.
        send(socket, TCamServer.Packet(TPacketManager.TYPE_LOGIN, "result", (byte)1));
        // The short timeout makes each poll return so that MainLooper can idle the looper between
        // tries.
        socket.setSoTimeout(20);
        MainLooper.idleUntil(() -> {
            try {
                // -1 means the app closed its end and a timeout means the link is still open; any
                // other IOException, such as a reset, also counts as closed.
                return socket.getInputStream().read() == -1;
            } catch (SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                return true;
            }
        });
    }

    @Test
    public void screenOffAndLeavingDisconnectComingBackReconnects() throws Exception {
        m_Server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        CamViewActivity activity = view(m_Server.getLocalPort(), "secret");
        Socket socket = MainLooper.accept(m_Server);
        receive(socket);
        // The screen-off broadcast must make the activity close its link, which is checked next.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertClosedByApp(socket);

        // Coming back through restart to resume must open a new connection, which the accept below
        // sees.
        m_Controller.pause().stop().restart().start().resume();
        socket = MainLooper.accept(m_Server);
        receive(socket);
        // Stopping the activity, with the screen still on, also closes the link.
        m_Controller.pause().stop();
        assertClosedByApp(socket);
        // Ends in the resumed state so that tearDown's pause, stop and destroy start from where
        // they expect.
        m_Controller.restart().start().resume();
    }

    @Test
    public void lampTogglesEveryElevenFrames() throws Exception {
        // The refused port means no frames arrive from outside, so only the injected frames count.
        CamViewActivity activity = view(noCamera(), "secret");
        byte[] frame = TCamServer.Packet(TPacketManager.TYPE_MJPEG, "image", jpeg());
        ImageView imgRamp = (ImageView)activity.findViewById(R.id.imgRamp);
        // Ten frames leave imgRamp visible, the eleventh hides it, and eleven more show it again:
        // one flip for every eleven frames.
        for (int i = 0; i < 10; i++) {
            activity.Dispatch(frame, 1);
        }
        assertEquals(View.VISIBLE, imgRamp.getVisibility());
        activity.Dispatch(frame, 1);
        assertEquals(View.INVISIBLE, imgRamp.getVisibility());
        for (int i = 0; i < 11; i++) {
            activity.Dispatch(frame, 1);
        }
        assertEquals(View.VISIBLE, imgRamp.getVisibility());
    }

    @Test
    public void camListOpensTheEditScreenWithTheCamera() throws Exception {
        CamViewActivity activity = view(noCamera(), "secret");
        // The edit screen receives the same camera back, and the viewer finishes.
        activity.findViewById(R.id.btnCamList).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Door", MainActivityTest.camInfo(next).CamName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheShippedPageAndGoesBack() throws Exception {
        CamViewActivity activity = view(noCamera(), "secret");
        activity.findViewById(R.id.btnCamAbout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        WebView webView = (WebView)about.findViewById(R.id.webView);
        assertEquals("file:///android_asset/about.html", shadowOf(webView).getLastLoadedUrl());
        // The WebView shadow only records the URL, so the asset is opened directly to prove it is
        // packaged and not empty.
        assertTrue(about.getAssets().open("about.html").readAllBytes().length > 0);
        about.findViewById(R.id.btnAboutBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void initAdsBindsThePlatformsAndTheContainer() throws Exception {
        CamViewActivity activity = view(noCamera(), "secret");
        // view() has run the activity's ad setup, which filled this shared config and set the ads
        // container on the activity.
        MisadexConfig config = MisadexConfig.getInstance();
        assertEquals("com.misadex.ads.SubMisadexAdViewAdmob", config.Platforms.get("ADMOB"));
        assertEquals(3, config.Platforms.size());
        assertEquals(ADIDManager.AD_LIB_KEY, config.MisadexKey);
        assertEquals(R.id.ads, activity.AdsContainerId);
    }
}
