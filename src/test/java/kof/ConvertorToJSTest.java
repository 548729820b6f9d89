/*
 * Tests the ConvertorToJS utilities: building nested JSON from area text files, removing
 * whitespace from JSON, and trimming province JSON down to names. The trees are compared with
 * JSONArray.similar, so the order of keys does not affect the result.
 */
package kof;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import base.FileUtil;

public class ConvertorToJSTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void exportTxtToJSONsMergesNodesById() throws Exception {
		// Each row holds three id/name pairs, from the top level down. Rows that share an id are
		// merged into one node, so "11" and "1101" each appear once in the output.
		write("in/area.txt", "p,pn,c,cn,d,dn\n"
				+ "\"11\",\"A\",\"1101\",\"B\",\"110101\",\"C\"\n"
				+ "\"11\",\"A\",\"1101\",\"B\",\"110102\",\"D\"\n"
				+ "\"11\",\"A\",\"1102\",\"E\",\"110201\",\"F\"\n"
				+ "\"12\",\"G\",\"1201\",\"H\",\"120101\",\"I\"\n");
		// Only .txt inputs are expected to produce output; this .csv file has to be ignored.
		write("in/skip.csv", "x");
		new File(tmp.getRoot(), "out").mkdirs();

		ConvertorToJS.exportTxtToJSONs(tmp.getRoot() + "/in", tmp.getRoot() + "/out");

		assertArrayEquals(new String[] { "area.json" }, new File(tmp.getRoot(), "out").list());
		JSONArray root = new JSONArray(FileUtil.getText(tmp.getRoot() + "/out/area.json", "UTF-8"));
		// Leaf nodes carry no children key.
		assertTrue(new JSONArray("[{id:'11',name:'A',children:["
				+ "{id:'1101',name:'B',children:[{id:'110101',name:'C'},{id:'110102',name:'D'}]},"
				+ "{id:'1102',name:'E',children:[{id:'110201',name:'F'}]}]},"
				+ "{id:'12',name:'G',children:[{id:'1201',name:'H',children:[{id:'120101',name:'I'}]}]}]").similar(root));
	}

	@Test
	public void deleteJSONBlankRemovesWhiteSpace() throws Exception {
		String file = write("a.json", "[\n  {\"a\" : 1},\n  \"x y\"\n]\n");
		ConvertorToJS.deleteJSONBlank(file);
		// Whitespace inside a string value is kept.
		assertEquals("[{\"a\":1},\"x y\"]", FileUtil.getText(file, "UTF-8"));
	}

	@Test
	public void trimProvinceJSONKeepsOnlyNames() throws Exception {
		String file = write("p.json", "[{id:'11',name:'A',children:["
				+ "{id:'1101',name:'B',children:[{id:'110101',name:'C'},{id:'110102',name:'D'}]},"
				+ "{id:'1102',name:'E'}]}]");
		ConvertorToJS.trimProvinceJSON(file);
		// Ids are dropped and the third-level leaves become bare name strings, while E, which has
		// no children, stays an object with just a name.
		JSONArray expected = new JSONArray("[{name:'A',children:[{name:'B',children:['C','D']},{name:'E'}]}]");
		assertTrue(expected.similar(new JSONArray(FileUtil.getText(file, "UTF-8"))));
	}
}
