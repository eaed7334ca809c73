/*
 * Obtains one device location fix and then runs a Runnable supplied by the caller. Creating an
 * instance starts the work at once. If the GPS provider is off, it only asks the user to open the
 * location settings. Otherwise it shows a non-cancelable progress dialog, subscribes to every
 * enabled provider that matches the criteria, and starts a one-second timer. The first fix that
 * LocationHelper judges better than the static myLocation, or about 30 seconds without one, ends
 * tracking. stopLocationTracking then removes the updates and either runs the Runnable or offers a
 * retry. Because myLocation is static, a fix from an earlier instance is the baseline for later
 * ones and can satisfy them even on timeout.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.LocationHelper;
import hu.jalmetra.EContentViewer.dialog.HCBaseDialog;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HCMyLocation implements LocationListener {
	private static final int LOCATION_SETTINGS_REQUEST_CODE = 1000;
	static String TAG = "MyLocation";
	public static final String QRCODE_NAVIGATED = "qrcode_navigated";
	public static final String PAGETYPE = "PageType";
	public static final String CONTENTID = "ContentID";
	public static final String CONTENT_ORDERING_ID = "content_ordering_id";

	protected Context context;
	private LocationManager mLocationManager;
	/**
	 * Counts received fixes and is reset at each start; it is only incremented and logged.
	 */
	int mLocationUpdates = 0;
	/**
	 * Seconds elapsed since tracking started, incremented by the timer thread on each tick.
	 */
	int mLocationTime = 0;
	Timer mLocationTimer = null;
	/**
	 * Bound to the looper of the thread that constructs this object, so the timeout stop posted
	 * through it runs there and not on the Timer thread.
	 */
	final Handler mTimeoutHandler = new Handler();
	boolean onMap;
	ProgressDialog progressDialog;
	/**
	 * Shared by all instances and never cleared here, so it keeps the best fix found in any
	 * earlier run.
	 */
	public static Location myLocation;

	/**
	 * In milliseconds, compared with mLocationTime * 1000, so tracking ends on the 30th tick.
	 */
	static final long LOCATION_TIMEOUT = 30000;

	ArrayList<Integer> resultIds;
	ArrayList<Integer> selectedCategories;
	int contentId;
	public Runnable runnable;

	public HCMyLocation(Context context, Runnable run) {
		super();
		this.context = context;
		this.runnable = run;
		myInit();
	}

	void myInit() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) ApplicationContext
					.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		}

		// With GPS off, no dialog, updates or timer are started, and the Runnable is not run by
		// this instance.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Ask user to enable GPS/network in settings
			createGpsDisabledAlert();
		} else {
			try {
				mLocationUpdates = 0;
				mLocationTime = 0;
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getResources().getString(
						R.string.msg_gps_localization));
				progressDialog.setCancelable(false);
				progressDialog.show();
				Criteria crit = new Criteria();
				// Providers that may cost money are allowed only when the app's mobile-data
				// setting permits it.
				crit.setCostAllowed(ApplicationContext.isUseMobileData());
				long minTime = 0;
				// A minTime of 0 takes updates as often as the provider delivers them, but only
				// after the device has moved at least 10 metres.
				float minDistance = 10;

				List<String> availableProviders = mLocationManager.getProviders(crit,
						true);
                // If no enabled provider matches, no fixes arrive and only the timeout ends
                // tracking.
                for (String provider : availableProviders) {
                    mLocationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                }
				// Cancels a timer left from an earlier start so two timers cannot advance
				// mLocationTime together.
				if (mLocationTimer != null) {
					mLocationTimer.cancel();
				}
				// tick every second to detect the tracking timeout
				mLocationTimer = new Timer();
				// The zero initial delay makes the first tick immediate: tick k fires at about k-1
				// seconds and sets mLocationTime to k, so 30 * 1000 >= 30000 holds roughly 29
				// seconds after start.
				mLocationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						checkLocationTimeout();
					}
				}, 0, 1000);
			} catch (Exception e) {
				// Dismisses the dialog so that a failed subscription does not leave the user
				// behind a blocking progress dialog.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				e.printStackTrace();
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			LocationHelper helper = new LocationHelper(mLocationManager);
			Log.d(TAG, String.format("LOCATION CHANGED. lat: %s, lng: %s",
					location.getLatitude(), location.getLongitude()));
			mLocationUpdates++;
			// Tracking stops at the first fix better than the stored one; fixes that are not
			// better are only counted.
			if (helper.isBetterLocation(location, myLocation)) {
				Log.d(TAG, String.format(
						"BETTER LOCATION FOUND. lat: %s, lng: %s",
						location.getLatitude(), location.getLongitude()));
				myLocation = location;
				stopLocationTracking();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Yes opens the system location settings. No does nothing, and tracking is not started from
	 * here.
	 */
	public void createGpsDisabledAlert() {
		HCBaseDialog dialog = new HCBaseDialog(context, "",
				context.getString(R.string.btn_yes),
				context.getString(R.string.btn_no)) {
			@Override
			public void onSend() {
				showGpsOptions();
			}

			@Override
			public void onNegativeButtonClicked() {

			}
		};
		dialog.setQuestion(context
				.getString(R.string.msg_location_settings_question));
		dialog.show();
	}

	/**
	 * context must be an Activity. Request code 1000 lets that Activity recognise the result in
	 * onActivityResult.
	 */
	public void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity) context).startActivityForResult(gpsOptionsIntent,
				LOCATION_SETTINGS_REQUEST_CODE);
	}

	/**
	 * Runs on the Timer thread, so the stop is posted through mTimeoutHandler instead of being
	 * called directly.
	 */
	private void checkLocationTimeout() {
		mLocationTime++;
		if ((mLocationTime * 1000) >= LOCATION_TIMEOUT) {
			Log.d(TAG, ">>>>> Location Tracking TIMEOUT.");
			mTimeoutHandler.post(new Runnable() {
				@Override
				public void run() {
					stopLocationTracking();
				}
			});
		}
	}

	/**
	 * Reached either from a better fix or from the timeout, and both paths end in the same
	 * teardown.
	 */
	private void stopLocationTracking() {
		Log.d(TAG, ">>>>> stopLocationTracking called.");
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		mLocationManager.removeUpdates(this);
		if (mLocationTimer != null) {
			mLocationTimer.cancel();
			mLocationTimer = null;
		}
		if (myLocation != null) {
			// The age of the fix in milliseconds, logged in whole seconds.
			int timeDelta = (int) Math.abs(myLocation.getTime()
					- System.currentTimeMillis());
			Log.d(TAG, String.format(">>>>> Location time: %s",
					new Date(myLocation.getTime())));
			Log.d(TAG, String.format(
					">>>>> Location Tracking time: %ss, Location age: %ss",
					mLocationTime, (timeDelta / 1000)));
		}
		// myLocation is null only if no fix was ever accepted, including by earlier instances.
		if (myLocation == null) {
			unavailableLocationAlert();
		} else {
			// The Runnable goes to the UI thread when context is an Activity; otherwise it runs on
			// the calling thread.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(this.runnable);
			} else {
				this.runnable.run();
			}
		}
	}

	public void unavailableLocationAlert() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yesnoquestion);
		TextView question = (TextView) dialog.findViewById(R.id.question_text);
		question.setText(R.string.msg_location_notfound);

		final Button positive_button = (Button) dialog
				.findViewById(R.id.positive_btn);
		positive_button.setText(R.string.btn_yes);
		positive_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry builds a fresh instance with the same context and Runnable, which repeats
				// the whole GPS check and tracking cycle.
				new HCMyLocation(context, runnable);
				dialog.dismiss();
			}
		});

		Button negative_button = (Button) dialog
				.findViewById(R.id.negative_btn);
		negative_button.setText(R.string.btn_no);
		negative_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();
	}
}
