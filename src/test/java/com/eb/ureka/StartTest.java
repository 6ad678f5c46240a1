/*
 * Tests sign-in and the home screen. signIn types an email and password, clicks the button and
 * settles, so the portal's login reply is handled before the checks. Success must store the
 * student and open home, while a wrong password or a stopped server must store nothing and start
 * nothing. The last test pairs each home button with the screen and extras it starts.
 */
package com.eb.ureka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;

import portal.Portal;

public class StartTest extends Screens {

	private LoginActivity signIn(String email, String password) {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.editText1)).setText(email);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button1).performClick();
		settle();
		return login;
	}

	@Test
	public void signingInStoresTheStudentAndOpensHome() {
		LoginActivity login = signIn(ASHA, "asha123");
		SharedPreferences sample = login.getSharedPreferences("sample", Context.MODE_PRIVATE);
		assertEquals(ASHA, sample.getString("email", null));
		assertEquals("Asha Rao", sample.getString("name", null));
		// The name and picture URL are expected exactly as the portal's login answer gives them.
		assertEquals("https://www.jobportal.example/images/asha.png", sample.getString("pimage", null));
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aRefusedOrUnansweredSignInStoresNothing() {
		LoginActivity login = signIn(ASHA, "wrong");
		assertEquals("Invalid email or password", message());
		assertNull(login.getSharedPreferences("sample", Context.MODE_PRIVATE).getString("email", null));
		assertNull(started());

		// With the server stopped, the request gets no reply. The next test's start creates the
		// server again, because stop cleared it.
		Portal.stop();
		signIn(ASHA, "asha123");
		assertEquals(NO_CONNECTION, message());
		assertNull(started());
	}

	@Test
	public void eachHomeButtonOpensItsScreen() {
		MainActivity home = open(MainActivity.class);
		// The four arrays line up by index: at i = 1, avail_open_bt must start CurrentOpportunity
		// with check_cet "No" and check_open "No". Absent extras read as null.
		int[] buttons = { R.id.cet_button, R.id.avail_open_bt, R.id.button1, R.id.button2, R.id.but, R.id.refer_friend };
		Class<?>[] screens = { CurrentOpportunity.class, CurrentOpportunity.class, Progress.class, Lhallticket.class,
				Samplelhallticket.class, ReferaFriend.class };
		String[] checkCet = { "Yes", "No", null, null, null, null };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Taking each intent right after its click keeps the queue in step with the index.
			Intent intent = started();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(checkCet[i], intent.getStringExtra("check_cet"));
			assertEquals(i < 2 ? "No" : null, intent.getStringExtra("check_open"));
		}
	}
}
