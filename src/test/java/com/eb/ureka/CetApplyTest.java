/*
 * Covers applying to a CET opportunity: the confirm dialog, picking a schedule date, and what the
 * portal and the saved preferences hold afterwards. Also covers the no-schedule case and the
 * unpaid case. apply opens the details screen for an opportunity id and type and clicks its apply
 * button.
 */
package com.eb.ureka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.webkit.WebView;

import org.junit.Test;

import portal.Portal;

public class CetApplyTest extends Screens {

	private static void apply(String id, String type) {
		open(Cdetails.class, "oppid", id, "status", "apply", "oppstatus", "Open", "cet_type", type).applyButton
				.performClick();
		settle();
	}

	@Test
	public void aCetApplyRecordsTheChosenSchedule() throws Exception {
		signedIn(RAVI, "Ravi Kumar", "noimage");
		apply("201", "CET");
		assertEquals("Are you sure you'd like to APPLY?", message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent intent = started();
		// The positive button starts the schedules screen with both schedule ids of opportunity
		// 201.
		assertArrayEquals(new String[] { "31", "32" }, intent.getStringArrayExtra("schedule_id"));
		AdditionalDetailsForStudent schedules = open(AdditionalDetailsForStudent.class, intent);
		ListView dates = (ListView) schedules.findViewById(R.id.list1);
		assertEquals("12-02-2027", dates.getItemAtPosition(1));
		// Picking position 1 (date 12-02-2027) applies with its id 32, which the portal and the
		// "schedule_id" preference then both record.
		dates.performItemClick(dates.getChildAt(1), 1, 1);
		settle();
		assertEquals("You have applied successfully", message());
		assertEquals("32", Portal.applied(RAVI, "201"));
		assertEquals("32", sample().getString("schedule_id", null));
		press(AlertDialog.BUTTON_POSITIVE);
		// OK on the success dialog goes back to the CET list.
		assertEquals("Yes", started().getStringExtra("check_cet"));
	}

	@Test
	public void aCetWithoutScheduleSaysSo() {
		signedIn(RAVI, "Ravi Kumar", "noimage");
		apply("202", "CET");
		assertEquals("Currently no CET schedule available", message());
		press(AlertDialog.BUTTON_POSITIVE);
		// Row 202 has no schedule, so OK returns to the opportunities list.
		assertEquals(CurrentOpportunity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void thePaymentPageLeavesTheStudentUnpaid() {
		signedIn(ASHA, "Asha Rao", "noimage");
		// The payment page's URL carries the encoded email and the type. Viewing it leaves the
		// student unpaid, so opportunity 102 still asks them to subscribe.
		PaymentRedirect payment = open(PaymentRedirect.class, "opportun_type", "FLAG");
		assertEquals("https://www.placement.example/studentapp/payment.php?s_email=asha%40college.example&type=FLAG",
				shadowOf((WebView) payment.findViewById(R.id.webView1)).getLastLoadedUrl());
		apply("102", "FLAG");
		assertEquals("Subscribe to apply", message());
	}
}
