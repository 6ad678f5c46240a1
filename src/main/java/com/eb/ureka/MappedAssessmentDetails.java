/*
 * Posts "oppid", "opportunitytype" and the stored email, and builds HTML for the text view from
 * the reply. The background step fills jsonStr and detailsHtml. onPostExecute checks only
 * detailsHtml: when it is null, a dialog closes the screen on OK; otherwise the HTML is rendered
 * with a tappable link.
 */
package com.eb.ureka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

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
 * Shows the online test mapped to one opportunity (extras "oppid" and "opportunitytype"), with a
 * link to take it.
 */
public class MappedAssessmentDetails extends Activity {

	private static String url = "https://www.placement.example/studentapp/assessment.php";
	private static final String TAG_MESSAGE = "message";

	TextView detailsView;
	String oppid;
	String opportunityType;
	String studentEmail;
	String jsonStr;
	/**
	 * Null both when no reply arrived and when parsing failed, so both cases show the connection
	 * notice.
	 */
	String detailsHtml;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assessment);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		detailsView = (TextView) findViewById(R.id.tv1);
		Intent intent = getIntent();
		oppid = intent.getStringExtra("oppid");
		opportunityType = intent.getStringExtra("opportunitytype");
		studentEmail = getSharedPreferences("sample", Context.MODE_PRIVATE).getString("email", null);
		new GetAssessment().execute();
	}

	private class GetAssessment extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MappedAssessmentDetails.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("oppid", oppid));
			nameValuePairs.add(new BasicNameValuePair("opportunitytype", opportunityType));
			nameValuePairs.add(new BasicNameValuePair("no", studentEmail));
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
					// The mapped test comes as a "message" array; without one, "message" is the
					// portal's text.
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONArray messages = jsonObj.optJSONArray(TAG_MESSAGE);
					if (messages == null) {
						// The portal's plain text is also passed through Html.fromHtml, so any
						// markup in it is rendered.
						detailsHtml = jsonObj.getString(TAG_MESSAGE);
					} else {
						// Only the first mapped test is shown.
						JSONObject c = messages.getJSONObject(0);
						// getString throws if any of the four keys is missing, leaving detailsHtml
						// null. With name "Aptitude" the first line renders as a bold "Online Test
						// :", a non-breaking space, then "Aptitude".
						detailsHtml = "<strong>Online Test :</strong>&nbsp; " + c.getString("name") + "<br><br>"
								+ "<strong>Date :</strong>&nbsp; " + c.getString("date") + "<br><br>"
								+ "<strong>Duration :</strong>&nbsp; " + c.getString("duration") + "<br><br>"
								+ "<a href=\"" + c.getString("link") + "\">Take the test</a>";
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
			if (detailsHtml == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MappedAssessmentDetails.this);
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
				// fromHtml turns the strong, br and a tags into styled spans and a URL span.
				detailsView.setText(Html.fromHtml(detailsHtml));
				// Without LinkMovementMethod the link renders but does not respond to taps.
				detailsView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
}
