package com.talmeria.util;

import android.os.Environment;

import java.io.File;

/** The app's folders on the shared storage. */
public class SystemUtil {
	/** Where the pictures made smaller for posting are kept, ending with a separator. */
	public static String getImgThumbnailDirExceptChat() {
		File dir = new File(Environment.getExternalStorageDirectory(), "talmeria/except_chat/img/thumbnail");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
