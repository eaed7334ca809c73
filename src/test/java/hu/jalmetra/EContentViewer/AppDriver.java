package hu.jalmetra.EContentViewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;

/**
 * Drives the app under Robolectric: a clean state for each test, the first-run install against
 * the stub server, the main looper with the app's background tasks, and the pages' HTML.
 */
public class AppDriver {

	/** Forgets the singletons that hold the previous test's context and database. */
	public static void reset() throws Exception {
		ClassLoader loader = AppDriver.class.getClassLoader();
		File root = new File("target/classes/hu/jalmetra/EContentViewer");
		resetIn(loader, root, "hu.jalmetra.EContentViewer");
		MyApplicationContext.selectedCardId = 0;
		HCMyLocation.myLocation = null;
	}

	private static void resetIn(ClassLoader loader, File dir, String pkg) throws Exception {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				resetIn(loader, f, pkg + "." + f.getName());
			} else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
				Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""), false, loader);
				for (Field field : c.getDeclaredFields()) {
					int m = field.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getName().equals("instance")
							&& !ApplicationContext.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	public static Context app() {
		return ApplicationContext.getAppContext();
	}

	/** Sets the network the app sees: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper (and the clock) until the condition holds, letting background tasks work. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for a while: the tasks started so far end. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The first run's work as the splash does it: the content package, then the discount data. */
	public static void install() throws Exception {
		TestServer.start();
		ApplicationContext.getInstance().downloadApplicationData(false);
		ApplicationContext.updateLanguage();
		final boolean[] done = { false };
		new SuppliersDownload(app(), new int[] { 1, 2 }) {
			@Override
			public void onFinish() {
				done[0] = true;
			}
		}.execute();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens a content page as the app's links do. */
	public static MyContentViewActivity page(int contentId) throws Exception {
		Intent intent = new Intent(app(), MyContentViewActivity.class);
		intent.putExtra("ContentID", contentId);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		MyContentViewActivity a = start(MyContentViewActivity.class, intent);
		html(a);
		return a;
	}

	/** Starts the activity that the given one started last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = start(cls, intent);
		if (a instanceof ContentViewActivity)
			html((ContentViewActivity) a);
		return a;
	}

	/** The HTML the page's web view loaded last, once its load has finished. */
	public static String html(final ContentViewActivity a) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(a.appView).getLastLoadDataWithBaseURL() != null;
			}
		});
		return shadowOf(a.appView).getLastLoadDataWithBaseURL().data;
	}
}
