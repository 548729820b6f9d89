/*
 * Finds the assets whose md5 differs between a deployed manifest and a new one, and copies those
 * files from the build directory into the directory that holds the new manifest. When no deployed
 * manifest exists, the deployed side counts as having no assets, so every listed asset is copied.
 * Copied files keep their relative asset names, for example res/a.png goes from
 * buildPath/res/a.png to destPath/res/a.png.
 */
package kof;

import base.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiffExtractor {
	/**
	 * 对比cdn上的manifest和新的manifest,把有差异的文件从构建目录拷贝到目标目录
	 * @param cdnPath
	 * @param buildPath
	 * @param destPath
	 */
	public static void extractDiff(String cdnPath, String buildPath, String destPath) {
		File deployedFile = new File(cdnPath + File.separatorChar + "project.manifest");
		String deployedStr = null;
		if (deployedFile.exists()) {
			deployedStr = FileUtil.getText(cdnPath + File.separatorChar + "project.manifest", "UTF-8");
		}else{
			//如果没部署到cdn,就假设cdn上为空
			deployedStr = "{assets:{}}";
		}
		// The new manifest is read from destPath, the same directory that receives the copied
		// files.
		String destStr = FileUtil.getText(destPath + File.separatorChar + "project.manifest", "UTF-8");

		// 对比deployedObj和destObj的差别,主要是assets
		try {
			JSONObject deployedObj = new JSONObject(deployedStr);
			JSONObject destObj = new JSONObject(destStr);

			JSONObject assetsDeployed = deployedObj.optJSONObject("assets");
			JSONObject assetsDest = destObj.optJSONObject("assets");

			// A new manifest without an assets object gives an empty name list, so nothing is
			// copied.
			String[] listDest = assetsDest == null ? null : JSONObject.getNames(assetsDest);
			if (listDest == null) listDest = new String[0];
			List<String> diffs = new ArrayList<String>();
			
			// Only assets in the new manifest are checked; with none listed nothing is copied.
			// Assets that exist only in the deployed manifest are never reported.
			for (String name : listDest) {
				JSONObject objDest = assetsDest.optJSONObject(name);

				// optString returns "" for a missing md5, so two entries that both lack md5 count
				// as equal, while an md5 present on only one side counts as a change.
				if (assetsDeployed.has(name)) {
					JSONObject objDp = assetsDeployed.optJSONObject(name);
					String md5Dp = objDp.optString("md5");
					String md5Dest = objDest.optString("md5");
					if (!md5Dp.equals(md5Dest)) {
						diffs.add(name);
					}
				} else {
					//新文件加入到差异列表
					diffs.add(name);
				}
			}
			
			for (String name : diffs) {
				// 拷贝文件到差异目录
				FileUtil.copyFile(buildPath + File.separatorChar + name, destPath + File.separatorChar + name);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Compares a saved deployed manifest, a build output directory and a remote-assets directory
	 * at fixed local paths.
	 */
	public static void main(String[] args) {
		String cdnDir = "/Users/devuser/workspace/Project001/cdn-manifest";
		String buildDir = "/Users/devuser/workspace/Project001/build/jsb-default";
		String destDir = "/Users/devuser/workspace/Project001/remote-assets";
		
		extractDiff(cdnDir, buildDir, destDir);
	}
}
