/*
 * Settings screen that places a settings layout inside a shared header and ties its controls to
 * stored preferences, push notification sign-up and content downloads. onCreate wires every
 * control. Check boxes and the four-step font size bar save as soon as they change. The
 * notification box starts a background register or unregister call against the first saved push
 * channel. The refresh button picks a download path by connection state. An update check may open
 * an update dialog whose download feeds progress to the shared receiver and then runs the same
 * refresh. finish turns the font size seen on opening, together with isChanged, into the result
 * code.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyConn;
import hu.jalmetra.EContentViewer.MyMenuHelper;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.SuppliersDownload;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.MessageParser;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.HCBaseDialog;
import hu.jalmetra.EContentViewer.dialog.HCContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog3;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.HungaryCard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class HCSettings extends Activity {

	protected static final String TAG = HCSettings.class.getSimpleName();

	/**
	 * Taken from the launching intent's "lang" extra, so it is null when the extra is absent. It
	 * is passed to the menu helper and both channel calls, and it picks the update message shown
	 * in the content update dialog.
	 */
	String lang;
	private MyCheckBox cbAutoUpdate, cbAutoEventsUpdate, cbYesForMobileData;
	private Button btnCheckUpdates, btRefreshData, btnDeleteFiles;
	private DownloadReceiver receiver;
	private TextView tvNotifications;
	private Locale myLocale;

	/**
	 * The font size stored when the screen opened; finish compares the current stored size against
	 * it.
	 */
	int oldFontSize;
	/**
	 * Set from the first saved channel's flag in onCreate, then updated only after a "1" reply
	 * from register or unregister.
	 */
	boolean isNotificationRegistered;

 
	/**
	 * Set to true only by a completed content download; finish also sets it when the font size
	 * differs from the opening value.
	 */
	boolean isChanged = false;

	/**
	 * The result depends only on the final stored size, not on how it got there. Opened at 100,
	 * saved 110: RESULT_OK. Opened at 100, moved to 110 and back to 100: RESULT_CANCELED, unless a
	 * content update finished meanwhile.
	 */
	@Override
	public void finish()
	{
		int fontsizenow = MyPreferences.getFontSize(this);
		if (oldFontSize != fontsizenow) isChanged = true;
		if (isChanged)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		super.finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registers on every resume, as onPause unregisters; the receiver is made once and kept.
		if(receiver == null) {
			receiver = new DownloadReceiver();
		}
		registerReceiver(receiver, new IntentFilter("receiver"));
	}

	/**
	 * Wrapped in try because refreshData and the update dialog also unregister this receiver.
	 * Unregistering one that is not registered throws IllegalArgumentException, and that is
	 * silently ignored here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ApplicationContext.updateLanguage();
		setContentView(R.layout.header);
		lang = getIntent().getStringExtra("lang");

		LinearLayout layout;
		layout = (LinearLayout) findViewById(R.id.layout);
		// The settings content is inflated with no parent and then appended to the header's
		// container, so it sits below the shared header views.
		ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.hc_settings, null);
		layout.addView(content);

		RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
		new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, lang);

		ImageView ivTitle = (ImageView) findViewById(R.id.iv_title);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnMenu);
		// The title image and the menu button share one listener, so both behave like the system
		// back key and run through finish.
		View.OnClickListener goBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		ivTitle.setOnClickListener(goBack);
		btnBack.setOnClickListener(goBack);


		btnCheckUpdates = (Button) findViewById(R.id.btnCheckUpdates);
		// This box is stored through ApplicationContext, while the events box below is stored
		// through MyPreferences. Each listener writes on every toggle.
		cbAutoUpdate = (MyCheckBox) findViewById(R.id.cbAutomatedContentUpdate);
		cbAutoUpdate.setDrawable(R.drawable.cb_checked_blue, R.drawable.cb_unchecked);
		cbAutoUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setAutoUpdateCheck(isChecked);
			}
		});
		cbAutoEventsUpdate = (MyCheckBox) findViewById(R.id.cb_events_auto_update);
		cbAutoEventsUpdate.setDrawable(R.drawable.cb_checked_blue, R.drawable.cb_unchecked);
		cbAutoEventsUpdate.setChecked(MyPreferences.isAutoUpdate(this));
		cbAutoEventsUpdate.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				MyPreferences.saveAutoUpdate(HCSettings.this, isChecked);
			}
		});

		cbYesForMobileData = (MyCheckBox) findViewById(R.id.cbYesForMobileData);
		cbYesForMobileData.setDrawable(R.drawable.cb_checked_blue, R.drawable.cb_unchecked);
		cbYesForMobileData.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				ApplicationContext.setUseMobileData(isChecked);
			}
		});
		btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkProjectUpdates();
			}
		});
		cbAutoUpdate.setChecked(ApplicationContext.getAutoUpdateCheck());
		cbYesForMobileData.setChecked(ApplicationContext.isUseMobileData());
		btnDeleteFiles = (Button) findViewById(R.id.btnDeleteFiles);
		btnDeleteFiles.setVisibility(View.GONE);
		btnDeleteFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDeleteDialog();
			}
		});

		btRefreshData = (Button) findViewById(R.id.bt_download_data);
		btRefreshData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshData();
			}
		});

		// The seek bar has four positions matching the four labels. Position p stands for size 90
		// + 10·p, so positions 0..3 map to 90, 100, 110 and 120.
		oldFontSize = MyPreferences.getFontSize(HCSettings.this);
		final TextView tv90 = (TextView) findViewById(R.id.tv90);
		final TextView tv100 = (TextView) findViewById(R.id.tv100);
		final TextView tv110 = (TextView) findViewById(R.id.tv110);
		final TextView tv120 = (TextView) findViewById(R.id.tv120);
		final ArrayList<TextView> tvList = new ArrayList<TextView>();
		tvList.add(tv90);
		tvList.add(tv100);
		tvList.add(tv110);
		tvList.add(tv120);
		final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(3);
		// Only these four sizes have a position. Any other stored value, such as 105, shows the
		// bar at 0 with the 90 label highlighted, but leaves the stored size unchanged until the
		// user picks one.
		switch (oldFontSize)
		{
		case 90:
			seekBar.setProgress(0);
			tvList.get(0).setTextColor(getResources().getColor(R.color.blue_medium));
			break;
		case 100:
			seekBar.setProgress(1);
			tvList.get(1).setTextColor(getResources().getColor(R.color.blue_medium));
			break;
		case 110:
			seekBar.setProgress(2);
			tvList.get(2).setTextColor(getResources().getColor(R.color.blue_medium));
			break;
		case 120:
			seekBar.setProgress(3);
			tvList.get(3).setTextColor(getResources().getColor(R.color.blue_medium));
			break;
		default:
			seekBar.setProgress(0);
			tvList.get(0).setTextColor(getResources().getColor(R.color.blue_medium));
			break;
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// The size is saved when a drag ends (or a label is tapped); for example, releasing at
			// position 2 stores 110. The default branch is unreachable while the maximum is 3.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				int fontSize;
				switch (value)
				{
				case 0:
					fontSize = 90;
					break;
				case 1:
					fontSize = 100;
					break;
				case 2:
					fontSize = 110;
					break;
				case 3:
					fontSize = 120;
					break;
				default:
					fontSize = 100;
					break;
				}
				MyPreferences.saveFontSize(HCSettings.this, fontSize);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// The progress value indexes tvList directly. This holds because setMax(3) keeps
				// it within the list's four entries. The chosen label gets the highlight colour
				// and every other label gets the normal text colour.
				tvList.get(progress).setTextColor(getResources().getColor(R.color.blue_medium));
				for (int i = 0; i < 4; i++)
				{
					if (i != progress)
					{
						tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
					}
				}
			}
		});
		for (int i = 0; i < tvList.size(); i++)
		{
			final int index = i;
			TextView tv = tvList.get(i);
			// Tapping a label moves the seek bar to that label's position, which fires
			// onProgressChanged, and stores that step's size as a drag ending there does.
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					seekBar.setProgress(index);
					// Uses the same formula as the drag handler's switch. For example, tapping the
					// third label (index 2) moves the bar to 2 and stores 110.
					MyPreferences.saveFontSize(HCSettings.this, 90 + index * 10);
				}
			});
		}

		// May be null or empty; registerForNotifications fetches and stores a list in that case,
		// but unRegisterNotifications does not.
		savedChannels = MyPreferences.getPushChannels(this);
		if ( savedChannels != null && !savedChannels.isEmpty() && savedChannels.get( 0 ).isRegistered() )
			isNotificationRegistered = true;
		else
			isNotificationRegistered = false;

		// The box's initial tick and the label text both follow isNotificationRegistered before
		// the listener is attached.
		final MyCheckBox cbNotifications = (MyCheckBox) findViewById(R.id.cbNotifications);
		tvNotifications = (TextView) findViewById(R.id.tvNotifications);
		if (!isNotificationRegistered) {
			tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
			cbNotifications.setChecked(false);
		}
		else {
			tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
			cbNotifications.setChecked(true);
		}
		cbNotifications.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
		cbNotifications.setListener(new MyCheckBox.MyCheckBoxListener() {
			@Override
			public void onChecked(boolean isChecked) {
				// isOnline returns 0 when offline. The toggle is undone and no network call is
				// made.
				if (Conn.isOnline() == 0) {
					MyApplicationContext.showLittleMessage(HCSettings.this, getResources().getString(R.string.msg_internet_need));
					cbNotifications.setChecked(!isChecked);
					return;
				}
				if (isChecked) registerForNotifications();
				else unRegisterNotifications();
			}
		});
	}

    private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Acquired when a content update download starts and released in that download's completion
	 * callback.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Shared between onCreate and the background register and unregister tasks. Only element 0 is
	 * ever sent to the server.
	 */
	private ArrayList<PushChannel> savedChannels;

	/**
	 * Registers to the first push channel in the background and updates the label only on a "1"
	 * reply; on any other the box is unticked again.
	 */
	public void registerForNotifications()
	{
		AsyncTask<Void, Void, Void> register = new AsyncTask<Void, Void, Void>() {
            String response = "";
			@Override
			protected Void doInBackground(Void... params) {
				// When no channel list was stored, the full list is fetched, parsed and saved
				// before registering. A later unregister can then use it without another fetch.
				if (savedChannels == null){
					savedChannels = MessageParser.getPushChannelsFromXml( MyConn.getAllPushChannels() );
					MyPreferences.savePushChannels( HCSettings.this, savedChannels );
				}
				// With an empty or null list no call is made and response stays "", so
				// onPostExecute shows "error: " and unticks the box.
				if (savedChannels != null && !savedChannels.isEmpty() )
				{
					response = MyConn.registerToChannel(HCSettings.this, savedChannels.get( 0 ), lang);
				}
				return null;
            }
			
            @Override
            protected void onPostExecute(Void result) {
                String msg = "";
                if (response.equalsIgnoreCase("1")) {
                    isNotificationRegistered = true;
                    msg = getResources().getString(R.string.notifications_reg_success);
                    tvNotifications.setText(getResources().getString(R.string.notifications_if_reg));
                }
                else {
                	msg = "error: "+response;
                	((MyCheckBox) findViewById(R.id.cbNotifications)).setChecked(false);
                }
                MyApplicationContext.showLittleMessage(HCSettings.this, msg);
            }
		};
		register.execute();
    }

	/**
	 * Mirrors registerForNotifications for the first saved channel, but never fetches a list. With
	 * none stored, response stays "" and the box is ticked again after the error message.
	 */
	public void unRegisterNotifications()
    {
		AsyncTask<Void, Void, Void> unregister = new AsyncTask<Void, Void, Void>() {
			String response = "";
			@Override
			protected Void doInBackground(Void... params) {
				if (savedChannels != null && !savedChannels.isEmpty() )
				{
					response = MyConn.unRegisterToChannel(HCSettings.this, savedChannels.get( 0 ), lang);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				String msg = "";
				if (response.equalsIgnoreCase("1")) {
					isNotificationRegistered = false;
					msg = getResources().getString(R.string.notifications_unreg_success);
					tvNotifications.setText(getResources().getString(R.string.notifications_if_not_reg));
				}
				else {
					msg = "error: "+response;
					((MyCheckBox) findViewById(R.id.cbNotifications)).setChecked(true);
				}
				MyApplicationContext.showLittleMessage(HCSettings.this, msg);

			}
		};
		unregister.execute();
    }

	/**
	 * The yes button deletes the files before dismissing; cancel only dismisses.
	 */
	protected void showConfirmDeleteDialog() {
		String btnOk = getResources().getString(R.string.btn_yes);
		String btnCancel = getResources().getString(R.string.btn_cancel);
		HCBaseDialog dialog = new HCBaseDialog(HCSettings.this, null, btnOk, btnCancel){

			@Override
			public void onSend() {
				deleteFiles();
				dismiss();
			}

			@Override
			public void onNegativeButtonClicked() {
				dismiss();
			}
		};
		dialog.setQuestion(getResources().getString(R.string.msg_confirm_delete_files));
		dialog.show();
	}

	/**
	 * Runs on the calling thread. A database record is removed only when its file was actually
	 * deleted, so failed paths stay listed for a later attempt. With three paths and one failure,
	 * two records go, errNum is 1 and the failure message is shown. An empty list shows the
	 * success message.
	 */
	protected void deleteFiles() {
		ArrayList<String> filePaths = DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).collectImgPaths();
		int errNum = 0;
		for(String path : filePaths) {
			File file = new File(path);
			if(file.delete()){
				DownloadedFileDAO.getInstance(ApplicationContext.getAppContext()).delete(path);
			} else {
				++errNum;
			}
		}
		String msg;
		if(errNum == 0) {
			msg = getResources().getString(R.string.msg_delete_files_successful);
		} else {
			msg = getResources().getString(R.string.msg_delete_files_failed);
		}
		MyApplicationContext.showLittleMessage(this, msg);
	}

	// connection state: 1 = wifi, 2 = mobile data, 0 = offline
	private void refreshData()
	{
		// Any value other than 0, 1 or 2 matches no branch, so nothing happens.
		int conn = Conn.isOnline();
		// Every download path here follows the same order. It unregisters the receiver, builds an
		// EventsDownloadDialog around a new MyDownloadDialog, sends the message, title and show
		// requests through Conn, then runs SuppliersDownload for ids 1 and 2, whose onFinish sends
		// the close request.
		if (conn == 1) {
			try {
				try {
					unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new EventsDownloadDialog(this, new MyDownloadDialog(this));
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));
				Conn.sendTitle(getString(R.string.download));
				Conn.sendShow();
				new SuppliersDownload(this, new int[]{1, 2}) {
					@Override
					public void onFinish() {
						Conn.sendClose();
					}
				}.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (conn == 2)
		{
			// On mobile data the download starts at once only when the user allowed mobile data.
			// Otherwise a dialog offers network settings or downloading anyway.
			if (ApplicationContext.isUseMobileData()) {
				try {
					try {
						unregisterReceiver(receiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new EventsDownloadDialog(this, new MyDownloadDialog(this));
					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));
					Conn.sendTitle(getString(R.string.download));
					Conn.sendShow();
					new SuppliersDownload(this, new int[]{1, 2}) {
						@Override
						public void onFinish() {
							Conn.sendClose();
						}
					}.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HCNetCheckDialog2 d = new HCNetCheckDialog2(HCSettings.this) {

					@Override
					public void onSettings() {
						// Opens the system Wi-Fi network picker through its intent action; the
						// dialog stays open.
						startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

					}

					@Override
					public void onExit() {
						dismiss();
					}

					@Override
					public void onDownload() {
						try {
							unregisterReceiver(receiver);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							new EventsDownloadDialog(HCSettings.this, new MyDownloadDialog(HCSettings.this));
							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));
							Conn.sendTitle(getString(R.string.download));
							Conn.sendShow();
							new SuppliersDownload(HCSettings.this, new int[]{1, 2}) {
								@Override
								public void onFinish() {
									Conn.sendClose();
								}
							}.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				;
				d.setDialogMessage(R.string.msg_mobile_data);
				d.show();
			}
		}
		else if ( conn == 0  )
		{
				// The retry choice starts the same download without checking the connection again.
				new HCNetCheckDialog3(HCSettings.this) {

					@Override
					public void onSettings() {
						startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

					}

					@Override
					public void onAgain() {
						try {
							unregisterReceiver(receiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							new EventsDownloadDialog(HCSettings.this, new MyDownloadDialog(HCSettings.this));
							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));
							Conn.sendTitle(getString(R.string.download));
							Conn.sendShow();
							new SuppliersDownload(HCSettings.this, new int[]{1, 2}) {
								@Override
								public void onFinish() {
									Conn.sendClose();
								}
							}.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.show()
		;
		}
	}

	/**
	 * Checks the default project on the server in the background. It then counts updateable and
	 * non-updateable entries and shows a dialog for each count that is above zero.
	 */
	public void checkProjectUpdates() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			ArrayList<ProjectUpdateData> contentListSource;
			ArrayList<Integer> projectIds;

			@Override
			protected void onPreExecute() {
				// Built in onPreExecute, so the list exists before doInBackground reads it.
				projectIds = new ArrayList<Integer>();
				projectIds.add(ApplicationContext.getDefaultProject());
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// On failure contentListSource stays null, both counts stay 0 and an error
					// message is shown.
					contentListSource = Conn.checkProjectsUpdate(projectIds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void  onPostExecute(Void result) {
				int forcecount = 0;
				int updatecount = 0;
				if (contentListSource != null)
				{
					for (ProjectUpdateData pu : contentListSource)
					{
						if (pu.isUpdateable())
						{
							updatecount++;
						}
						else
						{
							forcecount++;
						}
					}
				}
				else
					MyApplicationContext.showLittleMessage(HCSettings.this, getString(R.string.err_unknown));
				// Both dialogs can appear together. For a reply [A updateable, B not], the update
				// dialog opens with the whole list and the info dialog shows A's version, since it
				// always formats entry 0. An empty reply shows neither dialog and no error.
				if (updatecount > 0)
				{
					showContentUpdateDialog(contentListSource);
				}
				if (forcecount > 0)
				{
                    String btnOk = getResources().getString(R.string.btn_ok);
					HCBaseDialog dialog = new HCBaseDialog(HCSettings.this, null, btnOk, null){

						@Override
						public void onSend() {
							dismiss();
						}

						@Override
						public void onNegativeButtonClicked() {
							dismiss();
						}
					};
					if (!contentListSource.isEmpty()) {
						dialog.setQuestion(String.format(getResources().getString(R.string.msg_content_update_not_found),contentListSource.get( 0 ).getVersion()));
						dialog.show();
					}
				}
			}
		};

		task.execute();
	}

    /**
     * The progress dialog of the running content update. The receiver updates it, and the
     * completion callback dismisses it.
     */
    private DownloadDialog pd;

	public void showContentUpdateDialog(ArrayList<ProjectUpdateData> projects) {
		HCContentUpdateDialog dialog = new HCContentUpdateDialog(HCSettings.this) {

			@Override
			public void onUpdate() {
				// A partial wake lock keeps the CPU running while the download proceeds with the
				// screen off. Its tag is the dialog subclass's class name.
				PowerManager pm = (PowerManager) HCSettings.this.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				mWakeLock.acquire();
				pd = new DownloadDialog(HCSettings.this);
				pd.setDialogTitle(getString(R.string.title_dialog_content_update));
				pd.setMessage(getString(R.string.msg_downloading));
				pd.show();

				// The receiver drives the progress dialog, so it is registered anew: refreshData
				// unregisters it before a download.
				try {
					unregisterReceiver(receiver);
				} catch (Exception e) {}
				registerReceiver(receiver, new IntentFilter("receiver"));
				receiver.setProgressDialog(pd);
				// The completion callback dismisses the progress dialog and releases the wake
				// lock. It then calls refreshData, which unregisters the receiver again and may
				// show a network dialog. Finally it marks the screen as changed, so finish returns
				// RESULT_OK.
				new ContentUpdateDownload2(HCSettings.this, new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						mWakeLock.release();
						refreshData();
						isChanged = true;
					}
				}).execute();
			}

			@Override
			public void onLater() {

			}
		};

		//TODO: egyelőre csak 1 project update látszik a dialogon
		if ( projects!=null && !projects.isEmpty() )
		{
			// Only the first project is shown. Its size is divided by 1024 as a float, so 2048
			// becomes 2.0, and its update message is looked up by lang.
			dialog.setSize(projects.get(0).getSize()/1024F);
			dialog.setUpdateMessage(projects.get( 0 ).getUpdateMessages().get(lang));
		}

		dialog.show();
	}

}
