/*
 * Posts the stored email with the "check_cet" and "check_open" extras and lists the reply.
 * onCreate starts GetOpportunity once per creation. Its background step turns each entry of the
 * reply's "message" array into one HashMap in the list field. onPostExecute then either binds that
 * list through messages_Adapter with layout opp_cus_2 or, when no reply arrived, shows a dialog
 * whose OK closes the screen.
 */
package com.eb.ureka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
 * The opportunity list: the CET assessments when "check_cet" is "Yes", the other opportunities
 * otherwise. Each row is one map of the portal's keys, shown by messages_Adapter.
 */
public class CurrentOpportunity extends Activity {

	private static String url = "https://www.placement.example/studentapp/opportunity.php";
	private static final String TAG_MESSAGE = "message";

	ListView lv;
	String checkCet;
	String checkOpen;
	String studentEmail;
	/**
	 * Null until a reply body is read; onPostExecute reads null as a network failure.
	 */
	String jsonStr;
	/**
	 * Filled on the background thread and read only in onPostExecute, after that thread's work has
	 * ended.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SharedPreferences sharedpreferences;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_opportunity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		lv = (ListView) findViewById(R.id.list1);

		Intent intent = getIntent();
		checkCet = intent.getStringExtra("check_cet");
		checkOpen = intent.getStringExtra("check_open");
		sharedpreferences = getSharedPreferences("sample", Context.MODE_PRIVATE);
		// Null when no sign-in has stored an email; it is still posted as "no".
		studentEmail = sharedpreferences.getString("email", null);

		new GetOpportunity().execute();
	}

	private class GetOpportunity extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CurrentOpportunity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("no", studentEmail));
			nameValuePairs.add(new BasicNameValuePair("check_cet", checkCet));
			nameValuePairs.add(new BasicNameValuePair("check_open", checkOpen));
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				jsonStr = EntityUtils.toString(httpEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (jsonStr != null) {
				try {
					// getJSONArray throws when "message" is missing or is not an array, for
					// example a plain text reply. The catch then leaves the list empty, and an
					// empty list is shown.
					JSONArray messages = new JSONObject(jsonStr).getJSONArray(TAG_MESSAGE);
					// Every key of an entry becomes a key of its row, as messages_Adapter reads them.
					for (int i = 0; i < messages.length(); i++) {
						JSONObject c = messages.getJSONObject(i);
						HashMap<String, String> row = new HashMap<String, String>();
						Iterator<String> keys = c.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Android's getString turns non-string values into text, so a number 5
							// is stored as "5".
							row.put(key, c.getString(key));
						}
						// Rows added before a JSONException stay in the list, so a reply broken
						// partway shows its first entries.
						list.add(row);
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
			// Any reply body, even one that could not be parsed, takes the adapter branch.
			if (jsonStr == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CurrentOpportunity.this);
				builder.setTitle("Message");
				builder.setMessage("You seem to have lost your internet connection, check your connection");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			} else {
				lv.setAdapter(new messages_Adapter(CurrentOpportunity.this, R.layout.opp_cus_2, list));
			}
		}
	}
}
