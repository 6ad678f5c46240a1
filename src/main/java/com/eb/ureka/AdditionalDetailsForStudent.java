/*
 * Lists the schedule dates passed in through the intent and, on a tap, posts an apply request for
 * the schedule at the same position. GetCETApply runs the post off the UI thread and leaves the
 * raw reply and its "message" in fields, and onPostExecute reads those fields to pick a dialog. A
 * reply containing the success text also stores the chosen id in the "sample" preferences.
 * Confirming that dialog opens CurrentOpportunity on the CET list.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes a CET apply: the student picks one of the schedule dates that Cdetails hands on, and
 * the apply is posted with that schedule's id, which is kept under "schedule_id" for the unapply.
 */
public class AdditionalDetailsForStudent extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Every apply from this screen posts its form here; the "stat" field set to "apply" marks the
	 * request.
	 */
	private static String applyUrl = "https://www.placement.example/studentapp/samo.php";
	/**
	 * Success is decided by finding this text anywhere in the raw reply body, not by comparing the
	 * parsed message.
	 */
	private static final String APPLIED = "You have applied successfully";

	String opportunityId;
	String email;
	String opType;
	/**
	 * Must match scheduleIds in length and order, because a tapped row's position indexes both
	 * arrays.
	 */
	String[] scheduleDates;
	String[] scheduleIds;
	/**
	 * Set on the UI thread just before the task starts, then read by both doInBackground and
	 * onPostExecute.
	 */
	String chosenScheduleId;
	/**
	 * Stays null when no reply body was read, and onPostExecute treats null as a lost connection.
	 */
	String jsonStrApply;
	String applyMessage;
	SharedPreferences sharedPreferences;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the same task.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		setTitle("Choose a CET schedule");
		sharedPreferences = getSharedPreferences("sample", Context.MODE_PRIVATE);

		Intent intent = getIntent();
		opportunityId = intent.getStringExtra("opportunity_id");
		email = intent.getStringExtra("email");
		opType = intent.getStringExtra("optype");
		scheduleDates = intent.getStringArrayExtra("schedule_date");
		scheduleIds = intent.getStringArrayExtra("schedule_id");

		ListView lv = (ListView) findViewById(R.id.list1);
		// Each date string becomes one row, shown through its toString.
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, scheduleDates));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dates and ids come from the same "~"-joined lists, so they pair by position.
		chosenScheduleId = scheduleIds[position];
		// An AsyncTask instance can execute only once, so each tap builds a new one.
		new GetCETApply().execute();
	}

	private class GetCETApply extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(AdditionalDetailsForStudent.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// "no" carries the email and "cet_sid" the chosen schedule id.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("opp", opportunityId));
			nameValuePairs.add(new BasicNameValuePair("stat", "apply"));
			nameValuePairs.add(new BasicNameValuePair("no", email));
			nameValuePairs.add(new BasicNameValuePair("cet_sid", chosenScheduleId));
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(applyUrl);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				// Network errors are only printed, so they leave jsonStrApply null.
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				jsonStrApply = EntityUtils.toString(entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Only the "message" string is parsed out; a reply that is not that JSON leaves
			// applyMessage unset while jsonStrApply stays non-null.
			if (jsonStrApply != null) {
				try {
					applyMessage = new JSONObject(jsonStrApply).getString("message");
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
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(AdditionalDetailsForStudent.this);
			builder.setTitle("Message");
			builder.setCancelable(false);
			// With no reply, the OK button only closes the dialog and the student stays on this
			// list.
			if (jsonStrApply == null) {
				builder.setMessage("You seem to have lost your internet connection, check your connection");
				builder.setPositiveButton("OK", null);
			} else {
				if (jsonStrApply.contains(APPLIED)) {
					// Cdetails' CET unapply sends this id back as "cet_sid".
					sharedPreferences.edit().putString("schedule_id", chosenScheduleId).commit();
				}
				// The portal's message is shown whether or not the apply succeeded, and OK opens
				// the list in both cases.
				builder.setMessage(applyMessage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(), CurrentOpportunity.class);
						// These extras select the CET list, the same pair MainActivity sends from
						// its CET button.
						intent.putExtra("check_cet", "Yes");
						intent.putExtra("check_open", "No");
						startActivity(intent);
					}
				});
			}
			builder.create().show();
		}
	}
}
