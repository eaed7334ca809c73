/*
 * Adapter that shows discount categories as checkboxes and keeps its own list of the selected
 * category objects. Selection is kept across setCategories and is matched with contains and remove
 * on the objects themselves. Each row is inflated fresh, with a click listener that adds or
 * removes that row's category.
 */
package hu.jalmetra.EContentViewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import hu.jalmetra.EContentViewer.model.DiscountCategory;
import hu.jalmetra.HungaryCard.R;

import java.util.ArrayList;
import java.util.List;

public class MyMultiChoiceAdapter extends BaseAdapter {
	private List<DiscountCategory> categories;
	private LayoutInflater inflater;
	private List<DiscountCategory> selectedCategories;

	public MyMultiChoiceAdapter(Context context,
			List<DiscountCategory> categories) {
		super();
		this.categories = categories;
		inflater = LayoutInflater.from(context);
		selectedCategories = new ArrayList<DiscountCategory>();
	}

	public void setCategories(List<DiscountCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public List<DiscountCategory> getSelectedCategories() {
		return this.selectedCategories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public DiscountCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.multi_choice_item, null);
		final CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
		cb.setText(categories.get(position).getName());
		cb.setChecked(selectedCategories.contains(categories.get(position)));

		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click has already toggled the box, so isChecked holds the new state.
				if (cb.isChecked())
					selectedCategories.add(categories.get(position));
				else
					selectedCategories.remove(categories.get(position));
			}
		});
		return v;
	}

}
