/*
 * Covers the opportunity lists and the details screen. It checks rows and icons from the portal,
 * row recycling, the details text, apply and unapply (including CET schedules and payment), the
 * venue dialog, and what happens with no reply. list opens the ordinary list ("No") or the CET
 * list ("Yes"), and details opens Cdetails with its four extras. icon reads the resource id an
 * ImageView's drawable was made from, and details(Cdetails) returns the details text.
 */
package com.eb.ureka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;

import portal.Portal;

public class OpportunitiesTest extends Screens {

	private static CurrentOpportunity list(String checkCet) {
		return open(CurrentOpportunity.class, "check_cet", checkCet, "check_open", "No");
	}

	private static Cdetails details(String id, String status, String oppStatus, String type) {
		return open(Cdetails.class, "oppid", id, "status", status, "oppstatus", oppStatus, "cet_type", type);
	}

	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String details(Cdetails screen) {
		return screen.detailsView.getText().toString();
	}

	@Test
	public void theListsShowTheStudentsRowsFromThePortal() {
		signedIn(ASHA, "Asha Rao", "noimage");
		CurrentOpportunity others = list("No");
		// For the same student the ordinary list has four rows and the CET list has two.
		assertEquals(4, ((ListView) others.findViewById(R.id.list1)).getCount());
		View acme = row(others, R.id.list1, 0);
		assertEquals("Acme Systems", text(acme, R.id.textView1));
		assertEquals("Immediate Joining", text(acme, R.id.title));
		assertEquals(R.drawable.app, icon(acme, R.id.imageView3));
		View bluefin = row(others, R.id.list1, 1);
		assertEquals(R.drawable.rupee, icon(bluefin, R.id.imageView3));
		// The trailing space is part of the expected label.
		assertEquals("OnlineTestAvailable ", text(bluefin, R.id.title));

		CurrentOpportunity cet = list("Yes");
		assertEquals(2, ((ListView) cet.findViewById(R.id.list1)).getCount());
		assertEquals("CET Aptitude Assessment", text(row(cet, R.id.list1, 0), R.id.textView2));
		assertEquals(R.drawable.unapp, icon(row(cet, R.id.list1, 1), R.id.imageView3));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnIconsAndLabel() {
		signedIn(ASHA, "Asha Rao", "noimage");
		ListView lv = (ListView) list("No").findViewById(R.id.list1);
		// Row 1's view is rebound to position 0 and then back, to show that getView resets what
		// the previous position set. For position 0 imageView2 is fully opaque; for position 1
		// there is no test icon.
		View view = lv.getChildAt(1);
		lv.getAdapter().getView(0, view, lv);
		assertEquals(1f, view.findViewById(R.id.imageView2).getAlpha(), 0f);
		lv.getAdapter().getView(1, view, lv);
		assertNull(((ImageView) view.findViewById(R.id.imageView5)).getDrawable());

		// For the second student row 1's jd shows the test icon, and rebinding the same view to
		// row 0 must replace it with the stock icon.
		signedIn(RAVI, "Ravi Kumar", "noimage");
		lv = (ListView) list("No").findViewById(R.id.list1);
		view = lv.getChildAt(1);
		assertEquals(R.drawable.online_test, icon(view, R.id.jd));
		lv.getAdapter().getView(0, view, lv);
		assertEquals(R.drawable.stock, icon(view, R.id.jd));
	}

	@Test
	public void detailsShowTheEligibilityRoundsAndDescription() {
		signedIn(ASHA, "Asha Rao", "noimage");
		Cdetails acme = details("101", "applied", "Open", "FLAG");
		// Opportunity 101 has a twelfth percentage, three rounds numbered one per line, and a
		// description.
		assertTrue(details(acme).contains("TwelfthPercentage"));
		assertTrue(details(acme).contains("1.Aptitude\n2.Technical\n3.HR"));
		assertTrue(details(acme).contains("OpportunityDescription:"));
		assertEquals("Trainee engineers join the platform team in Pune.", acme.descriptionView.getText().toString());
		assertEquals("Unapply", acme.applyButton.getText().toString());

		// an empty UG shows the diploma line, and no description no heading
		Cdetails bluefin = details("102", "apply", "Open", "FLAG");
		assertTrue(details(bluefin).contains("DiplomaPercentage"));
		assertFalse(details(bluefin).contains("TwelfthPercentage"));
		assertFalse(details(bluefin).contains("OpportunityDescription"));
		assertEquals("Apply", bluefin.applyButton.getText().toString());

		// A closed opportunity hides the button with alpha 0; the button is still there.
		assertEquals(0f, details("104", "apply", "Closed", "FLAG").applyButton.getAlpha(), 0f);
	}

	@Test
	public void applyThenUnapplyAnOpportunity() throws Exception {
		signedIn(RAVI, "Ravi Kumar", "noimage");
		details("101", "apply", "Open", "FLAG").applyButton.performClick();
		// Applying to 101 succeeds, and OK returns to the ordinary list with check_cet set to
		// "No".
		settle();
		assertEquals("You have applied successfully", message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent back = started();
		assertEquals(CurrentOpportunity.class.getName(), back.getComponent().getClassName());
		assertEquals("No", back.getStringExtra("check_cet"));
		CurrentOpportunity others = open(CurrentOpportunity.class, back);
		assertEquals(R.drawable.app, icon(row(others, R.id.list1, 0), R.id.imageView3));

		// Unapplying removes the portal's record, so Portal.applied returns null.
		details("101", "applied", "Open", "FLAG").applyButton.performClick();
		settle();
		assertEquals("You have unapplied successfully", message());
		assertEquals(null, Portal.applied(RAVI, "101"));
	}

	@Test
	public void aPaidOpportunityOffersThePayment() {
		signedIn(ASHA, "Asha Rao", "noimage");
		details("102", "apply", "Open", "FLAG").applyButton.performClick();
		settle();
		assertEquals("Subscribe to apply", message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent payment = started();
		assertEquals(PaymentRedirect.class.getName(), payment.getComponent().getClassName());
		assertEquals("FLAG", payment.getStringExtra("opportun_type"));
	}

	@Test
	public void cetUnapplySendsTheStoredScheduleId() throws Exception {
		signedIn(ASHA, "Asha Rao", "noimage");
		// The stored schedule id 32 does not match the portal's record 31, so this unapply fails
		// and the record stays. With 31 stored, the next unapply succeeds.
		sample().edit().putString("schedule_id", "32").commit();
		details("201", "applied", "Open", "CET").applyButton.performClick();
		assertEquals("Are you sure you'd like to UNAPPLY", message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("No application was found to unapply", message());
		assertEquals("31", Portal.applied(ASHA, "201"));

		sample().edit().putString("schedule_id", "31").commit();
		details("201", "applied", "Open", "CET").applyButton.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You have unapplied successfully", message());
		assertEquals(null, Portal.applied(ASHA, "201"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Yes", started().getStringExtra("check_cet"));
	}

	@Test
	public void theVenueDialogPairsCetDatesWithPlaces() {
		signedIn(ASHA, "Asha Rao", "noimage");
		CurrentOpportunity cet = list("Yes");
		// Each venue item joins a date and its place with " - ". Row 1 has no schedule, so tapping
		// it shows a message instead.
		row(cet, R.id.list1, 0).findViewById(R.id.imageView4).performClick();
		assertArrayEquals(new CharSequence[] { "05-02-2027 - Hall A, City Campus", "12-02-2027 - Hall B, North Campus" },
				shadowOf(dialog()).getItems());
		row(cet, R.id.list1, 1).findViewById(R.id.imageView4).performClick();
		assertEquals("Shortly CET schedule would be published", message());
	}

	@Test
	public void anOpeningOpensTheCetListUnlessNoneIsOpen() {
		signedIn(ASHA, "Asha Rao", "noimage");
		CurrentOpportunity others = list("No");
		row(others, R.id.list1, 2).findViewById(R.id.jd).performClick();
		assertEquals("Yes", started().getStringExtra("check_cet"));

		ListView lv = (ListView) others.findViewById(R.id.list1);
		@SuppressWarnings("unchecked")
		HashMap<String, String> opening = (HashMap<String, String>) lv.getItemAtPosition(2);
		opening.put("checkcetcount", "0");
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.jd).performClick();
		assertEquals("Currently no assessment available", message());
		assertEquals(null, started());
	}

	@Test
	public void noReplyShowsTheConnectionDialog() {
		signedIn(ASHA, "Asha Rao", "noimage");
		Cdetails bluefin = details("102", "apply", "Open", "FLAG");
		// Stopping the portal after this details screen has loaded leaves it usable. The new list
		// gets no reply, and its OK finishes it.
		Portal.stop();
		CurrentOpportunity others = list("No");
		assertEquals(NO_CONNECTION, message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(others.isFinishing());

		// an apply with no reply is no "Subscribe", and OK goes back to the list
		bluefin.applyButton.performClick();
		settle();
		press(AlertDialog.BUTTON_POSITIVE);
		// The dialog shown after a failed apply leads back to the ordinary list.
		assertEquals("No", started().getStringExtra("check_cet"));
	}
}
