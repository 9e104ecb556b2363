/*
 * Robolectric tests of the splash screen, where the camera stored in the app's cam.dat decides
 * where MainActivity goes after its delay. A saved camera with port "80" opens CamViewActivity,
 * while port "8" opens AddCamActivity carrying the saved camera. If cam.dat is missing or holds no
 * TCamInfo, AddCamActivity opens with a blank camera. Other tests reuse startAfterSplash and
 * camInfo.
 */
package com.telnoza.cam_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telnoza.gcm.TGCMManager;
import com.telnoza.object.TCamInfo;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the splash, lets 1.5 s pass and returns the screen it opened. */
    static Intent startAfterSplash() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing has started at 1 s, but by 1.5 s the splash has opened the next screen and
        // finished, which places its delay between those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    static TCamInfo camInfo(Intent intent) {
        // The extra is the serialized TCamInfo stored under "CamInfo".
        return (TCamInfo)intent.getExtras().get("CamInfo");
    }

    private static void save(Object camInfo) throws Exception {
        // Mode 0 is MODE_PRIVATE, which overwrites any earlier cam.dat before the object is
        // serialized into it.
        FileOutputStream fos = RuntimeEnvironment.getApplication().openFileOutput("cam.dat", 0);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(camInfo);
        oos.close();
    }

    @Test
    public void savedCameraOpensTheViewer() throws Exception {
        save(new TCamInfo("10", "80", "pw", "Door", false));
        Intent next = startAfterSplash();
        assertEquals(CamViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Door", camInfo(next).CamName);
        // The device id set here starts with "Free_", the same prefix the viewer sends in its
        // login.
        assertTrue(TGCMManager.DEVICE_ID.startsWith("Free_"));
    }

    @Test
    public void savedCameraWithAShortPortOpensTheEditScreen() throws Exception {
        // With the one-character port "8" instead of "80", the splash opens the edit screen but
        // still passes the saved name.
        save(new TCamInfo("10", "8", "pw", "Door", false));
        Intent next = startAfterSplash();
        assertEquals(AddCamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Door", camInfo(next).CamName);
    }

    @Test
    public void missingOrUnreadableCamDatOpensTheEditScreenBlank() throws Exception {
        Intent next = startAfterSplash();
        assertEquals(AddCamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", camInfo(next).IP);

        // A serialized String can be read back but is not a TCamInfo, so the splash treats it like
        // a missing file.
        save("not a camera");
        next = startAfterSplash();
        assertEquals(AddCamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", camInfo(next).IP);
    }
}
