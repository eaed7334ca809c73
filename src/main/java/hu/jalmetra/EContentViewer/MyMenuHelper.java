/*
 * Builds an overlay menu for an activity and wires the host screen's title, menu and back buttons
 * according to a menu type. The constructor inflates the menu and its backdrop into the host's
 * base layout, then creates every menu item once, each pairing a title and icon with a runnable
 * that calls back into the host activity. The visible list is rebuilt from those items by
 * setMenuButtons each time openMenu runs, so the items must exist before the menu is first opened.
 * The context is cast to Activity throughout, and several runnables cast it further to specific
 * activity classes. isMenuOpen is the shared open/closed flag that the buttons and swipe handling
 * read and update through openMenu and closeMenu.
 */
package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.HCAboutActivity;
import hu.jalmetra.EContentViewer.Activity.HCSettings;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MyLeafletMapActivity;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.dialog.HCBaseDialog;
import hu.jalmetra.EContentViewer.model.MyListItem;
import hu.jalmetra.HungaryCard.R;

import java.io.File;
import java.util.ArrayList;

public class MyMenuHelper implements View.OnTouchListener {

    private static final String TAG = MyMenuHelper.class.getSimpleName();

    /**
     * Resolved once, when the class is loaded, from the external storage directory at that moment.
     */
    private static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ml_log.d";

    Context context;

    Animation expand;
    Animation collapse;

    /**
     * Minimum travel, in the pixel units MotionEvent reports, along one axis before a gesture
     * counts as a swipe; for example 120 counts, 100 does not, because the test is strictly
     * greater than.
     */
    static final int MIN_DISTANCE = 100;

    /**
     * Coordinates recorded at ACTION_DOWN and ACTION_UP so onTouch can compare the two ends of one
     * gesture.
     */
    private float downX, downY, upX, upY;

    TextView tvCount;
    Button btnMenu;
    LinearLayout menu;
    LinearLayout menuBg;
    /**
     * One of the MenuType constants; it decides which header buttons are shown or hidden and which
     * items setMenuButtons places in the list.
     */
    int menuType;
    boolean isFavouritePage;

    MyListItem favourites;

    /**
     * Built once in createMenuItems; only the items named in setMenuButtons ever reach the visible
     * list.
     */
    MyListItem map;
    MyListItem categories;
    MyListItem mapCategories;
    MyListItem share;
    MyListItem about;
    MyListItem settings;
    MyListItem back;
    MyListItem home;

    MyListItem addFav;
    MyListItem removeFav;

    /**
     * True between openMenu and closeMenu; the menu button and the title image read it to decide
     * whether to close the menu.
     */
    public boolean isMenuOpen;

    /**
     * Must be a ViewGroup, because both overlay layouts are added to it, and it must contain the
     * tv_count, iv_title, btnMenu and btnBack views looked up in initMenu.
     */
    View baseLayout;

    private int messageCount;
    MyListItem exit;
    /**
     * Language code passed to the first-page and list-page lookups and to the settings and about
     * screens.
     */
    String lang;

    public MyMenuHelper(Context context, int menuType, View baseLayout, String lang) {
        this.context = context;
        this.baseLayout = baseLayout;
        this.menuType = menuType;
        this.lang = lang;
        // initMenu has to run first because it creates the views the menu items are later added
        // to; createMenuItems reads the host activity's content to choose the map item.
        initMenu();
        createMenuItems();
    }

