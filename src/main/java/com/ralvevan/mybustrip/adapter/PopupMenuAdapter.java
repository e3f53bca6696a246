/*
 * Builds the rows of a popup menu from two parallel arrays: labels and icon resource IDs, with one
 * row per label. isEnabled disables the Facebook, Twitter and email entries when the matching
 * configuration key has no value. getView applies that state to each row. The account checks cast
 * the context to MainActivity, so the adapter must be created with that activity.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevan.mybustrip.MainActivity;
import com.ralvevan.mybustrip.R;

public class PopupMenuAdapter extends BaseAdapter {

	private Context context;
	private String[] menuItems;
	/**
	 * Indexed by the same position as menuItems, so it needs at least as many entries as there are
	 * labels.
	 */
	private int[] menuIcons;

	public PopupMenuAdapter(Context context, String[] menuItems, int[] menuIcons) {
		this.context = context;
		this.menuItems = menuItems;
		this.menuIcons = menuIcons;
	}

	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public Object getItem(int position) {
		return menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Get context inflater and inflate the new layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and the recycled view v is not reused.
		View rowView = inflater.inflate(R.layout.popup_menu_row_layout, null);
		ImageView iconIv = (ImageView) rowView.findViewById(R.id.popup_menu_icon_iv);
		TextView textTv = (TextView) rowView.findViewById(R.id.popup_menu_text_tv);
		// The icon is set as the view's background, not as its image source.
		iconIv.setBackgroundResource(menuIcons[position]);
		textTv.setText(menuItems[position]);
		// Enable or disable view
		boolean isEnabled = isEnabled(position);
		// The enabled state is set on the row and on both children so that the text and the icon
		// each draw in their disabled look.
		rowView.setEnabled(isEnabled);
		textTv.setEnabled(isEnabled);
		iconIv.setEnabled(isEnabled);
		return rowView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Labels are compared with localized string resources, so a match depends on the current
		// locale's text. A label that matches none of the three falls through to the base class,
		// which reports it as enabled.
		if (menuItems[position].equals(getString(R.string.facebook)) && !hasFBAccount()) {
			return false;
		}
		if (menuItems[position].equals(getString(R.string.twitter)) && !hasTWAccount()) {
			return false;
		}
		if (menuItems[position].equals(getString(R.string.email)) && !hasEmailAccount()) {
			return false;
		}
		return super.isEnabled(position);
	}

	private String getString(int menuItemID) {
		return context.getResources().getString(menuItemID);
	}

	private boolean hasFBAccount() {
		// Any non-null stored value counts as a configured account. A null result disables the
		// entry.
		return ((MainActivity) context).getConfMan().getString("facebookPageName", null) != null;
	}

	private boolean hasTWAccount() {
		return ((MainActivity) context).getConfMan().getString("twitterName", null) != null;
	}

	private boolean hasEmailAccount() {
		return ((MainActivity) context).getConfMan().getString("emailAddress", null) != null;
	}

}
