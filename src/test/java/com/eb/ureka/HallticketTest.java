/*
 * Covers the hall-ticket screens: the flags list, downloading a ticket to external storage, and
 * the downloads list with its search. acme() gives the file where a download of flag F11 is
 * expected: inside the hallticket folder, named with the student's id as a prefix.
 */
package com.eb.ureka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HallticketTest extends Screens {

	private static File acme() {
		// The downloads list looks for this exact name when it decides whether a row shows
		// Download or View.
		return new File(Environment.getExternalStorageDirectory() + "/hallticket", "S1001-Acme Job Fair.pdf");
	}

	@Test
	public void theFlagsListOpensAFlagsHallTicket() {
		signedIn(ASHA, "Asha Rao", "noimage");
		Lhallticket flags = open(Lhallticket.class);
		ListView lv = (ListView) flags.findViewById(R.id.listVie1);
		// This student has two published flags; row 0 carries flag id F11.
		assertEquals(2, lv.getCount());
		assertEquals("Acme Job Fair", lv.getItemAtPosition(0));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent intent = started();
		assertEquals(Hallticket.class.getName(), intent.getComponent().getClassName());
		assertEquals("F11", intent.getStringExtra("flagid"));
	}

	@Test
	public void withNoPublishedFlagTheFlagsListSaysLater() {
		signedIn(RAVI, "Ravi Kumar", "noimage");
		open(Lhallticket.class);
		// The other student has no published flag, so a message shows instead of the list.
		assertEquals("flag publish later", message());
	}

	@Test
	public void aHallTicketIsSavedAsThePdfTheListLooksFor() throws Exception {
		signedIn(ASHA, "Asha Rao", "noimage");
		open(Hallticket.class, "flagid", "F11");
		// Only the %PDF header is checked, enough to show the body was written as a PDF.
		assertTrue(new String(Files.readAllBytes(acme().toPath())).startsWith("%PDF"));
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(acme()), view.getData());
		assertEquals("application/pdf", view.getType());

		// F12 has no ticket, so no file is written and the portal's message is shown.
		open(Hallticket.class, "flagid", "F12");
		assertEquals("No hall ticket is published for this flag", message());
	}

	@Test
	public void theDownloadsListDownloadsThenViews() {
		signedIn(ASHA, "Asha Rao", "noimage");
		Samplelhallticket downloads = open(Samplelhallticket.class);
		// Opening the downloads list sets the static id that the saved file's name uses.
		assertEquals("S1001", Samplelhallticket.getid());
		assertEquals("Download", text(row(downloads, R.id.lV1, 0), R.id.stat));
		row(downloads, R.id.lV1, 0).performClick();
		// Tapping a Download row starts the hall-ticket screen. Opening that screen saves the file
		// and starts the viewer Intent, which the next started() consumes.
		open(Hallticket.class, started());
		started();

		downloads = open(Samplelhallticket.class);
		assertEquals("View", text(row(downloads, R.id.lV1, 0), R.id.stat));
		// From this point an Intent that no Activity takes fails, as on a device without a PDF
		// reader.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row(downloads, R.id.lV1, 0).performClick();
		assertEquals("PDF Reader application is not installed in your device", message());
	}

	@Test
	public void searchNarrowsTheDownloadsAndEmptyRestoresThem() {
		signedIn(ASHA, "Asha Rao", "noimage");
		Samplelhallticket downloads = open(Samplelhallticket.class);
		EditText search = (EditText) downloads.findViewById(R.id.editText1);
		// Matching ignores case: "COB" keeps only the second flag.
		search.setText("COB");
		assertEquals(1, downloads.adapter.getCount());
		assertEquals("Cobalt Walk-in", downloads.adapter.getItem(0).getjname());
		search.setText("");
		assertEquals(2, downloads.adapter.getCount());
	}
}
