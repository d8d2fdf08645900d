package com.bridara.territorymanagerfree.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the installed package's version for display.
 */
public class VersionCodeUtil {

	/**
	 * Returns the manifest's versionName, or an empty string when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
