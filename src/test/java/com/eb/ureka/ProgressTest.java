/*
 * Covers the results screen: the rows, the student's name and photo, the rounds dialog that
 * colours each round by its result, and the dialogs for no result or no reply. colour finds a
 * round's name in the dialog message and returns the colour of its first ForegroundColorSpan.
 */
package com.eb.ureka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import portal.Portal;

public class ProgressTest extends Screens {

	/**
	 * Signing in with this photo URL instead of "noimage" makes the screen load a picture into
	 * imv.
	 */
	private static final String PHOTO = "https://www.jobportal.example/images/asha.png";

	/** The colour of the round's name in the rounds dialog, or 0 where it has none. */
	private static int colour(Spanned rounds, String round) {
		int start = rounds.toString().indexOf(round);
		ForegroundColorSpan[] spans = rounds.getSpans(start, start + round.length(), ForegroundColorSpan.class);
		// The mask drops alpha so colours compare as plain RGB, e.g. 0xffff8c00 becomes 0xff8c00.
		return spans.length == 0 ? 0 : spans[0].getForegroundColor() & 0xffffff;
	}

	@Test
	public void theResultsShowWithTheStudentsNameAndPhoto() {
		signedIn(ASHA, "Asha Rao", PHOTO);
		Progress results = open(Progress.class);
		assertEquals(2, results.getListView().getCount());
		assertEquals("Acme Systems", text(row(results, android.R.id.list, 0), R.id.textView1));
		assertEquals("Current round: Technical", text(row(results, android.R.id.list, 0), R.id.ttext));
		assertEquals("Not Attended", text(row(results, android.R.id.list, 1), R.id.stext));
		assertEquals("Asha Rao", results.name.getText().toString());
		// Only checks that some drawable was set, not which one.
		assertNotNull(((ImageView) results.findViewById(R.id.imv)).getDrawable());
	}

	@Test
	public void aTapShowsEachRoundInTheColourOfItsResult() {
		signedIn(ASHA, "Asha Rao", "noimage");
		Progress results = open(Progress.class);
		ListView list = results.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = dialog();
		assertEquals("Acme Job Fair", shadowOf(dialog).getTitle().toString());
		Spanned rounds = (Spanned) shadowOf(dialog).getMessage();
		assertEquals(0xff8c00, colour(rounds, "Aptitude")); // "12": the last digit counts
		assertEquals(0x0000ff, colour(rounds, "Technical"));
		// HR has no span, so colour returns 0.
		assertEquals(0, colour(rounds, "HR"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(0xff0000, colour((Spanned) shadowOf(dialog()).getMessage(), "Group Discussion"));
		// When signed in with "noimage", the photo view stays empty.
		assertNull(((ImageView) results.findViewById(R.id.imv)).getDrawable());
	}

	@Test
	public void noResultOrNoReplySaysSoAndCloses() {
		signedIn(RAVI, "Ravi Kumar", "noimage");
		Progress results = open(Progress.class);
		assertEquals("No Result Now", message());
		press(AlertDialog.BUTTON_POSITIVE);
		// OK on the "No Result Now" dialog finishes the screen.
		assertEquals(true, results.isFinishing());

		Portal.stop();
		open(Progress.class);
		// With the portal stopped, the next load gets no reply and shows the connection dialog.
		assertEquals(NO_CONNECTION, message());
	}
}
