/*
 * Drives two launches in a single test. On the first, the EULA dialog is accepted and the overlay
 * image is tapped to reach the main screen. The second launch runs against whatever state the
 * first left in the same Robolectric application. launch and handOn follow each started intent by
 * its class name. save both draws and prints every step, and numbers the files with the shared
 * shot counter so their names sort in the order they were taken.
 */
package com.meltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the launcher's part under Robolectric. It starts main from the MAIN/LAUNCHER
 * intent and each activity handed on, saves a PNG of each screen and open dialog under
 * target/screens/ and prints what each shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static final File SCREENS = new File("target/screens");
	private int shot;

	@Test
	public void start() throws IOException {
		SCREENS.mkdirs();
		Driver.smsInbox("Meet at six", "Call me back");

		System.out.println("== First start");
		Activity help = launch();
		// The cast holds only if the activity main hands on to has already shown an AlertDialog;
		// getLatestDialog gives whichever dialog was shown last.
		AlertDialog eula = (AlertDialog) Driver.dialog();
		save("eula", help, eula);
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the Accept click run before the overlay is
		// tapped.
		Driver.idle();
		System.out.println("tapped Accept; tapping the overlay image");
		help.findViewById(R.id.imageView_transeparent).performClick();
		// The tap on the overlay starts the next activity, and handOn builds that activity from
		// the queued intent.
		Activity screen = handOn(help);
		save("main", screen, null);

		System.out.println("== Second start");
		// The result is not kept, because launch already saves and prints the screen it reaches.
		launch();
	}

	/** Starts main as the launcher does and follows it to the activity it hands on to. */
	private Activity launch() throws IOException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start and resume, so main has already started its next activity by
		// the time handOn reads it.
		Activity main = Robolectric.buildActivity(main.class, launcher).setup().get();
		Activity next = handOn(main);
		save(next.getClass().getSimpleName(), next, null);
		return next;
	}

	private Activity handOn(Activity from) {
		// getNextStartedActivity takes the intent off the queue and gives null when nothing was
		// started, in which case the next line fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		System.out.println(from.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
		return Robolectric.buildActivity(classOf(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Works only for explicit intents whose component names a class on the test classpath;
			// an unknown name surfaces as a RuntimeException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves the screen, with the dialog drawn over it when one is open, and prints their content. */
	private void save(String name, Activity activity, Dialog dialog) throws IOException {
		// Idling first lets posted work finish before the views are measured and drawn.
		Driver.idle();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size; at w360dp-h640dp and xhdpi (2 pixels per dp), a
		// full-screen decor is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		System.out.println("screen " + activity.getClass().getSimpleName() + ":");
		print(root, "  ");
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			// A black wash with alpha 0x99 out of 0xFF dims the screen beneath the dialog.
			canvas.drawColor(0x99000000);
			// Centres the dialog on the screen: a 600-pixel-wide dialog on a 720-pixel screen is
			// shifted right by (720 - 600) / 2 = 60 pixels.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			System.out.println("dialog over it:");
			print(top, "  ");
		}
		// Pre-incrementing shot numbers the files from 1 in the order they are saved, so
		// 1-eula.png comes first.
		File file = new File(SCREENS, (++shot) + "-" + name + ".png");
		// try-with-resources closes the stream even if compress throws; PNG is lossless, so the
		// quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only the first line of a non-empty text is printed, and an image is listed by its
		// resource name only when it has an id.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ ((TextView) view).getText().toString().split("\n")[0]);
		else if (view instanceof ImageView && view.getId() != View.NO_ID)
			System.out.println(indent + "image " + view.getResources().getResourceEntryName(view.getId()));
		// The recursion passes the same indent down, so the printout is a flat list rather than a
		// nested one.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
