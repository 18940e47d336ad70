/*
 * Stand-in for the ReYun analytics SDK (an outside tracking service, not to be had here):
 * initWithKeyAndChannelId keeps its arguments and sends nothing.
 */
package com.reyun.sdk;

import android.content.Context;

public class ReYunTrack {
	public static String appKey;
	public static String channelId;

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		ReYunTrack.appKey = appKey;
		ReYunTrack.channelId = channelId;
	}
}
