/*
 * Lets the user find suppliers by free text, region, discount category or discount pack, and
 * refreshes the downloaded discount data. Each search path asks SupplierDAO for a list of supplier
 * ids and passes it to openSearchResult, which opens MyContentViewActivity with the ids and with
 * page, ordering and category values chosen by mLang. The region and pack pickers are
 * single-choice radio dialogs whose button ids are list indexes, while the category picker uses a
 * multi-choice adapter. refreshDiscounts branches on Conn.isOnline and either starts
 * SuppliersDownload at once or first shows a network dialog. Download progress is reported only
 * through the Conn send calls.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.SuppliersDownload;
import hu.jalmetra.EContentViewer.adapter.MyMultiChoiceAdapter;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountPackDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog3;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.EContentViewer.model.DiscountPack;
import hu.jalmetra.EContentViewer.model.Region;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPageActivity extends Activity {

	public static class SearchType {
		public final static String REGIO = "region";
		public final static String SZABADSZAVAS = "search_title";
		public final static String TELEPULES = "city";
	}

	public static class KedvezmenyTipus {
		public final static String ALAP = "alapkartya";
		public final static String BASIC = "basic";
		public final static String PLUS = "plus";
		public final static String STANDARD = "standard";
		public final static String SZELVENY = "szelvenyfuzet";
	}

	/**
	 * Language code from the "lang" extra of the starting intent, read once in onCreate; it is
	 * null when the extra is absent. openSearchResult passes it to every MyApplicationContext
	 * lookup.
	 */
	private String mLang;
	private EditText search_et;
	private Button telepules_btn;
	private Button regio_btn;
	private Button btnType;
	private Button btnCard;
	private ImageButton search_btn;
	private ImageView ivRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpage);
		mLang = getIntent().getStringExtra("lang");
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		telepules_btn = (Button) findViewById(R.id.search_telepules);
		regio_btn = (Button) findViewById(R.id.search_regio);
		search_et = (EditText) findViewById(R.id.search_et);
		btnType = (Button) findViewById(R.id.search_type);
		btnCard = (Button) findViewById(R.id.search_card);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = search_et.getText().toString();
				// Input shorter than three characters shows a toast and never reaches the
				// database; for example "ab" (length 2) is rejected, while "abc" is searched.
				if (value.length() < 3) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.msg_too_short),
							Toast.LENGTH_SHORT).show();
				} else {
					searchByWord(value);
				}
			}
		});

		telepules_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		regio_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchByRegion();
			}
		});

		btnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchByCategory();
			}
		});

		btnCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchByCardType();
			}
		});

		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshDiscounts();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Matches the word against supplier names through SupplierDAO.selectByName, then opens the ids
	 * with the default categories by passing null.
	 */
	private void searchByWord(String word) {
		List<Integer> resultIds = SupplierDAO.getInstance(this).selectByName(
				word);

		openSearchResult(resultIds, null);
	}

	private void searchByRegion() {

		final List<Region> regions = RegionDAO.getInstance(this).selectAll();
		// Nothing to choose from before the discount data is downloaded.
		if (regions.isEmpty())
			return;

		// The dialog is built only when at least one region exists, so the first radio button that
		// is checked below always exists.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);

		dialog.findViewById(R.id.title_lbl).setVisibility(View.GONE);

		final RadioGroup radio_group = (RadioGroup) dialog
				.findViewById(R.id.radio_group);
		Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		// radio button ids are the indexes into the region list
		for (int i = 0; i < regions.size(); i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(regions.get(i).getName());
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			radio_group.addView(rb);
		}

		((RadioButton) radio_group.getChildAt(0)).setChecked(true);

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId returns the list index that was set as the button id.
				// That index is turned back into the region's own id, and the region id, not the
				// index, filters the suppliers. For example, choosing the third button gives index
				// 2 and then regions.get(2).getId().
				int regionId = regions.get(radio_group.getCheckedRadioButtonId())
						.getId();

				List<Integer> resultIds = SupplierDAO.getInstance(
						SearchPageActivity.this).selectByRegionId(regionId);

				openSearchResult(resultIds, null);

				dialog.dismiss();
			}
		});

		// Sizing is applied after setContentView and before show: the window gets full screen
		// width and a height that fits the list.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Unlike the region and pack pickers, there is no empty check here: the list dialog opens
	 * whatever number of categories is loaded.
	 */
	private void searchByCategory() {

		List<DiscountCategory> categories = DiscountCategoryDAO.getInstance(
				this).selectAll();

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_listview);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(R.string.btn_category);
		title.setVisibility(View.GONE);

		ListView listView = (ListView) dialog.findViewById(R.id.list_view);
		final MyMultiChoiceAdapter adapter = new MyMultiChoiceAdapter(this,
				categories);

		listView.setAdapter(adapter);

		Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter keeps track of the checked rows. Their ids are collected in list
				// order for selectByCategoryIds, and if nothing is checked the query receives an
				// empty list.
				List<DiscountCategory> selectedCategories = adapter
						.getSelectedCategories();

				List<Integer> selectedCategoryIds = new ArrayList<Integer>();
				for (DiscountCategory category : selectedCategories) {
					selectedCategoryIds.add(category.getId());
				}

				List<Integer> resultIds = SupplierDAO.getInstance(
						SearchPageActivity.this).selectByCategoryIds(
						selectedCategoryIds);
				// The chosen ids only filter the supplier query. Because null is passed, the
				// result page receives the language's default category list.
				openSearchResult(resultIds, null);

				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Works like searchByRegion but over discount packs, and returns without a dialog when no pack
	 * is stored.
	 */
	private void searchByCardType() {

		final List<DiscountPack> packs = DiscountPackDAO.getInstance(this)
				.selectAll();
		if (packs.isEmpty())
			return;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);

		((TextView) dialog.findViewById(R.id.title_lbl)).setVisibility(View.GONE);
		
		final RadioGroup radio_group = (RadioGroup) dialog
				.findViewById(R.id.radio_group);
		Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		// radio button ids are the indexes into the pack list
		for (int i = 0; i < packs.size(); i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(packs.get(i).getName());
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			radio_group.addView(rb);
		}
		((RadioButton) radio_group.getChildAt(0)).setChecked(true);

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button id is again a list index. The pack's own id is what selectByCardType
				// receives.
				int packId = packs.get(radio_group.getCheckedRadioButtonId())
						.getId();

				List<Integer> resultIds = SupplierDAO.getInstance(
						SearchPageActivity.this).selectByCardType(packId);
				openSearchResult(resultIds, null);

				dialog.dismiss();

			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}

	/**
	 * resultIds must really be an ArrayList, because it is cast for putIntegerArrayListExtra; any
	 * other List implementation throws ClassCastException. A null selectedCategoryIds is replaced
	 * by MyApplicationContext.getCategories(mLang). Every caller in this class passes null.
	 */
	protected void openSearchResult(List<Integer> resultIds,
			ArrayList<Integer> selectedCategoryIds) {
		Log.d("search_page", "opening search result... " + resultIds);

		// Content id of the supplier list page for the current language. The target activity
		// receives it as ContentID with PageType ptContent.
		int searchPageId = MyApplicationContext.getSupplierListPageId(mLang);
		
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", searchPageId);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putIntegerArrayListExtra("result_ids",
				(ArrayList<Integer>) resultIds);
		intent.putExtra("content_ordering_id",
				MyApplicationContext.getDefaultOrdering(mLang));
		intent.putExtra(
				"selected_category_ids",
				selectedCategoryIds == null ? MyApplicationContext
						.getCategories(mLang) : selectedCategoryIds);

		startActivity(intent);
	}

	/**
	 * Branches on the code returned by Conn.isOnline. With 1 the download starts at once. With 2
	 * it starts at once only if ApplicationContext.isUseMobileData() is true; otherwise
	 * HCNetCheckDialog2 shows msg_mobile_data. With 0, HCNetCheckDialog3 offers network settings
	 * or another try. Any other code does nothing.
	 */
	private void refreshDiscounts() {
		int isOnline = Conn.isOnline();
		if (isOnline == 1) {
			try {
				// Only the constructor call matters here, since the variable is never read. In
				// every branch the dialog pair is created before the title, message and show are
				// sent through Conn.
				@SuppressWarnings("unused")
				EventsDownloadDialog eventsDialog = new EventsDownloadDialog(
						this, new MyDownloadDialog(this));
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));

				Conn.sendTitle(getString(R.string.download));
				Conn.sendShow();

				// Every branch starts the same SuppliersDownload with the same {1, 2} argument.
				// Its onFinish sends Conn.sendClose to end the progress display.
				new SuppliersDownload(this, new int[] {1, 2}) {
					@Override
					public void onFinish() {
						Conn.sendClose();
					}
				}.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isOnline == 2) {
			if (ApplicationContext.isUseMobileData()) {
				try {
					@SuppressWarnings("unused")
					EventsDownloadDialog eventsDialog = new EventsDownloadDialog(
							this, new MyDownloadDialog(this));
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
				// onSettings opens the system Wi-Fi picker, onExit only closes this dialog, and
				// onDownload runs the same download over the current connection anyway.
				HCNetCheckDialog2 d = new HCNetCheckDialog2(this) {
					@Override
					public void onSettings() {
						SearchPageActivity.this.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
					}

					@Override
					public void onExit() {
						this.dismiss();
					}

					@Override
					public void onDownload() {
                        try {
                            new EventsDownloadDialog(SearchPageActivity.this,
                                    new MyDownloadDialog(
                                            SearchPageActivity.this));
                            Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));
                            Conn.sendTitle(SearchPageActivity.this.getString(R.string.download));
                            Conn.sendShow();
							new SuppliersDownload(SearchPageActivity.this, new int[]{1, 2}) {
                                @Override
                                public void onFinish() {
                                    Conn.sendClose();
                                }
                            }.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				d.setDialogMessage(R.string.msg_mobile_data);
				d.show();
			}
		} else if (isOnline == 0) {
			HCNetCheckDialog3 dialog = new HCNetCheckDialog3(this) {
				@Override
				public void onSettings() {
					SearchPageActivity.this.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
				}

				@Override
				public void onAgain() {
					// A retry starts the download straight away without calling Conn.isOnline
					// again.
					try {
						new EventsDownloadDialog(SearchPageActivity.this,
								new MyDownloadDialog(SearchPageActivity.this));
						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));
						Conn.sendTitle(SearchPageActivity.this.getString(R.string.download));
						Conn.sendShow();
						new SuppliersDownload(SearchPageActivity.this, new int[]{1, 2}) {
							@Override
							public void onFinish() {
								Conn.sendClose();
							}
						}.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialog.show();
		}

	}
}
