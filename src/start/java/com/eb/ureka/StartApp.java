package com.eb.ureka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import portal.Portal;

/**
 * Starts the app: the launcher Activity under Robolectric, with the portal stand-in running, and
 * prints what the screen shows (saved too as target/screen.png). The system property "steps"
 * drives it as a user would, steps split by ";":
 * "type ID=TEXT" types into the view with that id, "tap TEXT" taps the view, list row or dialog
 * button showing TEXT, "tapid ID N" taps the Nth view (from 0) with that id, as the icons of a
 * list's rows (a disabled one ignores it), "back" presses back. An Activity that a step starts
 * becomes the screen; when the screen finishes, the one that opened it comes back, resumed. As
 * on a device with no PDF reader, an Intent that no installed Activity takes fails.
 */
@RunWith(PortalRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The screens opened, in order; the last one is the screen. */
	final ArrayList<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	private Activity screen() {
		return opened.get(opened.size() - 1).get();
	}

	@Test
	public void start() throws Exception {
		Portal.start();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		opened.add(Robolectric.buildActivity(LoginActivity.class).setup());
		settle();
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.startsWith("type ")) {
				String[] idAndText = step.substring(5).split("=", 2);
				int id = screen().getResources().getIdentifier(idAndText[0], "id", screen().getPackageName());
				((EditText) screen().findViewById(id)).setText(idAndText[1]);
			} else if (step.startsWith("tapid ")) {
				String[] idAndRow = step.substring(6).split(" ");
				ArrayList<View> views = new ArrayList<View>();
				withId(screen().getWindow().getDecorView(),
						screen().getResources().getIdentifier(idAndRow[0], "id", screen().getPackageName()), views);
				View target = views.get(Integer.parseInt(idAndRow[1]));
				if (target.isEnabled()) {
					target.performClick();
				}
			} else if (step.startsWith("tap ")) {
				tap(step.substring(4));
			} else if (step.equals("back")) {
				screen().onBackPressed();
			}
			settle();
		}
		System.out.println("==== " + screen().getClass().getSimpleName() + ": " + screen().getTitle());
		print(screen().getWindow().getDecorView(), "");
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog) {
			System.out.println("==== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		View root = screen().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The dialog showing on the screen, or null. */
	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && owner != screen()) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner == screen() ? dialog : null;
	}

	/** Taps the first view showing the text: in the dialog, then on the screen. */
	private void tap(String text) {
		Dialog dialog = dialog();
		if (dialog != null && tap(dialog.getWindow().getDecorView(), text)) {
			return;
		}
		if (!tap(screen().getWindow().getDecorView(), text)) {
			throw new AssertionError("Nothing on the screen shows " + text);
		}
	}

	private boolean tap(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			View target = view;
			while (!target.isClickable() && target.getParent() instanceof View
					&& !(target.getParent() instanceof ListView)) {
				target = (View) target.getParent();
			}
			if (target.getParent() instanceof ListView && !target.isClickable()) {
				ListView list = (ListView) target.getParent();
				int position = list.getPositionForView(target);
				return list.performItemClick(target, position, list.getItemIdAtPosition(position));
			}
			return target.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void withId(View view, int id, ArrayList<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			withId(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "";
			if (shown.isEmpty() && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (!shown.isEmpty() && view.getAlpha() > 0) {
				System.out.println(indent + (view.isClickable() ? "[" + shown + "]" : shown));
			}
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			String name = "image";
			int drawable = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (drawable > 0) {
				name = view.getResources().getResourceEntryName(drawable);
			}
			System.out.println(indent + "<" + name + ">");
		} else if (view instanceof WebView) {
			System.out.println(indent + "web page " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			String inner = view instanceof ListView ? indent + "  " : indent;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (view instanceof ListView && i > 0) {
					System.out.println(inner + "--");
				}
				print(((ViewGroup) view).getChildAt(i), inner);
			}
		}
	}

	/** Waits for the background tasks, and runs what they hand to the main thread. */
	static void runBackgroundWork() throws InterruptedException {
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Lets the background work finish, runs what it hands back, follows a started screen, and
	 * takes finished screens away, so that the one below comes back.
	 */
	private void settle() throws Exception {
		runBackgroundWork();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			opened.get(opened.size() - 1).pause().stop();
			opened.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup());
			settle();
			return;
		}
		Activity shown = screen();
		for (int i = opened.size() - 1; i >= 0 && opened.size() > 1; i--) {
			if (opened.get(i).get().isFinishing()) {
				ActivityController<? extends Activity> finished = opened.remove(i);
				if (finished.get() == shown) {
					finished.pause().stop();
				}
				finished.destroy();
			}
		}
		if (screen() != shown) {
			opened.get(opened.size() - 1).restart().resume();
			settle();
		}
	}
}
