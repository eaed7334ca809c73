/*
 * Builds the About screen by inflating the about content into the shared header layout, attaching
 * a back-style menu, and filling in the version and build-year labels in Roboto Light.
 * setContentView must run before any findViewById call, because every label and layout looked up
 * here comes from the header or the inflated content.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyMenuHelper;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.BuildDate;
import hu.jalmetra.HungaryCard.R;

public class HCAboutActivity extends Activity {

	TypeFaceHandler tfh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lang = getIntent().getStringExtra("lang");
		tfh = new TypeFaceHandler(this);
		
		ApplicationContext.updateLanguage();
		ApplicationContext.getInstance().setActiveActivity(this);
		
		setContentView(R.layout.header);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
		
		ViewGroup content = (ViewGroup)this.getLayoutInflater().inflate(R.layout.activity_about, null);
		layout.addView(content);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
		// The helper is built with the language taken from the intent and the base layout from the
		// header; the instance is not kept.
		new MyMenuHelper(this, MyMenuHelper.MenuType.ML_BACK, baseLayout, lang);
		
		TextView tvDeveloped = (TextView)findViewById(R.id.textView4); 
		tvDeveloped.setTypeface(tfh.getRobotoLight());
		TextView tvRights = (TextView)findViewById(R.id.textView1); 
		tvRights.setTypeface(tfh.getRobotoLight());
		// getPackageInfo throws NameNotFoundException, and when it does both the version and the
		// year labels are left with their layout text.
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    String version = pInfo.versionName;
			TextView lblVer = (TextView)findViewById(R.id.lblVersion);
			// Joins the localized label, a colon and versionName; versionName "1.4" shows as
			// "<label>: 1.4".
			lblVer.setText(getString(R.string.lbl_app_version)+": "+version);
			lblVer.setTypeface(tfh.getRobotoLight());
			TextView lblYear = (TextView)findViewById(R.id.about_year);
			// The "yyyy." pattern prints only the four-digit year of the build date, followed by a
			// dot.
			lblYear.setText(DateFormat.format("yyyy.", BuildDate.get(getApplicationContext())));
			lblYear.setTypeface(tfh.getRobotoLight());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
