package com.telnoza.cam_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in Robolectric, playing the system's part: it starts MainActivity, lets the splash
 * pass, opens each screen that the app starts, types the camera given as -Dcam.name, -Dcam.ip,
 * -Dcam.port and -Dcam.password into the edit screen, presses OK, lets the viewer run
 * -Dcam.seconds and prints what the screens show. Not named *Test, so a plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class CamLauncher {
    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = open(screen);
        ((EditText)screen.findViewById(R.id.editName)).setText(System.getProperty("cam.name", "Camera"));
        ((EditText)screen.findViewById(R.id.editIP)).setText(System.getProperty("cam.ip", "127.0.0.1"));
        ((EditText)screen.findViewById(R.id.editPort)).setText(System.getProperty("cam.port", ""));
        ((EditText)screen.findViewById(R.id.editPassword)).setText(System.getProperty("cam.password", ""));
        screen.findViewById(R.id.btnAddOK).performClick();
        printDialog();
        if (shadowOf(screen).peekNextStartedActivity() == null) {
            return;
        }
        screen = open(screen);
        ImageView imgCam = (ImageView)screen.findViewById(R.id.imgCam);
        Drawable shown = null;
        int frames = 0;
        long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("cam.seconds", "5"));
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (imgCam.getDrawable() != shown) {
                shown = imgCam.getDrawable();
                frames++;
            }
        }
        System.out.println("Name: " + ((TextView)screen.findViewById(R.id.txtName)).getText());
        System.out.println("Frames shown: " + frames);
        printDialog();
    }

    private static Activity open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("Screen: " + intent.getComponent().getShortClassName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
