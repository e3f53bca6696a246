/*
 * Lists stop search results using ArrayAdapter, which shows the stop names. Each row also gets a
 * distance and a stop reference. The reference is shown only on rows flagged by
 * Utils.getDuplicateIndexes, which runs once over the names when the adapter is created.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.utils.Utils;

public class SearchStopsResultAdapter extends ArrayAdapter<String> {

	private String[] distance;
	private boolean[] duplicateStops;
	private String[] stopRefs;

	public SearchStopsResultAdapter(Context context, int resource, int textViewResourceId, String[] searchResults,
			String[] distance, String[] stopRefs) {
		super(context, resource, textViewResourceId, searchResults);
		this.distance = distance;
		this.stopRefs = stopRefs;
		// Computed once here, so the flags line up with the order of searchResults as it was
		// passed in.
		duplicateStops = Utils.getDuplicateIndexes(searchResults);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = super.getView(position, convertView, parent);

		TextView distanceTv = (TextView) rowView.findViewById(R.id.sr_distance_textView);
		TextView ttaTv = (TextView) rowView.findViewById(R.id.sr_stop_ref_textView);

		// set the stopRefs as subTitle
		ttaTv.setText(stopRefs[position]);
		// Visibility is set on every path so that a recycled row does not keep the previous row's
		// state. Null flags hide every reference.
		if (duplicateStops != null) {
			if (duplicateStops[position])
				ttaTv.setVisibility(View.VISIBLE);
			else
				ttaTv.setVisibility(View.GONE);
		} else
			ttaTv.setVisibility(View.GONE);

		// distance must have an entry for each position in searchResults.
		distanceTv.setText(distance[position]);

		return rowView;
	}

}
