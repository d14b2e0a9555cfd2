package com.pa.calllog.tracker.components;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.beans.NavItemBean;

import java.util.List;

/**
 * Adapter class to show navigation menu items. Draws the items for the
 * navigation menu and highlights the selected item
 */
public class NavigationAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<NavItemBean> mNavItemsList;
	private int mLastSelection = 100;

	public NavigationAdapter(List<NavItemBean> navItems, LayoutInflater inflater) {
		mLayoutInflater = inflater;
		this.mNavItemsList = navItems;
	}

	@Override
	public int getCount() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mLayoutInflater.getContext());
		return pref.getBoolean("pref_hide_icon", false) ? mNavItemsList.size() - 1 : mNavItemsList.size();
	}

	@Override
	public NavItemBean getItem(int position) {
		return mNavItemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelected(int selection) {
		mLastSelection = selection;
		for (NavItemBean bean : mNavItemsList) {
			bean.isSelected = false;
		}

		mNavItemsList.get(selection).isSelected = true;
		notifyDataSetChanged();
	}

	public int getLastSelection() {
		return mLastSelection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.nav_list_item, parent, false);
		}

		NavItemBean navBean = mNavItemsList.get(position);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtNavItemName);

		txtTitle.setText(navBean.title);

		if (navBean.isSelected) {
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
			txtTitle.setTextColor(Color.WHITE);
		}
		else {
			txtTitle.setTextColor(Color.parseColor("#555b61"));
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return convertView;
	}
}
