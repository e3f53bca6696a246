/*
 * Shows the results of a bus service search. The service codes go to ArrayAdapter as the list
 * items, and each row's route and operator text come from parallel arrays read at the same
 * position. goingFrom, goingTo and operatorNames must each be at least as long as searchResults.
 */
package com.ralvevan.mybustrip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvevan.mybustrip.R;

public class SearchServicesResultAdapter extends ArrayAdapter<String> {

	private String[] serviceCodes;
	private String[] goingTo;
	private String[] goingFrom;
	private String[] operatorNames;

	public SearchServicesResultAdapter(Context context, int resource, int textViewResourceId, String[] searchResults,
			String[] goingFrom, String[] goingTo, String[] operatorNames) {
		super(context, resource, textViewResourceId, searchResults);
		this.serviceCodes = searchResults;
		this.goingTo = goingTo;
		this.goingFrom = goingFrom;
		this.operatorNames = operatorNames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or recycles the row and puts the service code into the
		// textViewResourceId view. This method then fills the two other text views.
		View rowView = super.getView(position, convertView, parent);

		TextView serviceTv = (TextView) rowView.findViewById(R.id.sr_service_from_to_textView);
		TextView operatorTv = (TextView) rowView.findViewById(R.id.sr_operator_name_textView);

		// For example, goingFrom "Airport" and goingTo "Centre" give "From Airport to Centre".
		String servicetText = "From " + goingFrom[position] + " to " + goingTo[position];
		serviceTv.setText(servicetText);
		operatorTv.setText(operatorNames[position]);

		return rowView;
	}

}
