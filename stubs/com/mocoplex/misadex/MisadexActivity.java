package com.mocoplex.misadex;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's activity, which no registry serves here. It keeps the id of the view
 * that should hold the ads and shows no ad.
 */
public class MisadexActivity extends Activity
{
	public int AdsContainerId;

	public void setAdsContainer(int containerId)
	{
		AdsContainerId = containerId;
	}
}
