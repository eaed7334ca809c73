package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the app's assets.
 */
public class AssetManagerHelper {

	private Context context;

	public AssetManagerHelper(Context context) {
		this.context = context;
	}

	/**
	 * Copies the asset files under assetDir ("" for all) whose names match regex into outputDir,
	 * keeping their folders. A folder is an asset path that lists children.
	 */
	public void copyAssetsFolder(String assetDir, String outputDir, String regex) {
		AssetManager assets = context.getAssets();
		try {
			for (String name : assets.list(assetDir)) {
				String path = assetDir.length() == 0 ? name : assetDir + "/" + name;
				String[] children = assets.list(path);
				if (children != null && children.length > 0) {
					copyAssetsFolder(path, outputDir, regex);
				} else if (name.matches(regex)) {
					File out = new File(outputDir, path);
					out.getParentFile().mkdirs();
					InputStream in = assets.open(path);
					OutputStream os = new FileOutputStream(out);
					try {
						Toolkit.copyAllBytes(in, os);
					} finally {
						os.close();
						in.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
