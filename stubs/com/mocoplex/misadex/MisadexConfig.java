package com.mocoplex.misadex;

import java.util.HashMap;

/**
 * Stand-in for the ad SDK's settings, which no registry serves here. It keeps the platforms and
 * the key that it is given; nothing loads an ad from them.
 */
public class MisadexConfig
{
	public HashMap<String, String> Platforms = new HashMap<String, String>();
	public String MisadexKey;

	private static MisadexConfig mThisObject;

	public static MisadexConfig getInstance()
	{
		if (mThisObject == null)
		{
			mThisObject = new MisadexConfig();
		}
		return mThisObject;
	}

	public void bindPlatform(String platform, String adapterClass)
	{
		Platforms.put(platform, adapterClass);
	}

	public void setMisadexKey(String key)
	{
		MisadexKey = key;
	}
}
