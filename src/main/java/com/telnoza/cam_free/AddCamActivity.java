/*
 * Edits one camera's connection settings (name, IP, port, password), held in a TCamInfo passed in
 * under the "CamInfo" extra. onResume reads that object from the launching intent and fills the
 * fields. onPause copies the edited text back into it and puts it on the intent again, so a later
 * onResume shows the edits. onStop serializes the object to the private file "cam.dat", which
 * MainActivity reads on the next start. The OK button checks that name, IP and port are filled
 * and, if so, opens CamViewActivity with the object and finishes.
 */
package com.telnoza.cam_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.telnoza.object.TCamInfo;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class AddCamActivity extends Activity {
    /**
     * The object being edited. It is null until onResume runs, so onCreate only wires the views
     * and the click handler reads it later.
     */
    private TCamInfo m_CamInfo;
    private EditText editName;
    private EditText editIP;
    private EditText editPort;
    private EditText editPassword;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcam);

        editName = (EditText)findViewById(R.id.editName);

        editIP = (EditText)findViewById(R.id.editIP);
        // Asks the keyboard to open in numeric mode for the IP field; this is only a hint passed
        // through the private IME options.
        editIP.setPrivateImeOptions("defaultInputmode=numeric;");

        editPort = (EditText)findViewById(R.id.editPort);
        editPassword = (EditText)findViewById(R.id.editPassword);
        
        ImageView btnAddOK = (ImageView)findViewById(R.id.btnAddOK);
        btnAddOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, IP and port are trimmed, so an entry of only spaces counts as empty in
                // CheckCam; the password keeps its spaces.
                m_CamInfo.CamName = editName.getText().toString().trim();
                m_CamInfo.IP =  editIP.getText().toString().trim();
                m_CamInfo.Port =  editPort.getText().toString().trim();
                m_CamInfo.Password =  editPassword.getText().toString();

                if(CheckCam(m_CamInfo))
                {
                    // Each field is hidden because any of them may hold focus.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editName.getWindowToken(),0);
                    imm.hideSoftInputFromWindow(editIP.getWindowToken(),0);
                    imm.hideSoftInputFromWindow(editPort.getWindowToken(),0);
                    imm.hideSoftInputFromWindow(editPassword.getWindowToken(),0);
                    final Intent intent = new Intent(AddCamActivity.this, CamViewActivity.class);
                    intent.putExtra("CamInfo",m_CamInfo);
                    startActivity(intent);
                    // Finishing takes the editor off the back stack, so Back from the viewer does
                    // not return here.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Precondition: the launching intent must carry a TCamInfo under "CamInfo"; MainActivity
        // and CamViewActivity both supply one.
        m_CamInfo = (TCamInfo)intent.getExtras().get("CamInfo");
        editName.setText(m_CamInfo.CamName);
        editIP.setText(m_CamInfo.IP);
        editPort.setText(m_CamInfo.Port);
        editPassword.setText(m_CamInfo.Password);
        editName.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = getIntent();
        m_CamInfo.CamName = editName.getText().toString().trim();
        m_CamInfo.IP = editIP.getText().toString().trim();
        m_CamInfo.Port = editPort.getText().toString().trim();
        m_CamInfo.Password =  editPassword.getText().toString();
        // Writing the edits back into the activity's own intent means the next onResume, which
        // reads getIntent(), shows them instead of the values first passed in.
        intent.putExtra("CamInfo", m_CamInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Log.i("9-Cam_Free", "Save Info");
            m_CamInfo.CamName = editName.getText().toString().trim();
            m_CamInfo.IP = editIP.getText().toString().trim();
            m_CamInfo.Port = editPort.getText().toString().trim();
            m_CamInfo.Password =  editPassword.getText().toString();

            // MODE_PRIVATE replaces any existing cam.dat, so the file holds just the last edited
            // camera.
            FileOutputStream fos = openFileOutput("cam.dat", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Any exception while writing is caught and printed, so a failed save does not stop
            // the activity.
            oos.writeObject(m_CamInfo);
            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks name, then IP, then port, and shows a dialog for the first empty one only; e.g. with
     * name "Cam" and IP "" it reports the IP and returns false without looking at the port. An
     * empty password passes.
     */
    private boolean CheckCam(TCamInfo camInfo)
    {
        boolean IsOK = false;
        if(camInfo.CamName.length()<1)
        {
            ViewInfo("Please enter the name of cam");
        }
        else  if(camInfo.IP.length()<1)
        {
            ViewInfo("Please enter the IP address");
        }
        else if(camInfo.Port.length()<1)
        {
            ViewInfo("Please enter Port");
        }
        else
        {
            IsOK = true;
        }
        return IsOK;
    }

    /**
     * Shows a non-cancelable alert whose single button just closes it.
     */
    private void ViewInfo(String msg)
    {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(msg).setCancelable(
                false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Infomation");
        alert.show();
    }

}
