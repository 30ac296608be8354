/*
 * Describes a puzzle by an asset layout path and an image count, and can parse that layout file
 * into a JSONObject that callers read through getJsonObject. Call loadDataFromFile after
 * setLayoutPath, and only once the inherited context is set; until then jsonObject stays null.
 */
package mobi.garleTia.SnapPhoto.resource.res;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.alriro.lib.resource.WBRes;

import org.json.JSONObject;

/**
 * 拼图
 */
public class PuzzleRes extends WBRes {

	/**
	 * 拼图布局资源
	 */
	private String layoutPath;

	/**
	 * 图片数量
	 */
	private int imageNumber;

	public String getLayoutPath() {
		return layoutPath;
	}

	public void setLayoutPath(String layoutPath) {
		this.layoutPath = layoutPath;
	}

	public int getImageNumber() {
		return imageNumber;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	private JSONObject jsonObject;
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	/**
	 * Returns at once for a null or empty path. Lines are joined without separators, which JSON
	 * tolerates because line breaks are only whitespace. Any read or parse failure is printed and
	 * leaves jsonObject as it was.
	 */
	public void loadDataFromFile(){
		if(layoutPath == null || layoutPath.equals(""))
			return;
		AssetManager assetManager = context.getAssets();
		try {
			StringBuilder sb = new StringBuilder();
			InputStream is = assetManager.open(layoutPath);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is), 4096);
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			reader.close();
			jsonObject = new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
