/*
 * Checks the online-test path, from a row's test icon in the ordinary opportunities list through
 * to the test details screen. Also checks the message shown when no test is mapped to an
 * opportunity. Screens are opened with extras through the helpers this class inherits.
 */
package com.eb.ureka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class AssessmentTest extends Screens {

	@Test
	public void theOnlineTestIconOpensTheMappedTest() {
		signedIn(ASHA, "Asha Rao", "noimage");
		// With both extras set to "No" the ordinary list opens; its row 0 has a mapped test.
		CurrentOpportunity others = open(CurrentOpportunity.class, "check_cet", "No", "check_open", "No");
		ImageView testIcon = (ImageView) row(others, R.id.list1, 0).findViewById(R.id.imageView5);
		assertEquals(R.drawable.online_test, shadowOf(testIcon.getDrawable()).getCreatedFromResId());
		testIcon.performClick();
		Intent intent = started();
		assertEquals("101", intent.getStringExtra("oppid"));
		assertEquals("FLAG", intent.getStringExtra("opportunitytype"));
		// The started Intent is opened as it is, so the details screen loads the extras the icon
		// set.
		MappedAssessmentDetails test = open(MappedAssessmentDetails.class, intent);
		String shown = test.detailsView.getText().toString();
		assertTrue(shown, shown.contains("Graduate Engineer Trainee Online Test") && shown.contains("45 minutes"));
		URLSpan[] links = ((Spanned) test.detailsView.getText()).getSpans(0, shown.length(), URLSpan.class);
		// The first link span holds the test URL built from opportunity id 101.
		assertEquals("https://www.placement.example/studentapp/test.php?opp=101", links[0].getURL());

		// without a test the icon only shows the payment state
		View cobalt = row(others, R.id.list1, 2);
		cobalt.findViewById(R.id.imageView5).performClick();
		// Tapping row 2's test icon starts nothing.
		assertEquals(null, started());
		assertEquals(R.drawable.unapp,
				shadowOf(((ImageView) cobalt.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anOpportunityWithoutTestShowsThePortalsMessage() {
		signedIn(ASHA, "Asha Rao", "noimage");
		// Opened directly with extras instead of through the list, for an opportunity that has no
		// test.
		MappedAssessmentDetails test = open(MappedAssessmentDetails.class, "oppid", "104", "opportunitytype", "FLAG");
		assertEquals("No online test is mapped to this opportunity", test.detailsView.getText().toString());
	}
}
