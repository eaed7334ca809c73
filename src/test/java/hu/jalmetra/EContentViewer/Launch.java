/*
 * Starts the app through its launcher intent and the splash screen, then prints what the first
 * page shows instead of asserting. The stub server is started and state is reset before the splash
 * is built, and the wait loop runs the main looper until the splash has queued the content page.
 * That page is then built and its title and texts are written to standard output. A step that does
 * not finish within AppDriver.until's 20 seconds fails with an AssertionError.
 */
package hu.jalmetra.EContentViewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SplashActivity;

/**
 * The README's start command: the app through its launcher intent, the first run against the stub
 * server, then what the first page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		TestServer.start();
		AppDriver.reset();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		AppDriver.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peek leaves the intent queued, so AppDriver.next can take it afterwards with
				// getNextStartedActivity.
				Intent next = shadowOf(splash).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(MyContentViewActivity.class.getName());
			}
		});
		MyContentViewActivity page = (MyContentViewActivity) AppDriver.next(splash);
		System.out.println("== " + page.getTitle() + " ==");
		// select("*") also returns nested elements, but ownText leaves out children's text, so
		// each text is printed once, at the element that holds it.
		for (Element e : Jsoup.parse(AppDriver.html(page)).body().select("*")) {
			if (!e.ownText().trim().isEmpty())
				System.out.println(e.ownText().trim());
		}
	}
}
