/*
 * Keeps one lazily created instance whose construction works out a device identifier and stores it
 * in the static DEVICE_ID. The identifier is the telephony device ID when one is returned.
 * Otherwise it is a UUID built from hashes of that ID, the SIM serial and the Android ID. Either
 * way it gets the prefix "Free_".
 */
package com.telnoza.gcm;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class TGCMManager	
{
	public static String REG_ID;
	public static String DEVICE_ID;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";	 //GCM的Project Number
	public static final String AUTH_KEY = "YOUR_GCM_API_KEY";
	
	private Context m_Context;
	private static TGCMManager mThisObject;
	
	private TGCMManager(Context context)
	{
		m_Context = context.getApplicationContext();
		GetDeviceID();
	}
	/**
	 * Only the first caller's application context is kept; later contexts are ignored.
	 */
	public static TGCMManager getInstance(Context context)
	{
		if (mThisObject == null)
		{
			mThisObject = new TGCMManager(context);
		}
		return mThisObject;
	}
	//取得IMEI或是UDID的機器辨識碼
	private void GetDeviceID() 
	{  
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		DEVICE_ID = tm.getDeviceId();
		if(DEVICE_ID == null )
		{
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so each hashCode
			// call has a string to work on.
			tmDevice = ""+tm.getDeviceId();
			tmSerial = ""+tm.getSimSerialNumber();
			androidId = ""+Settings.Secure.getString( m_Context.getContentResolver(),Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			DEVICE_ID = deviceUuid.toString();
		}
		
		DEVICE_ID = "Free_"+DEVICE_ID;
		Log.i("9-Cam_Free","DEVICE_ID  " + DEVICE_ID);
	}  
	
	
}
