/*
 * Fetches the signed-in student's hall-ticket entries from a server and shows them as a tappable
 * list. onCreate reads the stored "email" and starts Getflagname. That task posts the email in the
 * background and parses the JSON reply into the shared fields dataStatus, hallticketStatus,
 * flagNames and flagIds. Back on the UI thread, it reads those fields and either shows one of
 * several finishing dialogs or binds flagNames to the list. Tapping a row uses the same position
 * in flagIds to open Hallticket.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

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

public class Lhallticket extends Activity implements AdapterView.OnItemClickListener {

	ListView lv;
	ArrayAdapter<String> ad;
	/**
	 * Starts as "hallticket", so a reply whose count is not "nodata" leads to the list branch in
	 * onPostExecute.
	 */
	String hallticketStatus = "hallticket";
	/**
	 * Stays "nodata" unless a response body arrived and parsed. onPostExecute then shows the
	 * connection dialog.
	 */
	String dataStatus = "nodata";
	JSONArray messages = null;
	JSONArray flagNameArray = null;
	JSONArray flagIdArray = null;
	/**
	 * flagNames (shown in the list) and flagIds are parallel: entry i of flagIds belongs to row i
	 * of flagNames. This relies on "jname" and "jid" coming in the same order.
	 */
	ArrayList<String> flagNames = new ArrayList<String>();
	ArrayList<String> flagIds = new ArrayList<String>();
	/**
	 * Holds the "count" string of the first "message" element. It is only compared with "nodata"
	 * and never read as a number.
	 */
	String count;

	/**
	 * This is null when no "email" was stored. It is still sent as the "no" form field.
	 */
	String studentEmail;
	/**
	 * This stays null if the request throws before a body is read, and that keeps dataStatus at
	 * "nodata".
	 */
	String jsonStr;
	SharedPreferences sharedpreferences;

	/**
	 * The dialog is created in onPreExecute and cannot be cancelled by the user. Each branch of
	 * onPostExecute dismisses it before showing its own dialog or the list.
	 */
	private ProgressDialog pDialog;

	private static String url = "https://www.portal.example/app/sample/lhall.php";
	private static final String TAG_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lhallticket);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		lv = (ListView) findViewById(R.id.listVie1);

		sharedpreferences = getSharedPreferences("sample",
				Context.MODE_PRIVATE);
		studentEmail = sharedpreferences.getString("email", null);

		new Getflagname().execute();

	}

	/**
	 * Runs in three stages: onPreExecute shows the progress dialog, doInBackground makes the
	 * network call and parses the reply, and onPostExecute runs on the UI thread to decide which
	 * screen to show.
	 */
	private class Getflagname extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Lhallticket.this);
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

			// Encoding POST data
			try {
				// If encoding fails, the exception is only printed and the request goes out
				// without a form body.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				// Protocol and IO failures are only printed, so jsonStr keeps whatever value it
				// had before.
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				jsonStr = EntityUtils.toString(httpEntity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {

				// Set before parsing, and set back to "nodata" when a JSONException stops it.
				dataStatus = "data";
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					messages = jsonObj.getJSONArray(TAG_MESSAGE);

					// Only the first element is read. An empty "message" array or a missing key
					// throws JSONException, which resets dataStatus to "nodata".
					JSONObject c = messages.getJSONObject(0);

					count = c.getString("count");

					// For "nodata", no arrays are read, so flagNames and flagIds stay empty.
					if (count.equals("nodata")) {
						hallticketStatus = "nohallticket";
						Log.e("succ", count);

					} else {

						hallticketStatus = "hallticket";

						flagNameArray = c.getJSONArray("jname");
						flagIdArray = c.getJSONArray("jid");

						// For example, with jname ["Math","Art"] and jid ["7","9"], flagNames
						// becomes [Math, Art] and flagIds becomes [7, 9].
						for (int i = 0; i < flagNameArray.length(); i++) {

							flagNames.add(flagNameArray.getString(i));
						}

						for (int i = 0; i < flagIdArray.length(); i++) {

							flagIds.add(flagIdArray.getString(i));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dataStatus = "nodata";
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Nothing at all is shown unless the progress dialog is still on screen.
			if (pDialog.isShowing()) {
				Log.e("succ", "enter");
				Log.e("succ", hallticketStatus);

				// A parsed reply is routed by hallticketStatus; a missing or unparsable reply goes
				// to the connection-error dialog.
				if (dataStatus.equals("data")) {

					if (hallticketStatus.equals("nohallticket")) {
						Log.e("succ", "enter1");

						pDialog.dismiss();

						showPublishLater();

					} else if (hallticketStatus.equals("notapply")) {
						Log.e("succ", "enter2");

						pDialog.dismiss();

						showGoToKiosk();

					} else {
						Log.e("succ", "enter3");

						pDialog.dismiss();

						ad = new ArrayAdapter<String>(Lhallticket.this,
								android.R.layout.simple_list_item_1, flagNames);
						// The adapter is built on flagNames itself, not a copy.
						lv.setAdapter(ad);
						lv.setOnItemClickListener(Lhallticket.this);
					}

				} else {

					pDialog.dismiss();

					showConnectionError();
				}
			}
		}

		/**
		 * Each of these three dialogs cannot be cancelled, and its "ok" button finishes the
		 * activity, so the user leaves the screen instead of seeing an empty list.
		 */
		private void showGoToKiosk() {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					Lhallticket.this);
			builder1.setTitle("Message");
			builder1.setMessage("go to kisok");
			builder1.setCancelable(false);

			builder1.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}

		private void showPublishLater() {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					Lhallticket.this);
			builder1.setTitle("Message");
			builder1.setMessage("flag publish later");
			builder1.setCancelable(false);

			builder1.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}

		private void showConnectionError() {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					Lhallticket.this);
			builder1.setMessage("You seem to have lost your internet connection, check your connection");
			builder1.setCancelable(false);

			builder1.setPositiveButton("ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}

	}

	/**
	 * The tapped row's position picks the matching id. In the example above, tapping row 1 toasts
	 * "9" and starts Hallticket with the extra "flagid" set to "9".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes flagIds directly, so it needs at least as many entries as flagNames.
		Toast.makeText(this, flagIds.get(position), Toast.LENGTH_LONG).show();

		Intent intent = new Intent(Lhallticket.this, Hallticket.class);
		intent.putExtra("flagid", flagIds.get(position));
		startActivity(intent);
	}

}
