/*
 * Checks ScanUtil.isNoMediaPath on real temporary folders. A plain folder is not excluded, while a
 * folder whose own name starts with a dot, even inside a plain one, and a folder holding a
 * .nomedia file are both excluded.
 */
package cn.obtezo.mediaplayer.module.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scanSkipsHiddenAndNoMediaFolders() throws Exception {
		File music = tmp.newFolder("music");
		File hidden = tmp.newFolder("music", ".cache");
		File quiet = tmp.newFolder("quiet");
		// The .nomedia file is empty, so its presence alone must be enough to exclude the folder.
		new File(quiet, ".nomedia").createNewFile();

		assertFalse(ScanUtil.isNoMediaPath(music.getPath()));
		assertTrue(ScanUtil.isNoMediaPath(hidden.getPath()));
		assertTrue(ScanUtil.isNoMediaPath(quiet.getPath()));
	}
}
