/*
 * These tests drive the app from its launcher entry. The first start of main starts helpScreen and
 * finishes. The EULA dialog on helpScreen decides whether the acceptance flag is stored, and once
 * it is, main starts TestConnect instead. The help screen's overlay leads on to TestConnect, but
 * when it is reached from the main screen's Help button it only closes.
 */
package com.meltaro;

import static com.meltaro.Driver.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the licence agreement and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The intent comes from the package manager, so main is started the way the home screen would
	 * start it, through the manifest's launcher filter.
	 */
	private Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks a later start than
	 * the previous call did.
	 */
	private String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheEulaAndAcceptingGoesStraightToTheMainScreenNextTime() {
		// Preferences start empty in each Robolectric test, so this is a first start.
		main first = Robolectric.buildActivity(main.class, launcher()).setup().get();
		assertEquals(helpScreen.class.getName(), started(first));
		assertTrue(first.isFinishing());

		helpScreen help = Robolectric.buildActivity(helpScreen.class).setup().get();
		AlertDialog eula = (AlertDialog) dialog();
		assertTrue(eula.isShowing());
		// The message comes from the EULA asset through readEula, so this check ties the dialog to
		// that file's text.
		assertTrue(((TextView) eula.findViewById(android.R.id.message)).getText().toString().contains("License"));
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Button clicks are dispatched through the main looper; idling runs them before the
		// assertions.
		Driver.idle();
		// Accepting only stores the flag, so the help screen stays open.
		assertFalse(help.isFinishing());

		main second = Robolectric.buildActivity(main.class, launcher()).setup().get();
		assertEquals(TestConnect.class.getName(), started(second));
	}

	@Test
	public void refusingOrCancellingTheEulaClosesTheScreen() {
		// Nothing has been accepted in this test, so every new helpScreen shows the dialog again.
		helpScreen help = Robolectric.buildActivity(helpScreen.class).setup().get();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Driver.idle();
		assertTrue(help.isFinishing());

		helpScreen again = Robolectric.buildActivity(helpScreen.class).setup().get();
		// cancel goes through the cancel listener, the same path Back takes, and must close the
		// screen as well.
		dialog().cancel();
		Driver.idle();
		assertTrue(again.isFinishing());
		// Neither refusing nor cancelling may store acceptance.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
	}

	@Test
	public void helpScreenLeadsOnToTheMainScreenAndItsHelpDialogCloses() {
		// shouldResume is static, so it is set to a known value before any TestConnect is built in
		// this test.
		TestConnect.shouldResume = false;
		helpScreen help = Robolectric.buildActivity(helpScreen.class).setup().get();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.idle();

		help.findViewById(R.id.button_help).performClick();
		Dialog more = dialog();
		assertTrue(more.isShowing());
		more.findViewById(R.id.button_ok).performClick();
		assertFalse(more.isShowing());

		help.findViewById(R.id.imageView_transeparent).performClick();
		assertEquals(TestConnect.class.getName(), started(help));
		assertTrue(help.isFinishing());

		// The main screen's Help opens the help screen again; its overlay then only closes it.
		TestConnect screen = Driver.mainScreen();
		screen.findViewById(R.id.Button_gui_help).performClick();
		assertEquals(helpScreen.class.getName(), started(screen));
		helpScreen back = Robolectric.buildActivity(helpScreen.class).setup().get();
		back.findViewById(R.id.imageView_transeparent).performClick();
		assertEquals(null, shadowOf(back).getNextStartedActivity());
		assertTrue(back.isFinishing());
	}
}
