/*
 * Adapter that lists discount categories, each with a scaled icon and a checkbox. It shares the
 * caller's list of selected category ids and updates it directly as boxes are toggled.
 * getCheckedCategories hands that same list back. Icons come from a bundled drawable for id 0, and
 * otherwise from a file path looked up by category id.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HCGMapsSettingsAdapter extends BaseAdapter {

	private static final String TAG = "HCGMapsSettingsAdapter"; 

    
    private LayoutInflater mInflater;
    private List<DiscountCategory> categories;
	Hashtable<Integer, Drawable> categoryIcons =new Hashtable<Integer, Drawable>();
	 Hashtable<Integer, String> categoryIconPaths;
    Context context;
    ArrayList<Integer> mSelectedCategories;

    int[] mytags; 
    
    /**
     * The SparseIntArray argument is not stored.
     */
    public HCGMapsSettingsAdapter(Context context, Hashtable<Integer, String> categoryIconPaths, List<DiscountCategory> discountCategories, SparseIntArray hashmap, ArrayList<Integer> selected) {
    	this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categories = discountCategories;
        this.categoryIconPaths = categoryIconPaths;
         this.mSelectedCategories = selected;
    }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return categories.get(position);
    }

    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.tag_item, null);
        }
        final DiscountCategory item = categories.get(position);
        // A fresh holder is built and attached on every call, whether or not the row view is
        // recycled.
        holder = new ViewHolder();
        holder.tagtext = (TextView) v.findViewById(R.id.textView);
        holder.image =  (ImageView) v.findViewById(R.id.imageView);
        holder.checkbox = (CheckBox) v.findViewById(R.id.checkBox);
        holder.listItem = (LinearLayout) v.findViewById(R.id.tag_item_listitem);
        v.setTag(holder);
        
        Drawable catMarker;
        holder.tagtext.setText(item.getName());
        if(item.getId()==0)
        {
        	catMarker = context.getResources().getDrawable(R.drawable.jelolo2);
        }
        else
        {
        	catMarker = BitmapDrawable.createFromPath(categoryIconPaths.get(item.getId()).replace("file://", ""));
        } 
        // The target size is one fourteenth of the device height, treated as dp and converted to
        // pixels in scaleOverlayIcon.
        holder.image.setImageDrawable(scaleOverlayIcon(catMarker, ApplicationContext.getDeviceHeight()/14));
       
        final int finaltagid = item.getId();
   
        // The listener is replaced before setChecked runs below, so on a recycled row the state
        // change fires this item's listener. Its contains checks then turn it into a no-op.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { 
					if(!mSelectedCategories.contains(finaltagid)) 
						mSelectedCategories.add(finaltagid);
				}else{
					
					if(mSelectedCategories.contains(finaltagid))
						mSelectedCategories.remove(mSelectedCategories.indexOf(finaltagid));
				}
			}
		});
        if(mSelectedCategories.contains(item.getId())) holder.checkbox.setChecked(true);
        else holder.checkbox.setChecked(false);

        return v;
    }
    
    private Drawable scaleOverlayIcon(Drawable overlayIcon, int squareSize) {

        Drawable result = overlayIcon;

        try {

            Bitmap scaledBitmap;
            Bitmap overlay = ((BitmapDrawable) overlayIcon).getBitmap();
            int width = overlay.getWidth();
            int height = overlay.getHeight();

            int squareSizeInPx = dpToPx(squareSize);

            float scaleWidth = ((float) squareSizeInPx) / width;
            float scaleHeight = ((float) squareSizeInPx) / height;
            // Keeps the smaller factor so the icon fits inside the square with its aspect ratio
            // intact. For example, a 100×50 bitmap and a 40 px square give factors 0.4 and 0.8, so
            // 0.4 is used, yielding 40×20.
            if (scaleWidth > scaleHeight) {
                scaleWidth = scaleHeight;
            } else {
                scaleHeight = scaleWidth;
            }
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);
            // "RECREATE" THE NEW BITMAP
            scaledBitmap = Bitmap.createBitmap(overlay, 0, 0, width, height, matrix, true);
            scaledBitmap.getWidth();
            scaledBitmap.getHeight();
            result = new BitmapDrawable(scaledBitmap).getCurrent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Multiplies by screen density and rounds; for example, 20 dp at density 2.0 becomes 40
        // px.
        return Math.round((float) dp * density);
    }
   
    
    public ArrayList<Integer> getCheckedCategories(){
    	return mSelectedCategories;
    }

    static class ViewHolder {
        TextView tagtext;
        ImageView image;
        LinearLayout listItem;
        CheckBox checkbox;
        int tagId;
    }
}
