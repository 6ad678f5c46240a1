package com.eb.ureka;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the portal's subscription payment page for the stored email and the opportunity type
 * ("opportun_type") that was being applied for.
 */
public class PaymentRedirect extends Activity {

	private static final String PAYMENT_URL = "https://www.placement.example/studentapp/payment.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_redirect);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		String email = getSharedPreferences("sample", Context.MODE_PRIVATE).getString("email", null);
		String type = getIntent().getStringExtra("opportun_type");

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the payment pages in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(PAYMENT_URL + "?s_email=" + Uri.encode(email) + "&type=" + Uri.encode(type));
	}
}
