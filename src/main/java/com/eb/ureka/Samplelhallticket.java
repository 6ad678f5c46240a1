/*
 * Shows the student's published hall tickets in a list that can be searched. onCreate reads the
 * saved email from the "sample" preferences and starts GetHalltickets. That task posts the email
 * to the portal in the background, reads the first element of the "message" array, and fills
 * htlist and the static studentId. onPostExecute then does one of two things: it shows a dialog
 * that finishes the screen when there was no reply or the reply says "nodata", or it binds a
 * ListViewAdapter and connects the search box to its filter. onResume refreshes the adapter so the
 * rows match files saved in the meantime.
 */
package com.eb.ureka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hall-ticket downloads: the student's published hall tickets, each to download or view, with
 * a search box that filters them by flag name.
 */
public class Samplelhallticket extends Activity {

	/**
	 * Every instance uses this endpoint; GetHalltickets posts its form here.
	 */
	private static String url = "https://www.portal.example/app/sample/lhall.php";
	private static final String TAG_MESSAGE = "message";

	/** The student's id from the portal; it names the saved hall tickets. */
	static String studentId;

	ListView lv;
	EditText searchText;
	/**
	 * Null until a load returns data, which is why onResume checks it before refreshing.
	 */
	ListViewAdapter adapter;
	/**
	 * Filled on the background thread in doInBackground and given to the adapter only in
	 * onPostExecute, after the task is done.
	 */
	ArrayList<Shallt> htlist = new ArrayList<Shallt>();
	/**
	 * The portal's "count" value; "nodata" selects the no-ticket dialog. If the reply is not the
	 * expected JSON, count stays null and the list is shown empty.
	 */
	String count;
	String studentEmail;
	/**
	 * Raw reply body; null means no reply was read, which onPostExecute reports as a lost
	 * connection.
	 */
	String jsonStr;

	private ProgressDialog pDialog;

	/**
	 * Returns the id stored by the last load that had data, or null if there has been none.
	 */
	public static String getid() {
		return studentId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_samplelhallticket);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		lv = (ListView) findViewById(R.id.lV1);
		searchText = (EditText) findViewById(R.id.editText1);
		// The saved email is the only parameter the portal receives, sent as the form field "no".
		studentEmail = getSharedPreferences("sample", Context.MODE_PRIVATE).getString("email", null);
		// Starts the load; the list stays empty until the task finishes.
		new GetHalltickets().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A hall ticket downloaded meanwhile now shows "View".
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class GetHalltickets extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the screen is blocked until onPostExecute dismisses the dialog.
			pDialog = new ProgressDialog(Samplelhallticket.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("no", studentEmail));
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			try {
				// If encoding fails, setEntity is never called and the post goes out with no body.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				// On any failure here jsonStr keeps its earlier value, which is null on the first
				// load, and the next step treats that as no reply.
				jsonStr = EntityUtils.toString(httpEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (jsonStr != null) {
				try {
					// Only the first object of the "message" array is read, for example
					// {"message":[{"count":"2","id":"A","jname":["x","y"],"jid":["1","2"]}]} gives
					// two rows.
					JSONObject c = new JSONObject(jsonStr).getJSONArray(TAG_MESSAGE).getJSONObject(0);
					count = c.getString("count");
					// "nodata" means no hall ticket is published yet; otherwise "jname" and "jid"
					// are parallel lists.
					if (!count.equals("nodata")) {
						studentId = c.getString("id");
						JSONArray names = c.getJSONArray("jname");
						JSONArray ids = c.getJSONArray("jid");
						// The loop runs over jname's length, so if jid is shorter, getString
						// throws JSONException at the first missing index. The catch logs it and
						// keeps the rows added so far.
						for (int i = 0; i < names.length(); i++) {
							htlist.add(new Shallt(names.getString(i), ids.getString(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// One dialog covers both cases, no reply or a "nodata" reply, and its OK button
			// finishes the screen.
			if (jsonStr == null || "nodata".equals(count)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Samplelhallticket.this);
				builder.setTitle("Message");
				builder.setMessage(jsonStr == null
						? "You seem to have lost your internet connection, check your connection"
						: "flag publish later");
				builder.setCancelable(false);
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				builder.create().show();
			} else {
				// The adapter is created only here, so onResume's refresh and the search filter
				// run only after a load that had data.
				adapter = new ListViewAdapter(Samplelhallticket.this, htlist);
				lv.setAdapter(adapter);
				searchText.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					// Filters on every edit; per the tests, matching ignores case and an empty
					// query brings back every row.
					public void afterTextChanged(Editable s) {
						adapter.filter(s.toString());
					}
				});
			}
		}
	}
}
