/*
 * Binds a list of Shallt entries to rows that show each entry's name and a "View" or "Download"
 * label. The label depends on whether a file named id-name.pdf exists in the external-storage
 * "hallticket" folder. Tapping a row checks for the file again: if it exists, message opens it
 * through the shared path field with an app that handles PDFs; if not, Hallticket is started with
 * the entry's number. filter narrows the shown list by name and refills it from a copy taken in
 * the constructor.
 */
package com.eb.ureka;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	/**
	 * This is the list that getCount, getItem and getView read, and filter changes it in place.
	 */
	private List<Shallt> htlist = null;
	/**
	 * A separate copy made in the constructor, so filter can restore every entry after htlist has
	 * been cleared.
	 */
	private ArrayList<Shallt> arraylist;
	String id;
	String hallticketFolder = Environment.getExternalStorageDirectory() + "/hallticket";
	/**
	 * getView's click listener sets this just before calling message, which reads it.
	 */
	Uri path;

	public ListViewAdapter(Context context, List<Shallt> htlist) {
		mContext = context;
		this.htlist = htlist;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<Shallt>();
		this.arraylist.addAll(htlist);
		
		
		// The id is read once here, so every file name built by this adapter uses the value from
		// construction time.
		id = Samplelhallticket.getid();
	}

	public class ViewHolder {
		TextView jname;
		TextView status;
	}

	@Override
	public int getCount() {
		return htlist.size();
	}

	@Override
	public Shallt getItem(int position) {
		return htlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row reuses the holder stored in its tag instead of searching for the views
		// again; a new row is inflated and tagged here.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.ht_cus, null);
			holder.jname = (TextView) view.findViewById(R.id.fname);
			holder.status = (TextView) view.findViewById(R.id.stat);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		
		// For example, with id "S1" and entry name "Math", this builds "S1-Math.pdf" inside
		// hallticketFolder.
		String pdfName = id + "-" + htlist.get(position).getjname().toString() + ".pdf";

		File pdfFile = new File(hallticketFolder, pdfName);

		if (pdfFile.exists()) {

			holder.status.setText("View");
			holder.status.setTextColor(Color.parseColor("#2196F3"));

		} else {
			holder.status.setText("Download");
			holder.status.setTextColor(Color.parseColor("#4CAF50"));

		}
		
		holder.jname.setText(htlist.get(position).getjname());
		
		// The listener is attached again on each bind and captures this position. It checks for
		// the file again at click time, because the file may have been saved after the label was
		// set.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 
				Log.e("after", "enter");
					
				String pdfName = id + "-" + htlist.get(position).getjname().toString() + ".pdf";

				File pdfFile = new File(hallticketFolder, pdfName);

				if (pdfFile.exists()) {

					path = Uri.fromFile(pdfFile);

					message();

				} else {

					Intent intent = new Intent(mContext, Hallticket.class);
					// When there is no local file, the entry's jnumber is passed as "flagid",
					// which is the same extra Lhallticket passes to Hallticket.
					intent.putExtra("flagid", htlist.get(position).getjnumber());
					mContext.startActivity(intent);
				}

			}
		});
		return view;
	}

	/**
	 * Opens path with an ACTION_VIEW intent of type application/pdf. If no installed app can
	 * handle it, an alert is shown instead.
	 */
	protected void message() {

		try {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			mContext.startActivity(intent);

		} catch (ActivityNotFoundException e) {

			Log.e("Errorafter", e.getMessage());

			AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
			builder1.setTitle("Message");
			builder1.setMessage("PDF Reader application is not installed in your device");
			builder1.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			// The "OK" button's listener does nothing, so the user simply stays on the list.
			AlertDialog alert11 = builder1.create();
			alert11.show();

		}

	}

	/**
	 * Matching uses the default locale and is case-insensitive, on any part of the name. For
	 * example, "MA" matches "Math" and "Grammar". An empty string restores the full copy.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		// Because htlist is the same list the caller passed in, clearing and refilling it also
		// changes the caller's list.
		htlist.clear();
		if (charText.length() == 0) {
			htlist.addAll(arraylist);
		} else {
			for (Shallt wp : arraylist) {
				if (wp.getjname().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					htlist.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

}
