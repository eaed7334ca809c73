package hu.jalmetra.EContentViewer.Util;

import android.content.Context;

import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * When the app was built: the time of the compiled code in the installed package.
 */
public class BuildDate {

	public static Date get(Context context) {
		try {
			ZipFile apk = new ZipFile(context.getPackageCodePath());
			try {
				ZipEntry dex = apk.getEntry("classes.dex");
				if (dex != null)
					return new Date(dex.getTime());
			} finally {
				apk.close();
			}
		} catch (Exception e) {
			// not run from an installed package
		}
		try {
			// the class files themselves (a JVM test run)
			URL url = BuildDate.class.getResource("BuildDate.class");
			long time = url.openConnection().getLastModified();
			if (time > 0)
				return new Date(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return new Date(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
		} catch (Exception e) {
			return new Date(0);
		}
	}
}
