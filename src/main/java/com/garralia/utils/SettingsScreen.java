/*
 * Opens one of two system settings screens, this app's details page or the wireless settings, by
 * building an Intent and launching it through one shared helper.
 */
package com.garralia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsScreen {

	// 本应用的权限设置页面
	public static void showAuthScreen(Context context) {
		show(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null)));
	}

	// 网络设置页面
	public static void showWirelessScreen(Context context) {
		show(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * NEW_TASK lets any Context, not only an Activity, start the settings screen.
	 */
	private static void show(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
