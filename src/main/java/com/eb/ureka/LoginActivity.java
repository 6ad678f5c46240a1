/*
 * Reads the form on each button tap and signs in through GetLogin. Before each attempt the task
 * clears the previous reply and student. In the background it fills jsonStr and then either
 * student or loginMessage. onPostExecute branches on those fields: no reply shows the connection
 * notice, a student is saved and replaces this screen with MainActivity, and anything else shows
 * the portal's refusal in a dialog.
 */
package com.eb.ureka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
 * The launcher. Signs the student in with the portal and keeps "email", "name" and "pimage" in
 * the "sample" preferences that every other screen reads, then opens MainActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static String loginUrl = "https://www.placement.example/studentapp/login.php";
	private static final String TAG_MESSAGE = "message";

	EditText emailText;
	EditText passwordText;
	String email;
	String password;
	/**
	 * Raw reply of the latest attempt, reset in onPreExecute.
	 */
	String jsonStr;
	/** The portal's refusal, shown when no student came back. */
	String loginMessage;
	/**
	 * The first object of the reply's array; non-null marks an accepted sign-in.
	 */
	JSONObject student;
	SharedPreferences sharedpreferences;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		emailText = (EditText) findViewById(R.id.editText1);
		passwordText = (EditText) findViewById(R.id.editText2);
		findViewById(R.id.button1).setOnClickListener(this);
		sharedpreferences = getSharedPreferences("sample", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		// The email is trimmed, so surrounding spaces are not sent; the password is sent exactly
		// as typed.
		email = emailText.getText().toString().trim();
		password = passwordText.getText().toString();
		// The progress dialog cannot be cancelled and covers the form until this attempt is
		// handled.
		new GetLogin().execute();
	}

	private class GetLogin extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both fields outlive a task, so without this reset a failed second attempt would
			// still find the first attempt's student and sign in.
			jsonStr = null;
			student = null;
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(loginUrl);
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
					// An accepted sign-in answers the student in a "message" array; a refusal
					// answers the reason as the "message" string.
					JSONObject jsonObj = new JSONObject(jsonStr);
					// optJSONArray returns null when "message" is not an array, which selects the
					// refusal branch.
					JSONArray messages = jsonObj.optJSONArray(TAG_MESSAGE);
					if (messages != null) {
						// Only the first entry is read.
						student = messages.getJSONObject(0);
					} else {
						// If "message" is missing, getString throws and both results stay empty,
						// so the refusal dialog shows no text.
						loginMessage = jsonObj.getString(TAG_MESSAGE);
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
			if (jsonStr == null) {
				showMessage("You seem to have lost your internet connection, check your connection");
			} else if (student != null) {
				SharedPreferences.Editor editor = sharedpreferences.edit();
				// optString gives an empty string for a missing key, so the preferences never hold
				// null from here.
				editor.putString("email", student.optString("email"));
				editor.putString("name", student.optString("name"));
				editor.putString("pimage", student.optString("pimage"));
				editor.commit();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// Finishing removes the sign-in screen, so Back from MainActivity does not return
				// to it.
				finish();
			} else {
				showMessage(loginMessage);
			}
		}

		/**
		 * The dialog's plain OK only closes it, leaving the form filled for another try.
		 */
		private void showMessage(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle("Message");
			builder.setMessage(message);
			builder.setPositiveButton("OK", null);
			builder.create().show();
		}
	}
}
