/*
 * Tests the command-line entry point by calling Main.main with each command name and checking the
 * files it writes or the text it prints. Every test builds its inputs inside a TemporaryFolder,
 * which JUnit creates and deletes around each test method. The run helper captures what Main
 * prints, write places text files at nested paths, and xls builds a one-sheet workbook with jxl.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import base.FileUtil;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sends System.out into a buffer while Main runs; the finally block restores it even when main
	 * throws, so later tests print normally.
	 */
	private String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Creates missing parent folders so that names such as "res/b.png" can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/** Writes the rows as text cells of sheet 0; an empty string leaves its cell empty. */
	private String xls(String name, String[][] rows) throws Exception {
		// newFile only creates an empty file; createWorkbook then writes the workbook over it.
		File xls = tmp.newFile(name);
		WritableWorkbook wb = Workbook.createWorkbook(xls);
		WritableSheet sheet = wb.createSheet("sheet", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				if (!rows[r][c].equals("")) sheet.addCell(new Label(c, r, rows[r][c]));
			}
		}
		// The cells reach the file only through write(), which has to come before close().
		wb.write();
		wb.close();
		return xls.getPath();
	}

	@Test
	public void exportExcelToJSONWritesOneObjectPerDataRow() throws Exception {
		// Row 0 is a comment, row 1 holds the column types, row 2 the field names and row 3 a
		// description, so only rows 4 and 5 are data. Row 5 fills only the float and int[]
		// columns, and the test expects its missing int to read as 0 and its missing String as "".
		String xls = xls("a.xls", new String[][] { { "comment" }, { "float", "int[]", "String", "int" },
				{ "rate", "items", "name", "id" }, { "desc" }, { "1.5", "1,2", "a \"q\" \\\n", "7" }, { "2", "3" } });
		String json = new File(tmp.getRoot(), "a.json").getPath();

		run("exportExcelToJSON", xls, json, "0");

		JSONArray arr = new JSONArray(FileUtil.getText(json, "UTF-8"));
		assertEquals(2, arr.length());
		JSONObject first = arr.getJSONObject(0);
		assertEquals(7, first.getInt("id"));
		// Quotes, a backslash and a newline have to come back unchanged after the round trip
		// through JSON.
		assertEquals("a \"q\" \\\n", first.getString("name"));
		assertEquals(2, first.getJSONArray("items").getInt(1));
		assertEquals(1.5, first.getDouble("rate"), 0);
		assertEquals(0, arr.getJSONObject(1).getInt("id"));
		assertEquals("", arr.getJSONObject(1).getString("name"));
	}

	@Test
	public void exportStringExcelToJSONWritesKeyValueObject() throws Exception {
		// The header row is not counted, so three entries are expected, and "none" keeps its key
		// with an empty value.
		String xls = xls("s.xls", new String[][] { { "key", "value" }, { "hello", "你好" }, { "none", "" }, { "bye", "\"再见\"" } });
		String json = new File(tmp.getRoot(), "s.json").getPath();

		run("exportStringExcelToJSON", xls, json, "0");

		JSONObject obj = new JSONObject(FileUtil.getText(json, "UTF-8"));
		assertEquals(3, obj.length());
		assertEquals("你好", obj.getString("hello"));
		assertEquals("", obj.getString("none"));
		assertEquals("\"再见\"", obj.getString("bye"));
	}

	@Test
	public void extractDiffCopiesChangedAndNewAssets() throws Exception {
		// In the deployed manifest a.png has md5 1 and res/b.png has md5 2. In the new manifest
		// a.png is unchanged, res/b.png has md5 3 and c.png is new.
		write("cdn/project.manifest", "{\"assets\":{\"a.png\":{\"md5\":\"1\"},\"res/b.png\":{\"md5\":\"2\"}}}");
		write("dest/project.manifest", "{\"assets\":{\"a.png\":{\"md5\":\"1\"},\"res/b.png\":{\"md5\":\"3\"},\"c.png\":{\"md5\":\"4\"}}}");
		for (String name : new String[] { "a.png", "res/b.png", "c.png" }) write("build/" + name, name);
		File root = tmp.getRoot();

		// The arguments are the deployed folder, the build folder and the output folder; only
		// assets whose md5 differs or is new should be copied, keeping their subfolders.
		run("extractDiff", root + "/cdn", root + "/build", root + "/dest");

		assertFalse(new File(root, "dest/a.png").exists());
		assertEquals("res/b.png", FileUtil.getText(root + "/dest/res/b.png", "UTF-8"));
		assertTrue(new File(root, "dest/c.png").exists());

		// without a deployed manifest every asset counts as new
		run("extractDiff", root + "/none", root + "/build", root + "/dest");
		// The a.png that was skipped earlier is now copied.
		assertTrue(new File(root, "dest/a.png").exists());

		// a new manifest with no assets copies nothing
		write("empty/project.manifest", "{\"assets\":{}}");
		run("extractDiff", root + "/cdn", root + "/build", root + "/empty");
		// The output folder still lists only its own manifest.
		assertArrayEquals(new String[] { "project.manifest" }, new File(root, "empty").list());
	}

	@Test
	public void execRunsTheCommand() {
		// The words after "exec" form the command, and its output is expected on stdout.
		assertTrue(run("exec", "echo", "hi").contains("hi\n"));
	}

	@Test
	public void wrongArgumentsPrintUsage() {
		// No arguments, an unknown command, or too few arguments for extractDiff all print the
		// usage text.
		assertTrue(run().startsWith("arguments:"));
		assertTrue(run("unknown").startsWith("arguments:"));
		assertTrue(run("extractDiff", "a", "b").startsWith("arguments:"));
	}
}
