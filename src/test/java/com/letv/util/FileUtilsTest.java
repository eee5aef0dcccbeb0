package com.letv.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void pathsAreRelativeToExternalStorage() throws Exception {
		FileUtils fileutils = new FileUtils();
		assertFalse(fileutils.isFileExist("lexiaobao/share/a.mp3"));
		fileutils.createSDDir("lexiaobao/share/");
		File file = fileutils.createSDFile("lexiaobao/share/a.mp3");

		assertTrue(new File(Environment.getExternalStorageDirectory(), "lexiaobao/share/a.mp3").equals(file));
		assertTrue(fileutils.isFileExist("lexiaobao/share/a.mp3"));
		assertTrue(fileutils.deleteFile(file.getAbsolutePath()));
		assertFalse(fileutils.isFileExist("lexiaobao/share/a.mp3"));
	}
}
