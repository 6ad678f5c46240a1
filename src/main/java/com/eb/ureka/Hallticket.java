/*
 * Posts the stored email and the "flagid" extra, then handles the reply by its Content-Disposition
 * header. With the header, the body is saved as a file in the hallticket folder on external
 * storage. Without it, the body is parsed as JSON for a "message". onPostExecute reads pdfFile and
 * message: a saved file is named in the text view and opened, and otherwise a dialog shows the
 * portal's text or the connection notice and closes the screen on OK.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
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
 * Downloads the hall ticket of one flag (extra "flagid") for the stored email, saves it in the
 * hallticket folder under the name that ListViewAdapter looks for, and opens it.
 */
public class Hallticket extends Activity {

	private static String url = "https://www.portal.example/app/sample/hallticket.php";

	TextView statusView;
	String flagid;
	String studentEmail;
	/** The portal's message when it sends no hall ticket; null when nothing arrived. */
	String message;
	/**
	 * Set only after the whole body is written and the stream closed, so a non-null value means a
	 * complete file.
	 */
	File pdfFile;

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hallticket);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		statusView = (TextView) findViewById(R.id.tv1);
		flagid = getIntent().getStringExtra("flagid");
		studentEmail = getSharedPreferences("sample", Context.MODE_PRIVATE).getString("email", null);
		new GetHallticket().execute();
	}

	private class GetHallticket extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Hallticket.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("no", studentEmail));
			nameValuePairs.add(new BasicNameValuePair("flagid", flagid));
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// getFirstHeader returns null when the header is absent, which selects the JSON
				// branch.
				Header disposition = httpResponse.getFirstHeader("Content-Disposition");
				if (disposition != null) {
					// The portal names the file "<student id>-<flag name>.pdf".
					String pdfName = disposition.getValue().replaceFirst(".*filename=\"(.*)\".*", "$1");
					// For a value such as attachment; filename="12-Round1.pdf" the capture yields
					// 12-Round1.pdf. Without a quoted filename the pattern does not match, and the
					// whole header value becomes the name.
					File folder = new File(Environment.getExternalStorageDirectory() + "/hallticket");
					// mkdirs does nothing when the folder already exists, and its result is not
					// checked.
					folder.mkdirs();
					File file = new File(folder, pdfName);
					FileOutputStream out = new FileOutputStream(file);
					// If writing throws, pdfFile stays null and the failure dialog is shown.
					httpResponse.getEntity().writeTo(out);
					out.close();
					pdfFile = file;
				} else {
					// Reached only without the header. A body that is not JSON with a string
					// "message" leaves message null.
					message = new JSONObject(EntityUtils.toString(httpResponse.getEntity())).getString("message");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both fields null means neither branch completed.
			if (pdfFile == null && message == null) {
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
			if (pdfFile != null) {
				statusView.setText("Hall ticket saved as " + pdfFile.getName());
				// Opened as the downloads list opens a saved hall ticket.
				ListViewAdapter opener = new ListViewAdapter(Hallticket.this, new ArrayList<Shallt>());
				// The adapter gets an empty list; here only its path field and its message()
				// method are used.
				opener.path = Uri.fromFile(pdfFile);
				opener.message();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Hallticket.this);
				builder.setTitle("Message");
				// A portal refusal takes priority, and the connection notice covers every case
				// where nothing usable arrived.
				builder.setMessage(message != null ? message
						: "You seem to have lost your internet connection, check your connection");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			}
		}
	}
}
