/*
 * Shows the live image stream from one camera. onCreate reads the TCamInfo from the intent, sets
 * up ads and registers a screen-off receiver; onResume gets the shared TPacketManager and calls
 * Connect, which opens a TTCPClient to the camera's IP and port, queues a login packet and starts
 * the client. The client reports back through Dispatch: a failed connection shows an error, a
 * login reply checks the result, an image packet becomes a bitmap, and a disconnect triggers a
 * reconnect. onStop and the screen-off receiver drop the connection, and onDestroy also releases
 * the packet manager and the receiver.
 */
package com.telnoza.cam_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misadex.ads.ADIDManager;
import com.telnoza.gcm.TGCMManager;
import com.telnoza.listener.TMsgDispatcher;
import com.telnoza.object.TCamInfo;
import com.telnoza.protocol.TPacketManager;
import com.telnoza.protocol.TTCPClient;
import com.mocoplex.misadex.MisadexActivity;
import com.mocoplex.misadex.MisadexConfig;

public class CamViewActivity extends MisadexActivity implements TMsgDispatcher {
    private ProgressDialog m_LoadingDialog;
    private ImageView imgCamView;
    private ImageView imgRamp;
    private TextView txtName;
    /**
     * Null whenever no connection is open; Connect and DisConnect keep it to one client at a time.
     */
    private TTCPClient m_TCPClient;
    private TCamInfo   m_CamInfo;
    /**
     * Frames shown since the lamp image was last toggled; reset to 0 on each login reply.
     */
    private int m_ImgCount;
    private TPacketManager m_PacketManager;
    /**
     * The bitmap now on screen, recycled before the next frame replaces it so its pixel memory is
     * freed at once.
     */
    private Bitmap m_Bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_view);
        // Keeps the screen on while watching, since turning the screen off closes the connection
        // through mPowerReceiver.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imgCamView  = (ImageView)findViewById(R.id.imgCam);
        imgRamp = (ImageView)findViewById(R.id.imgRamp);
        txtName = (TextView)findViewById(R.id.txtName);
        ImageView btnAbout = (ImageView)findViewById(R.id.btnCamAbout);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(CamViewActivity.this, AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                startActivity(intent);
            }
        });

        ImageView btnCamList = (ImageView)findViewById(R.id.btnCamList);
        btnCamList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCamList();
            }
        });

        initAds();
        setAdsContainer(R.id.ads);
        // Read once here; ChangeCamList passes the same object back to AddCamActivity.
        m_CamInfo = (TCamInfo)getIntent().getExtras().get("CamInfo");
        txtName.setText(m_CamInfo.CamName);
        IntentFilter Offfilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mPowerReceiver, Offfilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connect builds the login packet with m_PacketManager, so the manager has to be fetched
        // before Connect runs.
        m_PacketManager = TPacketManager.GetInstance();
        Connect(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DisConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DisConnect();
        m_PacketManager.Destroy();
        unregisterReceiver(mPowerReceiver);
    }

    /**
     * Binds three ad platform names to adapter class names and sets the key from ADIDManager;
     * onCreate calls it before setAdsContainer.
     */
    protected void initAds() {
        MisadexConfig.getInstance().bindPlatform(
                "ADAM", "com.misadex.ads.SubMisadexAdViewAdam");
        MisadexConfig.getInstance().bindPlatform(
                "ADMOB", "com.misadex.ads.SubMisadexAdViewAdmob");
        MisadexConfig.getInstance().bindPlatform(
                "NAVER", "com.misadex.ads.SubMisadexAdViewNaverAdPost");
        MisadexConfig.getInstance().setMisadexKey(ADIDManager.AD_LIB_KEY);
    }

    /**
     * Can be called repeatedly: with no client it only leaves the field null.
     */
    private void DisConnect()
    {
        if(m_TCPClient!=null)
        {
            m_TCPClient.destroy();
        }
        m_TCPClient = null;
    }

    /**
     * isFirst is true only from onResume, so the loading dialog appears on that connect;
     * reconnects from Dispatch pass false and keep the last frame on screen without a dialog.
     */
    private void Connect(boolean isFirst)
    {
        if(isFirst) {
            CloseLoading();
            m_LoadingDialog = ProgressDialog.show(this, "", "Please wait ...", true);
        }
        // Any previous client is destroyed before the new one is made, so a reconnect replaces the
        // connection rather than adding one.
        DisConnect();
        m_TCPClient = new TTCPClient(m_CamInfo.IP,m_CamInfo.Port,this);
        // getInstance is called when DEVICE_ID is still null, before its bytes are added to the
        // login packet.
        if(TGCMManager.DEVICE_ID==null)TGCMManager.getInstance(this);
        // The login packet carries os_id as the byte 2, the password string and the device id
        // bytes, and is queued before the client is started.
        m_PacketManager.InitPacket(TPacketManager.PACKET_LOGIN);
        m_PacketManager.AddField("os_id", (byte)2);
        m_PacketManager.AddField("password", m_CamInfo.Password);
        m_PacketManager.AddField("device_id", TGCMManager.DEVICE_ID.getBytes());
        byte[] packet = m_PacketManager.GetPacket();
        m_TCPClient.addSendMsg(packet);
        m_TCPClient.start();
    }

    private void ChangeCamList()
    {
        final Intent intent = new Intent(this, AddCamActivity.class);
        intent.putExtra("CamInfo",m_CamInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        startActivity(intent);
        // Finishing here ends the stream: onStop and onDestroy then close the connection and
        // release the packet manager.
        finish();
    }

    private void ViewErrorMsg(String msg)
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
        alert.setTitle("Error");
        alert.show();
    }

    /**
     * Drops the connection when the screen turns off; it is opened again when onResume runs.
     */
    private BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                DisConnect();
            }
        }
    };

    /**
     * Callback from TTCPClient; ids other than 0, 1 and 3 are ignored. Any exception, such as a
     * failed cast on a field, is caught and printed here, so a bad packet does not end the
     * activity.
     */
    @Override
    public void Dispatch(Object msg, int id) {
        try {
            byte Type = 0;
            switch (id) {
                case 0: // connection failed
                    CloseLoading();
                    ViewErrorMsg("Can not connect to the server.");
                    break;
                case 1: // message received
                    Type = m_PacketManager.Decode((byte[]) msg);
                    switch (Type) {
                        case TPacketManager.PACKET_LOGIN:
                            m_ImgCount = 0;
                            // The login result byte must equal 1; any other value closes the
                            // connection and reports a wrong password.
                            if((Byte)m_PacketManager.GetField("result")!=1)
                            {
                                DisConnect();
                                CloseLoading();
                                ViewErrorMsg("Passwords do not match.");
                            }
                            break;
                        case TPacketManager.PACKET_MJPEG:
                            byte[] Image= (byte[])m_PacketManager.GetField("image");
                            if(Image!=null)
                            {
                                CloseLoading();
                                if(m_Bitmap!=null)m_Bitmap.recycle();
                                // decodeByteArray returns null for bytes it cannot decode, which
                                // leaves the view empty for that frame.
                                m_Bitmap = BitmapFactory.decodeByteArray(Image, 0, Image.length);
                                imgCamView.setImageBitmap(m_Bitmap);
                                ++m_ImgCount;
                                // The lamp flips once every 11 frames: the count runs 1 to 11, and
                                // at 11 it resets to 0 and toggles visibility, so the lamp blinks
                                // while frames keep arriving.
                                if(m_ImgCount>10)
                                {
                                    m_ImgCount = 0;
                                    if(imgRamp.getVisibility() == View.VISIBLE)
                                    {
                                        imgRamp.setVisibility(View.INVISIBLE);
                                    }
                                    else
                                    {
                                        imgRamp.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        // A decoded type of -1 reconnects without showing the loading dialog.
                        case -1:
                        {
                            Connect(false);
                        }
                        break;
                    }
                    break;
                case 3: // network disconnected
                    Connect(false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a shown dialog and clears the field, so calling it twice, as a login failure
     * and a later frame can, does nothing the second time.
     */
    private void CloseLoading()
    {
        if(m_LoadingDialog!=null)
        {
            m_LoadingDialog.dismiss();
            m_LoadingDialog = null;
        }
    }
}
