/*
 * Base for the Robolectric tests, which run with PortalRunner. Before each test, Portal.start
 * reloads stubs/portal.json, so applications and referrals begin from that file again; the HTTPS
 * server is started only once. Tests seed the "sample" preferences as the sign-in would, open a
 * screen, settle its background work, then read the latest AlertDialog and the queue of started
 * intents.
 */
package com.eb.ureka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.Portal;

/** What the tests share: the stand-in with fresh data, a signed-in student, screens and dialogs. */
@RunWith(PortalRunner.class)
public abstract class Screens {

	static final String ASHA = "asha@college.example";
	static final String RAVI = "ravi@college.example";
	/**
	 * The message the tests expect when the portal gives no reply.
	 */
	static final String NO_CONNECTION = "You seem to have lost your internet connection, check your connection";

	@Before
	public void startPortal() throws Exception {
		Portal.start();
	}

	/** Stores the student as the sign-in does. */
	static void signedIn(String email, String name, String pimage) {
		// commit writes synchronously, so a screen opened next reads these values.
		sample().edit().putString("email", email).putString("name", name).putString("pimage", pimage).commit();
	}

	static SharedPreferences sample() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sample", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras are taken as name and value pairs: open(X, "check_cet", "Yes") adds
		// check_cet=Yes. An odd count throws on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return open(screen, intent);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, and settle then finishes
		// the background work its start began.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	static void settle() {
		try {
			StartApp.runBackgroundWork();
		} catch (InterruptedException e) {
			// Wrapping the interruption as a failure keeps throws clauses out of the tests.
			throw new AssertionError(e);
		}
	}

	static AlertDialog dialog() {
		// This is the newest dialog shown anywhere, so if a step shows none, an older dialog is
		// read.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		settle();
	}

	static Intent started() {
		// Each call removes one intent from the queue and gives null when the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View row(Activity screen, int list, int position) {
		// getChildAt counts the list's child views, not adapter positions.
		return ((ListView) screen.findViewById(list)).getChildAt(position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
