/*
 * Robolectric tests of the camera edit screen. Each test opens AddCamActivity with a TCamInfo
 * under the "CamInfo" extra. Pressing OK either starts CamViewActivity with the trimmed values and
 * finishes, or shows a dialog naming the first empty field and starts nothing. Typed values also
 * survive a pause and are picked up by the next launch through the splash.
 */
package com.telnoza.cam_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.telnoza.object.TCamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddCamActivityTest {
    /**
     * setup() drives create, start and resume, so the fields already hold the extra's values when
     * the test reads them.
     */
    private static ActivityController<AddCamActivity> open(TCamInfo camInfo) {
        Intent intent = new Intent().putExtra("CamInfo", camInfo);
        return Robolectric.buildActivity(AddCamActivity.class, intent).setup();
    }

    private static String text(AddCamActivity activity, int id) {
        return ((EditText)activity.findViewById(id)).getText().toString();
    }

    @Test
    public void okOpensTheViewerWithTheCamera() {
        // TCamInfo takes IP, port, password and name in that order; the padded name " Door " must
        // reach the viewer as "Door".
        AddCamActivity activity = open(new TCamInfo("127.0.0.1", "9000", "", " Door ", false)).get();
        assertEquals("127.0.0.1", text(activity, R.id.editIP));
        activity.findViewById(R.id.btnAddOK).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CamViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Door", MainActivityTest.camInfo(next).CamName);
        assertEquals("9000", MainActivityTest.camInfo(next).Port);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okReportsTheFirstEmptyField() {
        // Each row holds name, IP, port and the expected message. An IP of " " still counts as
        // empty, so fields are checked after trimming, in the order name, IP, port.
        String[][] cases = {
            {"", "", "", "Please enter the name of cam"},
            {"Door", " ", "", "Please enter the IP address"},
            {"Door", "10.0.0.1", "", "Please enter Port"},
        };
        for (String[] c : cases) {
            // The row's entries are reordered here into the constructor's IP, port, password, name
            // order.
            AddCamActivity activity = open(new TCamInfo(c[1], c[2], "pw", c[0], false)).get();
            activity.findViewById(R.id.btnAddOK).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Infomation", shadowOf(dialog).getTitle());
            assertEquals(c[3], shadowOf(dialog).getMessage());
            // A failed check must not start any screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void editsSurviveAPauseAndAreSavedForTheNextStart() {
        ActivityController<AddCamActivity> controller = open(new TCamInfo("", "", "", "", false));
        AddCamActivity activity = controller.get();
        ((EditText)activity.findViewById(R.id.editName)).setText("Door");
        ((EditText)activity.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText)activity.findViewById(R.id.editPort)).setText("9000");
        // A pause and resume must not clear what was typed.
        controller.pause().resume();
        assertEquals("Door", text(activity, R.id.editName));
        // After pause and stop the typed camera has been stored, so a fresh launch through the
        // splash reads it back and goes straight to the viewer with port 9000.
        controller.pause().stop();

        Intent next = MainActivityTest.startAfterSplash();
        assertEquals(CamViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9000", MainActivityTest.camInfo(next).Port);
    }
}
