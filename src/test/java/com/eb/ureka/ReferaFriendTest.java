/*
 * Drives the ReferaFriend screen under Robolectric. Each test first stores a signed-in student
 * through Screens.signedIn, then opens the screen with open, which sets the activity up and
 * settles its background work. The first test checks the page URL built from the stored email and
 * the "Android" JavaScript callback. The second checks how the WebViewClient splits outside links
 * from portal links, and the third checks the dialog shown when there is no network.
 */
package com.eb.ureka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReferaFriendTest extends Screens {

	private static final String PAGE = "https://www.jobportal.example/Portal/studentapp/refer_friend.php";

	@Test
	public void thePageIsTheStoredStudentsAndThanksForAReferral() throws Exception {
		signedIn(ASHA, "Asha Rao", "noimage");
		ReferaFriend refer = open(ReferaFriend.class);
		// The stored email goes into the query percent-encoded, so '@' arrives as %40.
		assertEquals(PAGE + "?s_email=asha%40college.example", shadowOf(refer.wv_ref_frnd).getLastLoadedUrl());

		// the page calls in on a thread of its own
		ReferaFriend.WebAppInterface android = (ReferaFriend.WebAppInterface) shadowOf(refer.wv_ref_frnd)
				.getJavascriptInterface("Android");
		// The callback runs on a thread of its own, as a page's script would. join waits for that
		// call to end, and settle then runs StartApp.runBackgroundWork, so the preference and the
		// dialog can be checked.
		Thread page = new Thread(() -> android.showToast(RAVI));
		page.start();
		page.join();
		settle();
		// The test expects the callback's argument to replace ASHA as "email" in the "sample"
		// preferences.
		assertEquals(RAVI, sample().getString("email", null));
		assertEquals("Thanks for refering your friend!!!", message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ReferaFriend.class.getName(), started().getComponent().getClassName());

		refer.onBackPressed();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void onlyThePortalsLinksStayInThePage() {
		signedIn(ASHA, "Asha Rao", "noimage");
		WebView page = open(ReferaFriend.class).wv_ref_frnd;
		// Returning true means the WebView does not load the outside link; the test expects a VIEW
		// intent carrying that URI instead.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/rules"));
		Intent outside = started();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("https://www.example.org/rules"), outside.getData());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGE + "?sent=1");
		// started() consumed the earlier intent, so null here shows that this portal link started
		// nothing.
		assertNull(started());
		assertEquals(PAGE + "?sent=1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkADialogCloses() {
		signedIn(ASHA, "Asha Rao", "noimage");
		// With a null active network, the screen sees no connection as soon as it is created.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ReferaFriend refer = open(ReferaFriend.class);
		assertEquals("No Internet Connection", message());
		press(AlertDialog.BUTTON_POSITIVE);
		// The dialog's OK button is expected to finish the screen.
		assertTrue(refer.isFinishing());
	}
}
