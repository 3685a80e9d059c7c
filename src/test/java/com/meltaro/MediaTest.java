/*
 * These tests build pictures and videos in the app's cache directory. They hand the files to
 * TestConnect either as a gallery result or as a shared stream, then trace the posts.log lines
 * back to the stored media files. That shows what reached Facebook, Twitpic and Twitter. Native
 * graphics mode makes the bitmaps really decode, scale and compress, so the pixel sizes checked
 * here are real.
 */
package com.meltaro;

import static com.meltaro.Driver.dialog;
import static com.meltaro.Driver.tick;
import static com.meltaro.Driver.waitForPost;
import static com.meltaro.Driver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Pictures, videos, and what other apps share into the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

	/**
	 * The picture is a solid 1440 by 1080 JPEG. It is wider than 720, so the upload dialog scales
	 * it, and its 4:3 shape makes the expected sizes plain: 720x540 scaled, and 540x720 after one
	 * quarter turn.
	 */
	private static File picture() throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(1440, 1080, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Random bytes seeded by the size make each clip repeatable, and the size in the file name
	 * keeps clips of different sizes apart.
	 */
	private static File video(int size) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + size + ".mp4");
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return file;
	}

	/** Taps a main-screen button, picks "Choose from Gallery" and returns file from the gallery. */
	private static Dialog pickFromGallery(TestConnect screen, int button, File file) {
		screen.findViewById(button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		// The gallery request must be an ACTION_PICK intent.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// receiveResult delivers a file Uri to the screen's onActivityResult for the intent it
		// started, which opens the upload dialog that is returned next.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return dialog();
	}

	/** The media file that the stand-in stored for a posts.log line. */
	private static File sent(String line) {
		// For a line such as "facebook photos: a.jpg (x)", the name between the first ": " and the
		// first " (" is a.jpg, which resolves to target/stub-server/a.jpg.
		return new File(Driver.POSTS.getParent().toFile(), line.substring(line.indexOf(": ") + 2, line.indexOf(" (")));
	}

	private static Bitmap preview(Dialog dialog) {
		// The preview's bitmap size shows whether the picture was scaled and turned.
		return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView_pic)).getDrawable()).getBitmap();
	}

	@Test
	public void pictureRotatesAndReachesFacebookAndTwitpicWithTheLinkTweeted() throws IOException {
		TestConnect screen = Driver.mainScreen();
		Driver.loginBoth(screen);
		Dialog upload = pickFromGallery(screen, R.id.imageView_gui_picture, picture());
		// Before any turn, the preview keeps the picked width of 1440.
		assertEquals(1440, preview(upload).getWidth());

		// Pictures over 720 pixels wide are scaled to 720 before turning; quick taps each turn once.
		upload.findViewById(R.id.imageView_right).performClick();
		upload.findViewById(R.id.imageView_right).performClick();
		// Two right turns make 180 degrees, so the scaled 720x540 stays landscape; polling covers
		// turns that finish after the taps return.
		waitUntil(() -> preview(upload).getWidth() == 720);
		assertEquals(540, preview(upload).getHeight());
		upload.findViewById(R.id.imageView_left).performClick();
		// One left turn from there gives the portrait 540x720.
		waitUntil(() -> preview(upload).getWidth() == 540);
		assertEquals(720, preview(upload).getHeight());

		// nanoTime makes the caption unique, so lines from earlier runs in posts.log cannot match
		// it.
		String caption = "Picture " + System.nanoTime();
		((EditText) upload.findViewById(R.id.editText_pictext)).setText(caption);
		tick(upload, R.id.checkBox_fb_pic);
		tick(upload, R.id.checkBox_tw_pic);
		upload.findViewById(R.id.button_upload_pic).performClick();

		String photo = waitForPost(caption);
		assertTrue(photo.startsWith("facebook photos"));
		// The stored Facebook photo is 540 wide, so the turned and scaled picture is uploaded, not
		// the original file.
		assertEquals(540, BitmapFactory.decodeFile(sent(photo).getPath()).getWidth());
		// The tweet holds the caption, a space and the Twitpic link. The id after its last slash
		// must match a twitpic line, which ties the tweet to that upload.
		String tweet = waitForPost(caption + " http://twitpic.com/");
		assertTrue(tweet.startsWith("twitter status"));
		String id = tweet.substring(tweet.lastIndexOf('/') + 1);
		assertTrue(Driver.posts().contains("twitpic " + id + ": "));
	}

	@Test
	public void videoUnderTheLimitReachesFacebookByteForByte() throws IOException {
		TestConnect screen = Driver.mainScreen();
		Driver.loginFacebook(screen);
		// At 300001 bytes the clip is far under the size limit checked in the next test.
		File clip = video(300001);
		Dialog upload = pickFromGallery(screen, R.id.imageView_gui_vid, clip);
		// Videos cannot be turned, so the turn buttons are hidden.
		assertEquals(View.INVISIBLE, upload.findViewById(R.id.imageView_left).getVisibility());
		String caption = "Video " + System.nanoTime();
		((EditText) upload.findViewById(R.id.editText_pictext)).setText(caption);
		tick(upload, R.id.checkBox_fb_pic);
		upload.findViewById(R.id.button_upload_pic).performClick();

		String line = waitForPost(caption);
		assertTrue(line.startsWith("facebook videos"));
		// Every byte is compared, so any re-encoding or truncation on the way to Facebook fails
		// this check.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(sent(line).toPath()));
	}

	@Test
	public void videoFrom5Point51MegabytesOnShowsTheSizeAlert() throws IOException {
		TestConnect screen = Driver.mainScreen();
		Driver.loginFacebook(screen);
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
		// 5.51 times 1048576 is 5777653.76, which rounds up to 5777654 bytes. A file of that size
		// shows the alert, and one byte less opens the upload dialog.
		long limit = (long) Math.ceil(5.51 * 1024 * 1024);
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// setLength gives the file its exact size without writing the bytes one by one.
			file.setLength(limit);
		}
		Dialog shown = pickFromGallery(screen, R.id.imageView_gui_vid, big);
		assertEquals("Currently, only 5.5Mb video file can be uploaded",
				((TextView) shadowOf((AlertDialog) shown).getView()).getText().toString());

		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			file.setLength(limit - 1);
		}
		// One byte under the limit, the upload dialog appears instead; its upload button
		// identifies it.
		assertTrue(pickFromGallery(screen, R.id.imageView_gui_vid, big).findViewById(R.id.button_upload_pic) != null);
	}

	@Test
	public void sharedTextPictureAndVideoOpenTheirDialogs() throws IOException {
		// Each shared type must resolve to TestConnect through the manifest's filters before its
		// dialog is tried.
		for (String type : new String[] {"text/plain", "image/jpeg", "video/mp4"}) {
			Intent send = new Intent(Intent.ACTION_SEND).setType(type);
			assertEquals(TestConnect.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(send, 0).get(0).activityInfo.name);
		}
		Robolectric.buildActivity(TestConnect.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Shared words")).setup();
		assertEquals("Shared words", ((EditText) dialog().findViewById(R.id.sms_review)).getText().toString());

		Robolectric.buildActivity(TestConnect.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture()))).setup();
		// A shared picture keeps its 1080 height in the preview and shows the turn button, while a
		// shared video hides it.
		assertEquals(1080, preview(dialog()).getHeight());
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.imageView_right).getVisibility());

		Robolectric.buildActivity(TestConnect.class, new Intent(Intent.ACTION_SEND).setType("video/mp4")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video(1000)))).setup();
		assertEquals(View.INVISIBLE, dialog().findViewById(R.id.imageView_right).getVisibility());
	}
}
