/*
 * Lets the user search suppliers in four ways (by typed name, by checked categories, by a city of
 * the selected card, or by a region) and opens MyContentViewActivity with the matching supplier
 * ids. onCreate runs getViews, getData and init in that order. init wires each button and row to
 * one of the search methods, which ask SupplierDAO for ids and pass them to openSearchResult.
 * selectedCard is shared: getData sets it, the card dialog replaces it, and searchByCity reads it
 * to pick which cities to offer. The refresh button runs refreshDiscounts, which chooses a
 * download path from Conn.isOnline() and rewrites the last-update label when the download
 * finishes.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyApplicationContext;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.SuppliersDownload;
import hu.jalmetra.EContentViewer.adapter.MyMultiChoiceAdapter;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCardDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.DiscountCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.RegionDAO;
import hu.jalmetra.EContentViewer.db.DAO.SupplierDAO;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog2;
import hu.jalmetra.EContentViewer.dialog.HCNetCheckDialog3;
import hu.jalmetra.EContentViewer.dialog.MyDownloadDialog;
import hu.jalmetra.EContentViewer.model.DiscountCard;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.EContentViewer.model.DiscountCity;
import hu.jalmetra.EContentViewer.model.Region;
import hu.jalmetra.HungaryCard.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends Activity {

	private RelativeLayout rlCardType, rlSupplierType,rlCity, rlRegion;
	private ImageButton btBack;
	private Button btSearch, btUpdate;
	/**
	 * Starts as the card matching MyApplicationContext.selectedCardId, or the first card if none
	 * matches, and is replaced whenever the card dialog's OK is pressed.
	 */
	DiscountCard selectedCard;
	/**
	 * Filled once in getData. searchByCard and searchByRegion load fresh local lists with the same
	 * names instead of reading these fields, while searchBySupplierType uses categories exactly as
	 * loaded here.
	 */
	List<DiscountCard> cards;
	List<DiscountCity> cities;
	List<DiscountCategory> categories;
	List<Region> regions;
	private TextView tvCardType, tvLastUpdate;
	private EditText etSearch;
	
	/**
	 * Taken from the launching intent's "lang" extra and null when that extra is absent;
	 * openSearchResult uses it to look up the result page id, the default ordering and the
	 * category list.
	 */
	private String mLang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		mLang = getIntent().getStringExtra("lang");
		
		// init reads selectedCard and writes into the views, so getViews and getData must both run
		// before it.
		getViews();
		getData();
		init();
	}

	private void getViews() {
		btBack = (ImageButton) findViewById(R.id.bt_back);
		
		rlCardType = (RelativeLayout) findViewById(R.id.rl_card);
		tvCardType = (TextView) findViewById(R.id.tv_card);
		tvLastUpdate = (TextView) findViewById(R.id.tv_refresh_date);
		btUpdate = (Button) findViewById(R.id.bt_refresh);
		
		etSearch = (EditText) findViewById(R.id.et_name);
		btSearch = (Button) findViewById(R.id.bt_search);
		rlSupplierType = (RelativeLayout) findViewById(R.id.rl_supplier_type);
		rlCity = (RelativeLayout) findViewById(R.id.rl_city);
		rlRegion = (RelativeLayout) findViewById(R.id.rl_region);
	}

	/**
	 * Needs at least one card, because cards.get(0) throws on an empty list. With card ids [3, 5]
	 * and selectedCardId 5 the second card is chosen; with selectedCardId 7 no card matches and
	 * the first card (id 3) stays selected.
	 */
	private void getData() {
		cards = DiscountCardDAO.getInstance(this).selectAll();
		categories = DiscountCategoryDAO.getInstance(this).selectAll();
		regions = RegionDAO.getInstance(this).selectAll();
		
		selectedCard = cards.get(0);
		for (DiscountCard card : cards) {
			if (card.getId() == MyApplicationContext.selectedCardId) {
				selectedCard = card;
				break;
			}
		}
		cities = DiscountCityDAO.getInstance(this).selectAllByCard(selectedCard.getId());
		// Drops the "-" placeholder entry, as searchByCity does when it reloads the list.
		if (!cities.isEmpty() && cities.get(0).getName().equals("-"))
			cities.remove(0);
	}

	private void init() {
		// Saves the current time first and then reads it back, so the label shows when this screen
		// was opened, formatted as yyyy-MM-dd HH:mm in the default locale after the last_update
		// string.
		MyPreferences.saveLastUpdate(this, System.currentTimeMillis());
		tvLastUpdate.setText(getString(R.string.last_update)+" "+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences.getLastUpdate(this))));
		
		tvCardType.setText(selectedCard.getName());
		
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rlCardType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchByCard();
			}
		});
		
		btUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				update();
			}
		});
		
		btSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
		rlSupplierType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBySupplierType();
			}
		});
		rlCity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchByCity();
			}
		});
		rlRegion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchByRegion();
			}
		});
	}
	
	/**
	 * Preselects the button of the card matching the global card id, or index 0 if none matches.
	 * Each radio button's id is its list index, so the checked id can be used directly as an index
	 * into cards.
	 */
	private void searchByCard() {
		final List<DiscountCard> cards = DiscountCardDAO.getInstance(this).selectAll();
		int selected = 0;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getId() == MyApplicationContext.selectedCardId) {
				selected = i;
				break;
			}
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hc_dialog_singlechoice);

		dialog.findViewById(R.id.title_lbl).setVisibility(View.GONE);
		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		final Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);
		RadioButton rb;
		// radio button ids are the list indices
		for (int i = 0; i < cards.size(); i++) {
			rb = new RadioButton(SearchActivity.this);
			rb.setText(cards.get(i).getName());
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			radio_group.addView(rb);
		}
		((RadioButton) radio_group.getChildAt(selected)).setChecked(true);

		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preselection keeps one button checked and radio buttons cannot be unchecked
				// by tapping, so the checked id is never -1 here.
				int cardId = cards.get(radio_group.getCheckedRadioButtonId()).getId();
				// Updates the global card id, the card whose cities the city search offers, and
				// the label.
				MyApplicationContext.selectedCardId = cardId;
				selectedCard = cards.get(radio_group.getCheckedRadioButtonId());
				tvCardType.setText(cards.get(radio_group.getCheckedRadioButtonId()).getName());
				
				SupplierDAO.getInstance(SearchActivity.this).selectByCard(cardId);
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	private void update() {
		refreshDiscounts();
	}
	
	/**
	 * Sends the field's text to selectByName exactly as typed, with no trimming.
	 */
	private void search() {
		String text = etSearch.getText().toString();
		List<Integer> resultIds = SupplierDAO.getInstance(this).selectByName(text);
		openSearchResult(resultIds, null);
	}
	
	private void searchBySupplierType() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hc_dialog_listview);
		
		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(R.string.btn_category);
		title.setVisibility(View.GONE);
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);
		// The adapter holds the check state for the categories list loaded in getData, and the OK
		// handler reads the checked items back from it.
		MyMultiChoiceAdapter adapter = new MyMultiChoiceAdapter(SearchActivity.this, categories);
		listView.setAdapter(adapter);
		
		Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);
		ok_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns the checked categories into their ids. If nothing is checked, an empty id
				// list is passed to selectByCategoryIds.
				List<DiscountCategory> selectedCategories = adapter.getSelectedCategories();
				List<Integer> selectedCategoryIds = new ArrayList<>();
				for (DiscountCategory category : selectedCategories) {
					selectedCategoryIds.add(category.getId());
				}
				
				List<Integer> resultIds = SupplierDAO.getInstance(SearchActivity.this).selectByCategoryIds(selectedCategoryIds);
				openSearchResult(resultIds, null);
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Reloads the cities on every call, so a card chosen in the card dialog takes effect. For
	 * example, if the card's list comes back as ["-", "A", "B"], only A and B are offered; if it
	 * is just ["-"], nothing remains and no dialog opens.
	 */
	private void searchByCity() {
		cities = DiscountCityDAO.getInstance(this).selectAllByCard(selectedCard.getId());
		// drop the "-" placeholder entry
		if (!cities.isEmpty() && cities.get(0).getName().equals("-"))
			cities.remove(0);
		// The card has no cities: nothing to choose from.
		if (cities.isEmpty())
			return;

		// The first city is always preselected, whatever was chosen the last time this dialog was
		// open.
		int selected = 0;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hc_dialog_singlechoice);

		dialog.findViewById(R.id.title_lbl).setVisibility(View.GONE);
		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		final Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);
		RadioButton rb;
		for (int i = 0; i < cities.size(); i++) {
			rb = new RadioButton(this);
			rb.setText(cities.get(i).getName());
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			radio_group.addView(rb);
		}
		((RadioButton) radio_group.getChildAt(selected)).setChecked(true);

		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Suppliers are matched by the chosen city's name, not by its id.
				String cityName = cities.get(radio_group.getCheckedRadioButtonId()).getName();
				List<Integer> resultIds = SupplierDAO.getInstance(SearchActivity.this).selectByCityName(cityName);
				openSearchResult(resultIds, null);
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	private void searchByRegion() {
		// Loads regions again from the database into a local list that hides the field; if the
		// list is empty the method returns without opening a dialog.
		final List<Region> regions = RegionDAO.getInstance(this).selectAll();
		if (regions.isEmpty())
			return;
		int selected = 0;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.hc_dialog_singlechoice);

		dialog.findViewById(R.id.title_lbl).setVisibility(View.GONE);
		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		final Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);
		RadioButton rb;
		for (int i = 0; i < regions.size(); i++) {
			rb = new RadioButton(this);
			rb.setText(regions.get(i).getName());
			rb.setTextColor(Color.BLACK);
			rb.setId(i);
			radio_group.addView(rb);
		}
		((RadioButton) radio_group.getChildAt(selected)).setChecked(true);

		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked id is the index into the local regions list, and the region id found
				// there is what selectByRegionId receives.
				int regionId = regions.get(radio_group.getCheckedRadioButtonId()).getId();
				List<Integer> resultIds = SupplierDAO.getInstance(SearchActivity.this).selectByRegionId(regionId);
				openSearchResult(resultIds, null);
				dialog.dismiss();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * resultIds is cast to ArrayList for the intent extra, so callers must pass an ArrayList or
	 * the cast throws ClassCastException. The result page comes from
	 * MyApplicationContext.getSupplierListPageId for mLang and is opened as content with the ids
	 * under "result_ids".
	 */
	protected void openSearchResult(List<Integer> resultIds, ArrayList<Integer> selectedCategoryIds) {
		Log.d("search_page", "opening search result... "+resultIds);
		int searchPageId = MyApplicationContext.getSupplierListPageId(mLang);
		Intent intent = new Intent(this, MyContentViewActivity.class);
		intent.putExtra("ContentID", searchPageId);
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putIntegerArrayListExtra("result_ids", (ArrayList<Integer>) resultIds);
		
		intent.putExtra("content_ordering_id", MyApplicationContext.getDefaultOrdering(mLang));
		// Every caller in this class passes null, so the language's full category list from
		// MyApplicationContext is sent.
		intent.putExtra("selected_category_ids", selectedCategoryIds == null ? MyApplicationContext.getCategories(mLang) : selectedCategoryIds);
		
		startActivity(intent);

	}
	
	/**
	 * Branches on the code returned by Conn.isOnline(). On 1 it downloads at once. On 2 it
	 * downloads only if ApplicationContext.isUseMobileData() is true and otherwise asks first with
	 * HCNetCheckDialog2. On 0 it shows HCNetCheckDialog3. Any other code does nothing.
	 */
	private void refreshDiscounts() {
		int conn = Conn.isOnline();
		if (conn == 1) {
			try {
				// Every download path takes the same steps: build the download dialog, send the
				// message and title through Conn, call sendShow, then start SuppliersDownload,
				// whose onFinish saves the time, calls sendClose and rewrites the label.
				new EventsDownloadDialog(this, new MyDownloadDialog(this));
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));

				Conn.sendTitle(getString(R.string.download));
				Conn.sendShow();
				SuppliersDownload discountDownload = new SuppliersDownload(this, new int[]{
						1,
						2,
						}
				) {
					@Override
					public void onFinish() {
						// The time is saved before the label is formatted, so the label shows when
						// the download finished, not when it started.
						MyPreferences.saveLastUpdate(SearchActivity.this, System.currentTimeMillis());
						Conn.sendClose();
						tvLastUpdate.setText(getString(R.string.last_update)+" "+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences.getLastUpdate(SearchActivity.this))));
					}
				};
				discountDownload.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (conn == 2) {
			if (ApplicationContext.isUseMobileData()) {
				try {
					new EventsDownloadDialog(this, new MyDownloadDialog(this));
					Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));

					Conn.sendTitle(getString(R.string.download));
					Conn.sendShow();
					SuppliersDownload discountDownload = new SuppliersDownload(this, new int[]{
							1,
							2,
							}
					) {
						@Override
						public void onFinish() {
							MyPreferences.saveLastUpdate(SearchActivity.this, System.currentTimeMillis());
							Conn.sendClose();
							tvLastUpdate.setText(getString(R.string.last_update)+" "+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences.getLastUpdate(SearchActivity.this))));
						}
					};
					discountDownload.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Shown with the msg_mobile_data message. onSettings opens the system Wi-Fi
				// picker, onExit only dismisses, and onDownload runs the same download as the
				// other branches.
				HCNetCheckDialog2 d = new HCNetCheckDialog2(this) {
					@Override
					public void onSettings() {
						startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
					}

					@Override
					public void onExit() {
						dismiss();
					}

					@Override
					public void onDownload() {

						try {
							new EventsDownloadDialog(SearchActivity.this, new MyDownloadDialog(SearchActivity.this));
							Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));

							Conn.sendTitle(getString(R.string.download));
							Conn.sendShow();

							SuppliersDownload discountDownload = new SuppliersDownload(SearchActivity.this, new int[]{
									1,
									2,
									}
							) {
								@Override
								public void onFinish() {
									MyPreferences.saveLastUpdate(SearchActivity.this, System.currentTimeMillis());
									Conn.sendClose();
									tvLastUpdate.setText(getString(R.string.last_update)+" "+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences.getLastUpdate(SearchActivity.this))));
								}
							};
							discountDownload.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				d.setDialogMessage(R.string.msg_mobile_data);
				d.show();
			}
		} else if (conn == 0) {
			// onAgain starts the download directly without calling Conn.isOnline() again, and
			// onSettings opens the Wi-Fi picker.
			new HCNetCheckDialog3(this) {
				@Override
				public void onSettings() {
					startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
				}

				@Override
				public void onAgain() {
					try {
						new EventsDownloadDialog(SearchActivity.this, new MyDownloadDialog(SearchActivity.this));
						Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_discounts));

						Conn.sendTitle(getString(R.string.download));
						Conn.sendShow();

						SuppliersDownload discountDownload = new SuppliersDownload(SearchActivity.this, new int[]{
								1,
								2,
								}
						) {
							@Override
							public void onFinish() {
								MyPreferences.saveLastUpdate(SearchActivity.this, System.currentTimeMillis());
								Conn.sendClose();
								tvLastUpdate.setText(getString(R.string.last_update)+" "+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(MyPreferences.getLastUpdate(SearchActivity.this))));
							}
						};
						discountDownload.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.show();
		}
	}
}
