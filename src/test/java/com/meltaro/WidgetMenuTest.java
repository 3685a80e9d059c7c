/*
 * Two Robolectric tests. The first builds the widget through the shadow AppWidgetManager, clicks
 * each of its four buttons and checks the intent each one starts, then replays three of those
 * intents into TestConnect. The second clicks each options-menu item on the main screen and checks
 * the intent it starts, or that the screen finishes.
 */
package com.meltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget and the menu. */
@RunWith(RobolectricTestRunner.class)
public class WidgetMenuTest {

	@Test
	public void widgetButtonsOpenTheMatchingFlow() {
		Application app = RuntimeEnvironment.getApplication();
		// get(0) takes the first receiver found for the widget update broadcast, which checks that
		// the manifest registers MeltaroWidget for it.
		assertEquals(MeltaroWidget.class.getName(), app.getPackageManager()
				.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0).get(0).activityInfo.name);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget runs the provider's onUpdate, so the view returned here already carries the
		// four click PendingIntents.
		View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(MeltaroWidget.class, R.layout.widget_layout));
		int[] buttons = {R.id.ImageButton_wstatus, R.id.ImageButton_wvid, R.id.ImageButton_wpic, R.id.ImageButton_wsms};
		String[] actions = {"status", "vid", "pic", "sms"};
		Intent[] started = new Intent[4];
		for (int i = 0; i < 4; i++) {
			widget.findViewById(buttons[i]).performClick();
			// Each click starts TestConnect through its PendingIntent; reading the intent takes it
			// off the queue, so the next pass of the loop sees only the next button's intent.
			started[i] = shadowOf(app).getNextStartedActivity();
			assertEquals(TestConnect.class.getName(), started[i].getComponent().getClassName());
			assertEquals(actions[i], started[i].getStringExtra("actions"));
		}

		// The token is stored before the intents are replayed, because these screens need someone
		// to be logged in.
		Driver.storeTwitterToken(app);
		Robolectric.buildActivity(TestConnect.class, started[0]).setup();
		// The status intent, started[0], is checked through the dialog it opens, which must
		// contain the sms_review view.
		assertTrue(Driver.dialog().findViewById(R.id.sms_review) != null);
		TestConnect sms = Robolectric.buildActivity(TestConnect.class, started[3]).setup().get();
		assertEquals(ReadSMS.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
		TestConnect vid = Robolectric.buildActivity(TestConnect.class, started[1]).setup().get();
		assertEquals("video/*", shadowOf(vid).getNextStartedActivity().getType());
	}

	@Test
	public void menuItems() {
		TestConnect screen = Driver.mainScreen();
		// Each menu click is followed at once by reading the started intent, which takes it off
		// the queue, so each check sees only the intent of its own item.
		shadowOf(screen).clickMenuItem(R.id.moreApps);
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://search?q="));

		shadowOf(screen).clickMenuItem(R.id.contactUs);
		// contactUs starts a chooser, so the mail intent to check is the one wrapped in the
		// chooser's EXTRA_INTENT.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(screen).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.meltaro"));

		shadowOf(screen).clickMenuItem(R.id.exit);
		// isFinishing is true as soon as finish has been called, which is all exit has to do.
		assertTrue(screen.isFinishing());
	}
}
