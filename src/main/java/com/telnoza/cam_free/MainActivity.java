/*
 * Splash screen that, 1.5 seconds after start, picks the next screen from the saved camera file. A
 * Handler made in initialize receives one delayed empty message; its handler reads the TCamInfo
 * that AddCamActivity serialized to "cam.dat". It opens CamViewActivity when IP and port both have
 * more than one character, and AddCamActivity otherwise. With no file or a read error it opens the
 * editor with an empty TCamInfo; whichever screen it opens, this activity finishes.
 */
package com.telnoza.cam_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telnoza.gcm.TGCMManager;
import com.telnoza.object.TCamInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// CamViewActivity calls getInstance again only if DEVICE_ID is still null.
		TGCMManager.getInstance(this);
		initialize();
	}

	private void initialize(){
		// The Handler is bound to the main thread's looper, so the file read and the activity
		// start run on the UI thread after the delay.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
            boolean IsChanged = false;
            try {
                File InfoFile = getFileStreamPath("cam.dat");
                if(InfoFile.exists()) {
                    FileInputStream fis = new FileInputStream(InfoFile);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    TCamInfo CamInfo =  (TCamInfo)ois.readObject();
                    ois.close();
                    // Lengths above 1, not 0, are required: a one-character port such as "8" sends
                    // the user to the editor instead of the viewer.
                    if(CamInfo.IP.length()>1 &&
                            CamInfo.Port.length()>1)
                    {
                        IsChanged = true;
                        ViewCam(CamInfo);
                    }
                    else{
                        // IsChanged records that a screen was opened, so the fallback below does
                        // not open a second one.
                        IsChanged = true;
                        ViewCamInfo(CamInfo);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Reached with IsChanged false when no file exists or reading it threw before a screen
            // was chosen.
            if(!IsChanged) {
                ViewCamInfo(new TCamInfo("", "", "", "", false));
            }

			}
		}.sendEmptyMessageDelayed(0, 1500);
	}

    private void ViewCamInfo(TCamInfo camInfo)
    {
        final Intent intent = new Intent(this, AddCamActivity.class);
        intent.putExtra("CamInfo",camInfo);
        startActivity(intent);
        finish();
    }

    private void ViewCam(TCamInfo camInfo)
    {
        final Intent intent = new Intent(this, CamViewActivity.class);
        intent.putExtra("CamInfo",camInfo);
        startActivity(intent);
        finish();
    }


}
