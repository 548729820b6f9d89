/*
 * Tests the copying, folder-mirroring and command-running helpers of FileUtil on files inside a
 * TemporaryFolder. The local write helper creates parent folders and stores UTF-8 text. The
 * command tests use a listener to collect the lines each command prints.
 */
package base;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void copyFileCopiesBytesAndReencodes() throws Exception {
		StringBuilder text = new StringBuilder();
		// Multi-byte characters make sure that both the byte copy and the re-encoding are checked
		// on more than ASCII.
		for (int i = 0; i < 30; i++) text.append("行").append(i).append('\n');
		File src = write("src.txt", text.toString());
		// The destination folders do not exist yet, so copyFile has to create them.
		String dest = tmp.getRoot() + "/new/dir/dest.txt";

		FileUtil.copyFile(src.getPath(), dest);
		assertEquals(text.toString(), FileUtil.getText(dest, "UTF-8"));
		// A name with no folder part lands in the working directory and is deleted in finally.
		File bare = new File("copy-test.tmp");
		try {
			FileUtil.copyFile(src.getPath(), bare.getPath());
			assertEquals(text.toString(), FileUtil.getText(bare.getPath(), "UTF-8"));
		} finally {
			bare.delete();
		}

		File gbk = new File(tmp.getRoot(), "gbk.txt");
		// The file is read as UTF-8 and written as GBK, and the result is compared byte for byte
		// with Java's own GBK encoding.
		FileUtil.copyFile(src, "UTF-8", gbk, "GBK");
		assertArrayEquals(text.toString().getBytes("GBK"), Files.readAllBytes(gbk.toPath()));
	}

	@Test
	public void folderCallsMirrorTheTree() throws Exception {
		write("res/img/ui/x.png", "x");
		write("res/a.txt", "a");
		String res = tmp.getRoot() + "/res";
		File root = tmp.getRoot();

		// copyDirs puts the source folder itself under the destination.
		FileUtil.copyDirs(res, root + "/dirs");
		assertTrue(new File(root, "dirs/res/img/ui/x.png").exists());
		assertTrue(new File(root, "dirs/res/a.txt").exists());

		FileUtil.copyDirs(res, root + "/filtered", new FileFilter() {
			public boolean accept(File f) { return !f.getName().endsWith(".txt"); }
		});
		assertTrue(new File(root, "filtered/res/img/ui/x.png").exists());
		assertFalse(new File(root, "filtered/res/a.txt").exists());

		// copyFiles copies what the folder contains without the folder itself, and it accepts a
		// null filter.
		FileUtil.copyFiles(res, root + "/files", null);
		assertTrue(new File(root, "files/img/ui/x.png").exists());
		assertTrue(new File(root, "files/a.txt").exists());
		assertFalse(new File(root, "files/res").exists());

		FileUtil.makeDirs2(res, root + "/tree");
		assertTrue(new File(root, "tree/img/ui").isDirectory());
		// Only "img" is listed and a.txt is missing, so makeDirs2 copies the folder structure but
		// not the files.
		assertArrayEquals(new String[] { "img" }, new File(root, "tree").list());
	}

	/**
	 * The timeout fails the test instead of hanging if a process stream is never drained.
	 */
	@Test(timeout = 30000)
	public void executeCMDMatchesKeywordAndHandsOnLines() throws Exception {
		final List<String> lines = new ArrayList<String>();
		CmdOutputListener listener = new CmdOutputListener() {
			public void readLine(String line) { lines.add(line); }
		};
		File dir = tmp.newFolder("work dir");

		// The space in the folder name checks the working-directory handling. The keyword has to
		// appear in the output, and each line is passed to the listener.
		assertTrue(FileUtil.executeCMD(new String[] { "pwd" }, dir, "work dir", listener));
		assertEquals(Arrays.asList(dir.getCanonicalPath()), lines);
		assertFalse(FileUtil.executeCMD("echo one two", "three"));
		assertTrue(FileUtil.executeCMD("echo one two", "two"));
		// stderr is read while stdout is still open
		FileUtil.silence = true;
		// silence is static and shared, so finally resets it to keep other tests unaffected.
		try {
			// 100000 stderr lines come before "last", and the keyword is expected to be found
			// there.
			assertTrue(FileUtil.executeCMD(new String[] { "sh", "-c", "yes e | head -n 100000 >&2; echo last >&2" }, "last"));
		} finally {
			FileUtil.silence = false;
		}

		lines.clear();
		FileUtil.executeScript(new String[] { "echo solo" }, listener);
		// The expected "700" says the script file that $0 names has owner-only permissions.
		FileUtil.executeScript(Arrays.asList("echo one", "stat -c %a \"$0\""), listener);
		assertEquals(Arrays.asList("solo", "one", "700"), lines);
	}
}
