/*
 * Converts spreadsheet sheets and comma-separated text files into JSON files, and rewrites
 * existing JSON files. exportExcelToJSON takes column types and names from the sheet's top rows
 * and writes each data row as an object. exportStringExcelToJSON writes a two-column sheet as one
 * key/value object. exportTxtToJSON builds a three-level id/name tree, using findObj to merge
 * repeated parents, and exportTxtToJSONs runs it over a directory. deleteJSONBlank and
 * trimProvinceJSON reparse a JSON array file and overwrite it. Errors are printed, not thrown, so
 * callers cannot tell whether a conversion succeeded.
 */
package kof;

import base.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertorToJS {
	/**
	 * 将excel转成js文件
	 * 
	 * @param src
	 * @param dest
	 */
	public static void exportExcelToJSON(String src, String dest, int sheetIndex) {
		// Only LABEL cells are added, so a non-text cell in the type or name row is skipped and
		// shifts the later entries; type j is always paired with name j.
		List<String> types = new ArrayList<String>();
		List<String> names = new ArrayList<String>();

		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			// The destination is opened before the workbook is read, so it is created or emptied
			// even when reading src fails.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), "UTF-8"));
			pw = new PrintWriter(bw);

			Workbook wb = Workbook.getWorkbook(new File(src));
				
			Sheet sheet = wb.getSheet(sheetIndex);

			// Output is a JSON array with one object per data row, each on its own line.
			pw.println("[");

			//从1开始读取，第一行是注释
			for (int i = 1; i < sheet.getRows(); i++)
			{
				Cell[] row = sheet.getRow(i);
				// The loop starts at row 1, so row 1 holds types, row 2 names, row 3 is skipped,
				// and data starts at row 4.
				if (i == 1)
				{
					// 字段类型
					for (int j = 0; j < row.length; j++)
					{
						if (row[j].getType() == CellType.LABEL)
						{
							String contents = row[j].getContents();
							types.add(contents);
						}
					}
				}
				else if (i == 2)
				{
					// 字段名称
					for (int j = 0; j < row.length; j++)
					{
						if (row[j].getType() == CellType.LABEL)
						{
							String contents = row[j].getContents();
							names.add(contents);
						}
					}
				}
				else if (i == 3)
				{
					//第三行是说明行
					continue;
				}
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append("{");

					// One field is written per type, and data cells are read by that same index;
					// missing trailing cells read as empty.
					for (int j = 0; j < types.size(); j++) {
						// 读每一列
						String data = j < row.length ? row[j].getContents() : "";
						// For example, types String,int,int[] with names n,hp,ids and cells
						// "Tower","","1,2" produce {"n":"Tower","hp":0,"ids":[1,2]}; only String
						// values are quoted and escaped, and every other type is written as raw
						// cell text.
						if (types.get(j).equals("String"))
						{
							sb.append("\"").append(names.get(j)).append("\":").append(JSONObject.quote(data));
						}
						else
						{
							if (types.get(j).equals("int"))
							{
								if (data == null || data.equals("")) {
									data = "0";
								}
								sb.append("\"").append(names.get(j)).append("\":").append(data);

							}
							else if (types.get(j).equals("int[]"))
							{
								sb.append("\"").append(names.get(j)).append("\":").append("[").append(data).append("]");
							}
							else
							{
								sb.append("\"").append(names.get(j)).append("\":").append(data);
							}
						}
						if (j < types.size() - 1)
						{
							sb.append(",");
						}
					}
					sb.append("}");
					// Rows 1 to 3 never print, so the last data row is also the last sheet row and
					// gets no trailing comma; a sheet with four rows or fewer yields an empty
					// array.
					if (i < sheet.getRows() - 1)
					{
						sb.append(",");
					}
					pw.println(sb.toString());
				}
			}
			pw.println("]");
			
			wb.close();
			// Closing the PrintWriter flushes the buffered output.
			pw.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This close releases the file when an exception skipped the close in the try block;
			// closing the PrintWriter again has no effect.
			if (pw != null) pw.close();
		}
	}

	/**
	 * Reads a two-column sheet as key/value pairs into one JSON object. Row 0 is skipped, and
	 * every later row needs a key cell; a missing value cell reads as empty.
	 */
	public static void exportStringExcelToJSON(String src, String dest, int sheetIndex) {
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), "UTF-8"));
			pw = new PrintWriter(bw);
			
			Workbook wb = Workbook.getWorkbook(new File(src));
				
			Sheet sheet = wb.getSheet(sheetIndex);

			// Keys and values both go through JSONObject.quote, which adds quotes and escapes
			// special characters; a repeated key is written again, not merged.
			pw.println("{");

			//从1开始读取，第一行是注释
			for (int i = 1; i < sheet.getRows(); i++)
			{
				Cell[] row = sheet.getRow(i);
				StringBuffer sb = new StringBuffer();
				
				String key = row[0].getContents();
				String value = row.length > 1 ? row[1].getContents() : "";
				sb.append(JSONObject.quote(key)).append(":").append(JSONObject.quote(value));
					
				if (i < sheet.getRows() - 1)
				{
					sb.append(",");
				}
				pw.println(sb.toString());
			}
			pw.println("}");

			wb.close();
			pw.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) pw.close();
		}
	}

	/**
	 * Returns the first element whose "id" text equals id, or null if none does. Elements that are
	 * not objects are printed and skipped. Because optString gives "" for a missing id, an empty
	 * id matches objects that have no id.
	 */
	public static JSONObject findObj(JSONArray arr, String id) {
		JSONObject result = null;
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONObject obj = arr.getJSONObject(i);
				if (!obj.optString("id").equals(id)) {
					continue;
				}
				result = obj;
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void exportTxtToJSON(String src, String dest) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(src), "UTF-8"));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), "UTF-8"));

			JSONArray root = new JSONArray();
			pw = new PrintWriter(bw);

			String line = "";
			int index = 0;
			String[] names = null;
			// Only the first line, where index is 0, is treated as the header.
			while ((line = br.readLine()) != null) {
				if (index == 0) {
					names = line.trim().split(",");
				} else {
					// A plain split on commas also splits quoted values that contain commas, and a
					// line with fewer than six fields throws; the catch then ends the whole
					// conversion, so nothing is written.
					String[] data = line.trim().split(",");
					String id2 = data[0].trim().replace("\"", "");
					String name2 = data[1].trim().replace("\"", "");
					// First- and second-level nodes are merged by id, so a later line with the
					// same id but a different name keeps the first name. Fourth-level entries are
					// always appended, even when they repeat.
					JSONObject level2obj = findObj(root, id2);
					if (level2obj == null) {
						level2obj = new JSONObject();
						level2obj.put("id", id2);
						level2obj.put("name", name2);
						root.put(level2obj);
					}

					JSONArray arr2 = null;
					if (!level2obj.has("children")) {
						arr2 = new JSONArray();
						level2obj.put("children", arr2);
					} else {
						arr2 = level2obj.getJSONArray("children");
					}

					String id3 = data[2].trim().replace("\"", "");
					String name3 = data[3].trim().replace("\"", "");
					JSONObject level3obj = findObj(arr2, id3);
					if (level3obj == null) {
						level3obj = new JSONObject();
						level3obj.put("id", id3);
						level3obj.put("name", name3);
						arr2.put(level3obj);
					}

					JSONArray arr3 = null;

					if (!level3obj.has("children")) {
						arr3 = new JSONArray();
						level3obj.put("children", arr3);
					} else {
						arr3 = level3obj.getJSONArray("children");
					}

					String id4 = data[4].trim().replace("\"", "");
					String name4 = data[5].trim().replace("\"", "");
					JSONObject level4obj = new JSONObject();
					level4obj.put("id", id4);
					level4obj.put("name", name4);
					arr3.put(level4obj);
				}
				index++;
			}
			// The whole tree is written once, compactly, after every line has been read.
			pw.print(root.toString());
			pw.flush();
			pw.close();
			System.out.println("convert " + dest + " successful!");
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) pw.close();
			try { if (br != null) br.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	/**
	 * dir must be an existing directory, since listFiles returns null otherwise. Each .txt file is
	 * converted into outDir, and replace changes every ".txt" in the name, so a.txt.txt becomes
	 * a.json.json.
	 */
	public static void exportTxtToJSONs(String dir, String outDir) {
		File d = new File(dir);
		File outd = new File(outDir);
		File[] files = d.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".txt")) {
					return true;
				}
				return false;
			}
					
		});
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			File outf = new File(outd, f.getName().replace(".txt", ".json"));
			exportTxtToJSON(f.getAbsolutePath(), outf.getAbsolutePath());
		}
	}

	/**
	 * Parses the file as a top-level JSON array and overwrites it in compact form. The writer is
	 * opened only after a successful parse, so invalid JSON leaves the file unchanged.
	 */
	public static void deleteJSONBlank(String file) {
		String text = FileUtil.getText(file, "UTF-8");
		JSONArray obj;
		try {
			obj = new JSONArray(text);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			PrintWriter pw = new PrintWriter(bw);
			pw.print(obj.toString());
			pw.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only the names of a three-level tree, so
	 * {"name":"A","children":[{"name":"B","children":[{"name":"C"}]}]} becomes
	 * {"name":"A","children":[{"name":"B","children":["C"]}]}.
	 */
	public static void trimProvinceJSON(String file) {
		String text = FileUtil.getText(file, "UTF-8");
		JSONArray obj;
		try {
			obj = new JSONArray(text);

			JSONArray newObj = new JSONArray();

			for (int i = 0; i < obj.length(); i++) {
				JSONObject prov = obj.getJSONObject(i);
				JSONObject newProv = new JSONObject();
				newProv.put("name", prov.optString("name"));
				// Every top-level object must have a children array; otherwise getJSONArray throws
				// and the file is not rewritten. A second-level object without children gets no
				// children key.
				JSONArray cities = prov.getJSONArray("children");
				JSONArray newCities = new JSONArray();
				newProv.put("children", newCities);
				for (int j = 0; j < cities.length(); j++) {
					JSONObject cityObj = cities.getJSONObject(j);
					JSONObject newCity = new JSONObject();
					newCity.put("name", cityObj.optString("name"));
					newCities.put(newCity);
					if (cityObj.has("children")) {
						JSONArray districts = cityObj.getJSONArray("children");
						JSONArray newDistricts = new JSONArray();
						newCity.put("children", newDistricts);
						for (int k = 0; k < districts.length(); k++) {
							JSONObject dis = districts.getJSONObject(k);
							newDistricts.put(dis.optString("name"));
						}
					}
				}
				newObj.put(newProv);
			}

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			PrintWriter pw = new PrintWriter(bw);
			pw.print(newObj.toString());
			pw.close();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts sheets 0 and 2 of the same workbook into two files, then converts the string table,
	 * all at fixed local paths.
	 */
	public static void main(String[] args) {
		//建筑表
		String src = "/Users/devuser/workspace/data/设定数据 - 建筑1.xls";
		String dest = "/Users/devuser/workspace/Project001/assets/resources/json/building.json";
		exportExcelToJSON(src, dest, 0);
		String dest2 = "/Users/devuser/workspace/Project001/assets/resources/json/building3.json";
		exportExcelToJSON(src, dest2, 2);

		String stringSrc = "/Users/devuser/workspace/data/string.xls";
		String stringDest = "/Users/devuser/workspace/Project001/assets/resources/json/strings.json";
		exportStringExcelToJSON(stringSrc, stringDest, 0);
	}
}
