package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;

/**
 * The category filter of a list page: one check box per content category. The categories of the
 * given selection start ticked; without a selection every category that is not optional does.
 */
public class MultiChoiceAdapter extends BaseAdapter {
	private ArrayList<ContentCategory> categories;
	private LayoutInflater inflater;
	private boolean[] checked;

	/**
	 * optional[i] belongs to categories.get(i). contentId is the list page the categories belong
	 * to, the one optional was read for.
	 */
	public MultiChoiceAdapter(Context context, ArrayList<ContentCategory> categories, boolean[] optional,
			int contentId, ArrayList<Integer> selected) {
		super();
		this.categories = categories;
		inflater = LayoutInflater.from(context);
		checked = new boolean[categories.size()];
		for (int i = 0; i < categories.size(); i++) {
			if (selected != null) {
				checked[i] = selected.contains(categories.get(i).getId());
			} else {
				checked[i] = !optional[i];
			}
		}
	}

	/**
	 * The ids of the ticked categories, in list order.
	 */
	public ArrayList<Integer> getSelectedCategories() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < categories.size(); i++) {
			if (checked[i])
				ids.add(categories.get(i).getId());
		}
		return ids;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public ContentCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return categories.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.row_multichoice, null);
		final CheckBox cb = (CheckBox) v.findViewById(R.id.cb_multichoice);
		cb.setText(categories.get(position).getName());
		cb.setChecked(checked[position]);

		// A click listener, so setChecked above does not change the selection; by the time onClick
		// runs, isChecked already reflects the toggle.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked[position] = cb.isChecked();
			}
		});
		return v;
	}
}
