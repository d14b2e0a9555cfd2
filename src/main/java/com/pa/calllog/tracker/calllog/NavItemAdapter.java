/*
 * Supplies the rows of a navigation list from a list of icon items, and styles the selected item
 * differently from the rest. setSelectedPosition changes the selected flag on the caller's item
 * objects and then refreshes the list, and getView reads that flag when it draws each row.
 */
package com.pa.calllog.tracker.calllog;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.model.IconItem;

import java.util.List;

/**
 * Adapter class to show navigation menu items. Draws the items for the
 * navigation menu and highlights the selected item
 */
public class NavItemAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<IconItem> mNavItemsList;
	/**
	 * Until setSelectedPosition is first called, getSelectedPosition returns this starting value.
	 */
	private int mLastSelection = 100;

	public NavItemAdapter(List<IconItem> navItems, LayoutInflater inflater) {
		mLayoutInflater = inflater;
		this.mNavItemsList = navItems;
	}

	@Override
	public int getCount() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mLayoutInflater.getContext());
		// The preference is read on every call. When it is set, the last item is not counted: 5
		// items give 4 rows.
		return pref.getBoolean("pref_hide_icon", false) ? mNavItemsList.size() - 1 : mNavItemsList.size();
	}

	@Override
	public IconItem getItem(int position) {
		return mNavItemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int selection) {
		mLastSelection = selection;
		for (IconItem bean : mNavItemsList) {
			bean.selected = false;
		}

		// Clearing every flag first leaves only one item selected. The selection must be a valid
		// index, or get throws.
		mNavItemsList.get(selection).selected = true;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return mLastSelection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.nav_list_item, parent, false);
		}

		IconItem navBean = mNavItemsList.get(position);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtNavItemName);

		txtTitle.setText(navBean.label);

		if (navBean.selected) {
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(navBean.icon, null, txtTitle.getContext().getDrawable(R.drawable.right_arrow), null);
			txtTitle.setTextColor(Color.WHITE);
			txtTitle.setBackgroundResource(R.color.primary);
		}
		else {
			// Rows are reused, so each style must be reset here, or a row that was selected would
			// keep its colours.
			txtTitle.setTextColor(Color.parseColor("#555b61"));
			txtTitle.setBackgroundResource(0);
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(navBean.icon, null, null, null);
		}

		return convertView;
	}
}
