/*
 * Registers itself as the click listener for every id in BUTTONS, and onClick maps the tapped id
 * to an intent for the screen it opens.
 */
package com.eb.ureka;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: one button for each screen that no other screen opens.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * A new button needs an id here and a case in onClick; a listed id without a case falls to
	 * default and opens ReferaFriend.
	 */
	private static final int[] BUTTONS = { R.id.cet_button, R.id.avail_open_bt, R.id.button1,
			R.id.button2, R.id.but, R.id.refer_friend };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff8c00")));
		for (int button : BUTTONS) {
			findViewById(button).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cet_button:
		case R.id.avail_open_bt:
			// The CET list and the other opportunities are one screen, told apart by check_cet.
			intent = new Intent(this, CurrentOpportunity.class);
			// cet_button sends "Yes" and avail_open_bt sends "No"; both send "No" for check_open.
			intent.putExtra("check_cet", v.getId() == R.id.cet_button ? "Yes" : "No");
			intent.putExtra("check_open", "No");
			break;
		case R.id.button1:
			intent = new Intent(this, Progress.class);
			break;
		case R.id.button2:
			intent = new Intent(this, Lhallticket.class);
			break;
		case R.id.but:
			intent = new Intent(this, Samplelhallticket.class);
			break;
		default:
			// Reached by refer_friend, the one listed id without its own case.
			intent = new Intent(this, ReferaFriend.class);
		}
		startActivity(intent);
	}
}
