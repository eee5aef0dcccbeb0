/*
 * Gives the absolute path of each avatar image inside the app's own pictures folder on external
 * storage. Both public getters pass a fixed file name to one private helper, which creates the
 * folder before building the path.
 */
package com.letv.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files. The two avatars (parent and baby) have a file each, so picking
 * one never replaces the other.
 */
public class PathUtil {
	private static final String ELDER_AVATAR = "elder_avatar.jpg";
	private static final String BABY_AVATAR = "baby_avatar.jpg";

	/** The file the picture picker saves the parent's avatar to. */
	public static String getElderAvatarPath(Context context) {
		return getAvatarPath(context, ELDER_AVATAR);
	}

	/** The file the picture picker saves the baby's avatar to. */
	public static String getBabyAvatarPath(Context context) {
		return getAvatarPath(context, BABY_AVATAR);
	}

	private static String getAvatarPath(Context context, String name) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Runs on every call so the caller can write the file at once; when the folder already
		// exists it just returns false, which is ignored.
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