    public void initMenu() {
        collapse = AnimationUtils.loadAnimation(context, R.anim.menu_anim_collapse);
        expand = AnimationUtils.loadAnimation(context, R.anim.menu_anim_expand);
        // Both layouts are inflated without a parent, so layout params are set explicitly below to
        // make them fill the base layout in both directions.
        menu = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.menu, null);
        menuBg = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.menu_bg, null);
        menu.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));
        menuBg.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));

        ((ViewGroup) baseLayout).addView(menuBg);
        ((ViewGroup) baseLayout).addView(menu);

        // The backdrop was added before the menu, so the menu is drawn on top of it; both stay
        // hidden until openMenu.
        menuBg.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);

        tvCount = (TextView) baseLayout.findViewById(R.id.tv_count);

        ScrollView menuScrollView = (ScrollView) menu.findViewById(R.id.menuScrollView);
        // Touches on the scroll view go to onTouch, which turns horizontal swipes and short taps
        // into closing the menu.
        menuScrollView.setOnTouchListener(this);
        menuScrollView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Consumes the back key, both press and release, while the scroll view receives
                // key events; every other key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        ImageView ivTitle = (ImageView) baseLayout.findViewById(R.id.iv_title);

        // On every screen except the main page, tapping the title image closes an open menu and
        // then restarts the app at the first page.
        if (menuType != MenuType.ML_MAINPAGE) {
            ivTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isMenuOpen) {
                        closeMenu();
                    }
                    backToFirstPage();
                }
            });
        }

        ImageButton btnMenu = (ImageButton) baseLayout.findViewById(R.id.btnMenu);

        // INVISIBLE hides the button but keeps its space in the header, unlike the GONE used for
        // the back button below.
        if (menuType == MenuType.ML_CONTENTPAGE) {
            btnMenu.setVisibility(View.INVISIBLE);
        } else {
            btnMenu.setVisibility(View.VISIBLE);
        }

        // For ML_BACK the menu button becomes a home button that jumps straight to the first page;
        // for all other types it toggles the menu.
        if (menuType == MenuType.ML_BACK) {
            btnMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home));
            btnMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    backToFirstPage();

                }
            });
        } else {

            btnMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isMenuOpen) {
                        closeMenu();
                    } else {
                        openMenu();
                    }
                }

            });
        }

        // A tap on the menu area that no item handles closes the menu.
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                closeMenu();
            }
        });

        ImageButton btnBack = (ImageButton) baseLayout.findViewById(R.id.btnBack);
        // GONE removes the back button and its space on the main page; elsewhere it finishes the
        // current activity.
        if (menuType == MenuType.ML_MAINPAGE) {
            btnBack.setVisibility(View.GONE);
        } else {

            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        }
    }

    /**
     * Starts the configured content activity on the first page for lang. NEW_TASK with CLEAR_TASK
     * discards the existing task, so the first page becomes the only activity left on the back
     * stack.
     */
    public void backToFirstPage() {
        Intent intent;
        intent = new Intent(context, ApplicationContext.getContentViewActivityClass());
        intent.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("qrcode_navigated", false);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the list before showing it, so every opening reflects the current item titles and
     * counts.
     */
    public void openMenu() {

        setMenuButtons();

        menuBg.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        isMenuOpen = true;

    }

    /**
     * Only hides the views and clears the flag, so calling it while already closed has no further
     * effect.
     */
    public void closeMenu() {
        menu.setVisibility(View.GONE);
        menuBg.setVisibility(View.GONE);
        isMenuOpen = false;

    }

    /**
     * Creates every item up front; setMenuButtons later chooses which of them to show.
     */
    private void createMenuItems() {

        mapCategories = new MyListItem();
        mapCategories.setTitle(context.getResources().getString(R.string.menu_cat));
        mapCategories.setDrawable(R.drawable.icon_category);
        mapCategories.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                if (context instanceof MyLeafletMapActivity) {
                    ((MyLeafletMapActivity) context).categoryHandler();
                }
            }
        });

        settings = new MyListItem();
        settings.setTitle(context.getResources().getString(R.string.menu_settings));
        settings.setDrawable(R.drawable.ic_settings);
        settings.setRunnable(new Runnable() {

            @Override
            public void run() {
                openSettings();

            }
        });

        share = new MyListItem();
        share.setTitle(context.getResources().getString(R.string.menu_share));
        share.setDrawable(R.drawable.menu_item_share);
        share.setRunnable(new Runnable() {

            @Override
            public void run() {
                share();

            }
        });

        about = new MyListItem();
        about.setTitle(context.getResources().getString(R.string.menu_about));
        about.setDrawable(R.drawable.ic_about);
        about.setRunnable(new Runnable() {

            @Override
            public void run() {
                openAbout();

            }
        });

        home = new MyListItem();
        home.setTitle(context.getResources().getString(R.string.menu_home));
        home.setDrawable(R.drawable.ml_ikon_cim);
        home.setRunnable(new Runnable() {

            @Override
            public void run() {

                // A content-view host handles going home itself; any other host just finishes,
                // returning to whatever activity started it.
                if (context instanceof ContentViewActivity) {
                    ((ContentViewActivity) context).backToFirstPage();
                } else {
                    ((Activity) context).finish();
                }
            }
        });

        back = new MyListItem();
        back.setTitle(context.getResources().getString(R.string.menu_back));
        back.setDrawable(R.drawable.menu_item_back);
        back.setRunnable(new Runnable() {

            @Override
            public void run() {

                ((Activity) context).finish();
            }
        });

        map = new MyListItem();
        map.setDrawable(R.drawable.menu_map);
        // The map item is chosen once, here, from the host content's type value: 22 shows the
        // content on the map, 1 opens the content page map handler, and any other type or host
        // leaves the item with only its icon.
        if ((context instanceof ContentViewActivity) && ((ContentViewActivity) context).mContent.getType() == 22) {
            map.setTitle(context.getResources().getString(R.string.menu_map));
            map.setRunnable(new Runnable() {

                @Override
                public void run() {
                    closeMenu();
                    ((MyContentViewActivity) context).showOnMapHandler(((MyContentViewActivity) context).mContent);
                }
            });
        } else if ((context instanceof ContentViewActivity) && ((ContentViewActivity) context).mContent.getType() == 1) {
            map.setTitle(context.getResources().getString(R.string.menu_map1));
            map.setRunnable(new Runnable() {
                @Override
                public void run() {
                    showMapDialog();
                }
            });
        }

        categories = new MyListItem();
        categories.setTitle(context.getResources().getString(R.string.menu_cat));
        categories.setDrawable(R.drawable.icon_category);
        categories.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                ((MyContentViewActivity) context).categoryHandler();
            }
        });

        favourites = new MyListItem();
        favourites.setTitle(context.getResources().getString(R.string.menu_fav));
        favourites.setDrawable(R.drawable.menu_item_fav);
        favourites.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                openFavouritePage();
            }
        });

        addFav = new MyListItem();
        addFav.setTitle(context.getResources().getString(R.string.menu_add_fav));
        addFav.setDrawable(R.drawable.menu_item_fav_add);
        addFav.setRunnable(new Runnable() {

            @Override
            public void run() {
                addFavourite();
            }
        });

        removeFav = new MyListItem();
        removeFav.setTitle(context.getResources().getString(R.string.menu_remove_fav));
        removeFav.setDrawable(R.drawable.menu_item_fav_remove);
        removeFav.setRunnable(new Runnable() {

            @Override
            public void run() {
                removeFavourite();

            }
        });

        exit = new MyListItem();
        exit.setTitle(context.getString(R.string.menu_exit));
        exit.setDrawable(R.drawable.ic_exit);
        exit.setRunnable(new Runnable() {

            @Override
            public void run() {
                ((MyContentViewActivity) context).confirmExitHandler();
            }
        });
    }

    /**
     * Example: ML_MAINPAGE yields settings, about and exit in that order; ML_CONTENTPAGE, ML_BACK
     * and any unlisted value leave the list empty.
     */
    public void setMenuButtons() {

        LinearLayout menuLayout = (LinearLayout) menu.findViewById(R.id.menuLayout);
        // Clearing first keeps repeated openings from stacking duplicate rows.
        menuLayout.removeAllViews();

        switch (menuType) {
            case MenuType.ML_DYNAMICLIST:
                addMenuItem(menuLayout, map);
                break;

            case MenuType.ML_CONTENTPAGE:
                break;

            case MenuType.ML_MAINPAGE:
                addMenuItem(menuLayout, settings);
                addMenuItem(menuLayout, about);
                addMenuItem(menuLayout, exit);
                break;

            case MenuType.ML_MAP:
                addMenuItem(menuLayout, mapCategories);
                break;

            default:
                break;
        }

    }

    /**
     * Inflates one row per item, filling in its title, count badge, icon and click action.
     */
    private void addMenuItem(ViewGroup vg, final MyListItem item) {

        RelativeLayout menuItem = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(
                R.layout.menu_item, null);

        TextView tvTitle = (TextView) menuItem.findViewById(R.id.tv_title);

        tvTitle.setText(item.getTitle());
        tvTitle.setTypeface(TypeFaceHandler.getUbuntuRegular(context));

        TextView tvCount = (TextView) menuItem.findViewById(R.id.tv_count);
        // The badge appears only for positive counts; a count of 3 shows "3", while 0 hides the
        // badge entirely.
        if (item.getCount() > 0) {
            tvCount.setVisibility(View.VISIBLE);
            // Concatenating with an empty string passes text, since TextView.setText with an int
            // argument would be read as a string resource id.
            tvCount.setText(item.getCount() + "");
        } else {
            tvCount.setVisibility(View.GONE);
        }

        menuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Whether the menu closes afterwards depends on the item's runnable; most call
                // closeMenu, but home, back and exit do not.
                item.getRunnable().run();

            }
        });

        ImageView ivIcon = (ImageView) menuItem.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(item.getDrawable());

        vg.addView(menuItem);
    }

    /**
     * The stored favourites are updated first, then the menu closes, a toast confirms, and the
     * page script is told to update its display.
     */
    protected void removeFavourite() {
        MyPreferences.removeFavouritePage(context, ((ContentViewActivity) context).mProviderId);
        closeMenu();
        Toast.makeText(context, context.getResources().getString(R.string.msg_fav_removed), Toast.LENGTH_SHORT).show();
        ((MyContentViewActivity) context).javaScriptContentPageRemoveFav();
    }

    /**
     * Same order as removeFavourite: update the stored favourites, close the menu, show a toast,
     * then notify the page script.
     */
    protected void addFavourite() {
        MyPreferences.addFavouritePage(context, ((ContentViewActivity) context).mProviderId);
        closeMenu();
        Toast.makeText(context, context.getResources().getString(R.string.msg_fav_added), Toast.LENGTH_SHORT).show();
        ((MyContentViewActivity) context).javaScriptContentPageAddFav();
    }

    /**
     * Opens the supplier list page filtered to the saved favourite ids, or shows a notice when
     * there are none.
     */
    private void openFavouritePage() {

        ArrayList<Integer> ids = MyPreferences.getFavouritePages(context);

        if ((ids == null) || ids.isEmpty()) {

            // A one-button dialog whose OK dismisses it; the negative handler does nothing.
            HCBaseDialog dialog = new HCBaseDialog(context, null, context.getResources().getString(R.string.btn_ok),
                    null) {

                @Override
                public void onSend() {
                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            };

            dialog.setQuestion(context.getResources().getString(R.string.msg_no_favs));
            dialog.show();
            // Returning here means no activity is started when the favourites list is null or
            // empty.
            return;
        }

        Intent intent = new Intent(context, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getSupplierListPageId(lang));
        intent.putExtra("PageType", Enums.PageType.ptFavourite);
        // The ids travel with the favourite page type so the list page can show just those
        // entries.
        intent.putIntegerArrayListExtra("result_ids", ids);
        context.startActivity(intent);
    }

    protected void showMapDialog() {
        closeMenu();
        ((MyContentViewActivity) context).contentPageMapHandler();
    }

    protected void share() {

        closeMenu();
        ((MyContentViewActivity) context).shareIt();

    }

    /**
     * Started for a result with REQUEST_SETTINGS, so the host's onActivityResult receives the
     * outcome of the settings screen.
     */
    private void openSettings() {
        closeMenu();
        Intent intent = new Intent(context, HCSettings.class);
        intent.putExtra("lang", lang);
        ((Activity) context).startActivityForResult(intent, ContentViewActivity.REQUEST_SETTINGS);

    }

    private void openAbout() {
        closeMenu();
        Intent intent = new Intent(context, HCAboutActivity.class);
        intent.putExtra("lang", lang);
        ((Activity) context).startActivity(intent);

    }

    /**
     * Opens the page whose id is stored under the help_list_page project parameter; it does
     * nothing when the parameter is missing or empty.
     */
    private void help() {

        ProjectParamDAO paramDao = ProjectParamDAO.getInstance(context);
        ProjectParam pp = paramDao.selectByKey("help_list_page");
        if (pp != null) {
            String helpListPage = pp.getValue();

            if (!Toolkit.isNullOrEmpty(helpListPage)) {
                Intent intent = new Intent(context, MyContentViewActivity.class);
                // parseInt throws NumberFormatException if the stored value is not a plain
                // integer.
                int helpListPageId = Integer.parseInt(helpListPage);
                intent.putExtra("ContentID", helpListPageId);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Values compared against menuType in initMenu and setMenuButtons.
     */
    public static final class MenuType {
        public static final int ML_DYNAMICLIST = 1;
        public static final int ML_CONTENTPAGE = 2;
        public static final int ML_MAINPAGE = 3;

        public static final int ML_MAP = 5;

        public static final int ML_BACK = 6;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The down event is consumed so the view keeps receiving the rest of the gesture; any
        // other action, such as a move, returns false.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return true;
            }

            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Positive deltaX means the finger moved left. Example: down at x=300 and up at
                // x=150 gives 150, more than 100, so it counts as a right-to-left swipe; down at
                // 100 and up at 250 gives -150, a left-to-right swipe that closes the menu.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                } else {
                    // A horizontal movement of 100 or less, including a plain tap, closes the menu
                    // before the vertical check runs.
                    Log.i("menu", "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least "
                            + MIN_DISTANCE);
                    closeMenu();
                }

                // swipe vertical?
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        // Vertical swipes are only consumed, with no action taken; a detected
                        // horizontal swipe has already returned, so this check runs only after
                        // short horizontal movement.
                        return true;
                    }
                    if (deltaY > 0) {
                        return true;
                    }
                } else {
                    Log.i("menu", "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least "
                            + MIN_DISTANCE);
                }

                return false;
            }
        }

        return false;

    }

    /**
     * Only logs, so a right-to-left swipe leaves the menu open.
     */
    public void onRightToLeftSwipe() {
        Log.i("menu", "RightToLeftSwipe!");

    }

    /**
     * A left-to-right swipe closes the menu.
     */
    public void onLeftToRightSwipe() {
        Log.i("menu", "LeftToRightSwipe!");
        closeMenu();
    }

}
