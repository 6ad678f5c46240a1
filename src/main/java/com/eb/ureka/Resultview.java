/*
 * Array adapter over a list of maps. It inflates layoutResourceId for each new row and fills five
 * text views from the "cname", "fname", "date", "status" and "cround" keys. A ViewHolder kept in
 * each row's tag saves repeating the findViewById lookups when ListView hands back a recycled row.
 */
package com.eb.ureka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of Progress: one result each, with the keys that Progress puts in its maps.
 */
public class Resultview extends ArrayAdapter<HashMap<String, String>> {

	Context context;
	int layoutResourceId;
	/**
	 * The same list passed to super, so the adapter's count and getView read the same data.
	 */
	ArrayList<HashMap<String, String>> results;

	public Resultview(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> results) {
		super(context, layoutResourceId, results);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.results = results;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because ListView adds the returned row to itself.
			convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.lbl_cname = (TextView) convertView.findViewById(R.id.textView1);
			holder.lbl_fname = (TextView) convertView.findViewById(R.id.textView2);
			holder.lbl_date = (TextView) convertView.findViewById(R.id.textView3);
			holder.lbl_status = (TextView) convertView.findViewById(R.id.stext);
			holder.lbl_round = (TextView) convertView.findViewById(R.id.ttext);
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the holder created with it.
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> result = results.get(position);
		// A missing key gives null, which TextView shows as empty text.
		holder.lbl_cname.setText(result.get("cname"));
		holder.lbl_fname.setText(result.get("fname"));
		holder.lbl_date.setText(result.get("date"));
		holder.lbl_status.setText(result.get("status"));
		// A missing "cround" is concatenated as the text "null".
		holder.lbl_round.setText("Current round: " + result.get("cround"));
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView lbl_cname;
		TextView lbl_fname;
		TextView lbl_date;
		TextView lbl_status;
		TextView lbl_round;
	}
}
