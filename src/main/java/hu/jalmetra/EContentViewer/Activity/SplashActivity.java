/*
 * Splash screen that initialises ApplicationContext and, after 500 ms, chooses the startup path.
 * On first run it runs HungaryCardFirstRunDownload, then SuppliersDownload, then startDelayed. On
 * later runs it runs either DatabaseIntegrityCheck or startDelayed, which launches
 * StartMainActivity after a further 1500 ms. Download progress arrives as broadcasts with the
 * action "receiver", and DownloadReceiver applies them to the ProgressDialog pd. The receiver is
 * registered only between onResume and onPause. The activity also stores itself in
 * ApplicationContext.splashActivity.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.DatabaseIntegrityCheck;
import hu.jalmetra.EContentViewer.HungaryCardFirstRunDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.StartMainActivity;
import hu.jalmetra.EContentViewer.SuppliersDownload;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/**
	 * Static flag, true only while this activity is resumed; onResume sets it and onPause clears
	 * it.
	 */
	public static boolean isVisible = false;

	public static ProgressDialog mProgressDialog;
	/**
	 * Horizontal, non-cancelable progress dialog driven only by DownloadReceiver broadcasts.
	 */
	public ProgressDialog pd;

	DownloadReceiver receiver = new DownloadReceiver();

	AsyncTask<Void, Void, Void> mTask;

	/**
	 * Stays null until the delayed runnable fills it from checkPreinstallPackage.
	 */
	private ArrayList<String> mPreinstall = null;

	@Override
	public void finish() {
		super.finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "SplashActivity onCreate");
		setContentView(R.layout.splash);     	

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);

		ApplicationContext.splashActivity = this;
		mProgressDialog = new ProgressDialog(this);

		// loads AsyncTask on the main thread before any task is started
		try {
			Class.forName("android.os.AsyncTask");        
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// If initialisation throws, an error dialog offers Close, which finishes the activity. The
		// delayed startup below is still scheduled in either case.
		try {
			ApplicationContext.initialize();
			ApplicationContext.getInstance().setActiveActivity(this);
		} catch (Exception e) {
			AlertDialog d = new AlertDialog.Builder(
					SplashActivity.this).setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage()))
					.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SplashActivity.this.finish();
						}
					})
					.create();

			d.show();
		}
		Handler handler = new Handler();
		// The Handler is created in onCreate, so this runnable runs on the main thread 500 ms
		// later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mPreinstall = ApplicationContext.getInstance().checkPreinstallPackage();
	
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
					if (ApplicationContext.isFirstRun()) {
						// When preinstall packages are present, the first-run download starts
						// without any network check.
						if (mPreinstall.size() > 0) {
							firstRunDownload()
									.execute();
						} else {
							// The download runs behind a network-check dialog. The first callable
							// finishes the splash, and the second restarts it through refresh().
							ApplicationContext.doWithCheckNetDialog(
									SplashActivity.this,
									firstRunDownload(), new Void[] {},
									new Callable<Void>() {
										@Override
										public Void call() {
											SplashActivity.this.finish();
											return null;
									}
									}, new Callable<Void>() {
										@Override
										public Void call() {
											refresh();
											return null;
									}
									});
							}
					} else {
						if (ApplicationContext.isNeedToCheckDb())
							new DatabaseIntegrityCheck(SplashActivity.this).execute();
						else
							SplashActivity.this.startDelayed();
					}
				} catch (Exception e) {
					AlertDialog d = new AlertDialog.Builder(
							SplashActivity.this).setTitle(R.string.app_name)
							.setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage()))
							.setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									SplashActivity.this.finish();
								}
							})
							.create();

						d.show();
				}
			}
		}, 500);
	}

	/**
	 * Returning to this activity launches a fresh SplashActivity and finishes the current one, so
	 * the whole startup sequence runs again. refresh() uses the same path.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent i = new Intent(this.getApplicationContext(), SplashActivity.class);
		startActivity(i);
		SplashActivity.this.finish();
	}	

	/**
	 * The first-run download; once it succeeds, the discount data is downloaded (its progress
	 * shown through the Conn broadcasts) and then the first page opens.
	 */
	private HungaryCardFirstRunDownload firstRunDownload() {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		HungaryCardFirstRunDownload task = new HungaryCardFirstRunDownload(this);
		task.setDownloadFinishedListener(new HungaryCardFirstRunDownload.DownloadFinishedListener() {
			@Override
			public void onDownloadFinished() {
				Conn.sendTitle(getString(R.string.download));
				Conn.sendMessage(getString(R.string.msg_download_discounts));
				Conn.sendShow();
				new SuppliersDownload(SplashActivity.this, new int[]{1, 2}) {
					@Override
					public void onFinish() {
						Conn.sendClose();
						// The main screen is scheduled only after the supplier download has
						// finished.
						startDelayed();
					}
				}.execute();
			}
		});
		return task;
	}

	public void refresh() {
		this.onRestart();
	}

	protected void startDelayed() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new StartMainActivity(SplashActivity.this).execute();
			}
		}, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// Broadcasts sent while the activity is paused are missed, because the receiver is
		// unregistered in onPause.
		registerReceiver(receiver, new IntentFilter("receiver"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or zero max or progress leaves the dialog as it is, so this extra cannot
			// set progress back to 0. The absolute progress is applied before increment, so
			// progress=5 with increment=true ends at 6. close is handled before show, so an intent
			// carrying both dismisses the dialog and then shows it again.
			int max = 0;
			int progress = 0;
            String title, message;
			boolean show, increment, close;

			Log.d("DownloadReceiver", "onReceive");

			max = intent.getIntExtra("max", 0);
			progress = intent.getIntExtra("progress", 0);
			title = intent.getStringExtra("title");
			message = intent.getStringExtra("message");
			show = intent.getBooleanExtra("show", false);
			close = intent.getBooleanExtra("close", false);
			increment = intent.getBooleanExtra("increment", false);

			if (max != 0) {
				pd.setMax(max);
			}
			if (progress != 0) {
				Log.d("progress", Integer.toString(progress));
				pd.setProgress(progress);
			}
			if (title != null) {
				pd.setTitle(title);
			}
			if (message != null) {
				pd.setMessage(message);
			}
			if(increment) {
				pd.setProgress(pd.getProgress()+1);
			}
			if (close) {
				Log.d("progress dialog", "close");
				pd.dismiss();
			}
			if (show) {
				pd.show();
			}
		}
	}
}
