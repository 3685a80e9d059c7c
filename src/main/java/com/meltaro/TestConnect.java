/*
 * Runs one screen that posts a status, an SMS text, a picture or a video to Facebook, Twitter or
 * both. Buttons, a home-screen widget extra and share intents all lead into the same dialogs, and
 * pickers, the camera and the SMS reader come back through onActivityResult, which builds the
 * dialog for the chosen item. Facebook requests go through AsyncFacebookRunner and report to
 * PhotoUploadListener, which then starts the Twitter post when Twitter was also chosen. Twitter
 * work runs in checkForSavedLogin on a worker thread, using tokens kept in the TwitterLogin
 * preferences and reading the shared fields tmessage, twitpic and pathimg. Handlers bring results
 * from worker threads back to the UI thread to update mProgress and show toasts.
 */
package com.meltaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONTokener;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Instance fields such as bitmap, image, pic and mImageCaptureUri carry the current item between a
 * picker result, its dialog and the worker threads. Each new item overwrites them, so a later pick
 * replaces what an earlier dialog would upload.
 */
public class TestConnect extends Activity
{

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Passed to authorize in onFacebookClick, so every Facebook login asks for all of these scopes
	 * at once.
	 */
	private static final String[] PERMISSIONS =
		new String[] {"publish_stream", "read_stream", "offline_access","photo_upload"};

	/**
	 * Request codes given to startActivityForResult. onActivityResult routes on them, so each must
	 * stay distinct; it also checks a literal 10, which is not one of these.
	 */
	final static int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	final static int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	final static int PICK_SMS_RESULT_CODE = 2;
	final static int PICK_FROM_FILE = 3;
	final static int PICK_VIDEO = 4;
	final static int CAPTURE_VIDEO = 5;
	/**
	 * Message text for the Twitter worker in checkForSavedLogin. Every posting path sets it before
	 * asking for a Twitter post, and the worker reads it when it runs.
	 */
	public static String tmessage="";
	public static boolean twitterload=false;
	static boolean firsttime=false;
	/**
	 * When true, checkForSavedLogin uploads the file at pathimg and tweets its link after the
	 * message; the status and SMS paths clear it so only text is sent.
	 */
	public static boolean twitpic=false;
	/**
	 * Path of the current picture or video, set when an item is chosen or shared; the Twitter
	 * upload reads it later from the worker thread.
	 */
	static String pathimg ="";
	/**
	 * Camera output path built just before the capture starts; used when the saved capture URI
	 * gives no path.
	 */
	static String capturePath="";

	static boolean shouldResume=false;
	Typeface font;
	Button log,help;

	ImageView picture, statusUpdate,smsPost, vid, shareApp,moreApp,pic,contactUs;

	public Context con;

	/**
	 * Targets ticked in the most recent post or upload dialog. PhotoUploadListener reads
	 * postTwitter to decide whether to go on to Twitter once Facebook has answered.
	 */
	boolean postFacebook=false,postTwitter=false;
	/**
	 * Choices from the login dialog. If loginTwitter is still true after a Facebook login starts,
	 * the login listener and getFbName go on to Twitter afterwards.
	 */
	boolean loginFacebook=false,loginTwitter=false;

	/**
	 * Reset at the start of each Twitter run, then extended with a length note or replaced by the
	 * error text, and finally shown by tweetHandler.
	 */
	String tweetStatus="Posted on Twitter.";
	String progressMsg_tw="";

	EditText path;
	/**
	 * Set when the activity is started by the widget with an actions extra; mFbHandler replays
	 * widAction once a Facebook login finishes.
	 */
	boolean fromWidget=false;
	String widAction="";

	private ProgressDialog mProgress;
	private Facebook mFacebook;
	private Uri mImageCaptureUri;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it from
	 * request callbacks run on that thread.
	 */
	private Handler mRunOnUi = new Handler();



	String message = "";
	byte[] image=null;



	/**
	 * Builds the main screen, wires its buttons, restores any saved Facebook session, then handles
	 * launch intents: a widget actions extra first, then ACTION_SEND shares of text, images or
	 * video. Every posting button requires either a valid Facebook session or a stored Twitter
	 * token and opens loginDialog otherwise.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		log=(Button)findViewById(R.id.Button_gui_login);
		help=(Button)findViewById(R.id.Button_gui_help);
		statusUpdate=(ImageView)findViewById(R.id.imageView_gui_status);
		smsPost = (ImageView)findViewById(R.id.imageView_gui_sms);
		picture = (ImageView)findViewById(R.id.imageView_gui_picture);
		vid = (ImageView)findViewById(R.id.imageView_gui_vid);

		font = Typeface.createFromAsset(getAssets(),"mvboli.ttf");
		log.setTypeface(font);
		help.setTypeface(font);

		mProgress = new ProgressDialog(this);

		mFacebook = new Facebook(APP_ID);
		con=this;
		// Restore session if one exists
		SessionStore.restore(mFacebook, this);

		fromWidget=false;
		vid.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Either service is enough to proceed; which ones are actually used is chosen
				// later in the upload dialog.
				if(mFacebook.isSessionValid() || getAccessToken() != null ){

					final CharSequence[] items = {"Choose from Gallery","Capture a video"};
					final AlertDialog.Builder alertbox = new AlertDialog.Builder(TestConnect.this);
					alertbox.setTitle(" Select ");
					alertbox.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if(items[item]=="Choose from Gallery"){

								// The gallery result comes back with PICK_VIDEO, and
								// onActivityResult then checks the file size before showing the
								// upload dialog.
								Intent pickMedia = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
								pickMedia.setType("video/*");

								startActivityForResult(pickMedia, PICK_VIDEO);

							}else{
								// The capture path first warns about the 5.5 MB limit and starts
								// the camera only after OK; the limit itself is enforced in
								// onActivityResult once the recording exists.
								AlertDialog.Builder ab = new AlertDialog.Builder(TestConnect.this);
								TextView tv=new TextView(TestConnect.this);
								tv.setText("Currently, only 5.5Mb video file can be uploaded");
								tv.setTextSize(18);
								tv.setTextColor(Color.WHITE);
								tv.setGravity(Gravity.CENTER);
								ab.setView(tv);
								ab.setCancelable(true);
								ab.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
										startActivityForResult(intent, CAPTURE_VIDEO);
									}
								});
								ab.show();
							}
						}
					});
					alertbox.show();


				}else{
					loginDialog();

				}
			}
		});

		// Swaps to the pressed image on touch down and back on touch up. Returning false leaves
		// the event unconsumed, so the click listener set on the same view still fires; the three
		// listeners below work the same way.
		vid.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					vid.setImageResource(R.drawable.pressed1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					vid.setImageResource(R.drawable.im1);
				}
				return false;
			}
		});

		statusUpdate.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					statusUpdate.setImageResource(R.drawable.pressed3);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					statusUpdate.setImageResource(R.drawable.im4);
				}
				return false;
			}
		});

		picture.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					picture.setImageResource(R.drawable.pressed4);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					picture.setImageResource(R.drawable.im3);
				}
				return false;
			}
		});


		smsPost .setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					smsPost.setImageResource(R.drawable.pressed2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					smsPost.setImageResource(R.drawable.im2);
				}
				return false;
			}
		});



		statusUpdate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mFacebook.isSessionValid() || getAccessToken() != null ){
					// An empty string opens a blank status dialog, because handleSendText only
					// prefills the text when it is non-empty.
					handleSendText("");

				}else{
					loginDialog();

				}

			}
		});

		smsPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if(mFacebook.isSessionValid() || getAccessToken() != null ){

					// ReadSMS lets the user pick a message and returns it under
					// PICK_SMS_RESULT_CODE, where onActivityResult builds the SMS post dialog.
					Intent intent = new Intent(TestConnect.this,ReadSMS.class);
					startActivityForResult(intent, PICK_SMS_RESULT_CODE);


				}else{
					loginDialog();

				}



			}
		});

		picture.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				if(mFacebook.isSessionValid() || getAccessToken() != null ){

					final CharSequence[] items = {"Choose from Gallery","Capture a photo"};
					final AlertDialog.Builder alertbox = new AlertDialog.Builder(TestConnect.this);
					alertbox.setTitle(" Select ");
					alertbox.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if(items[item]=="Choose from Gallery"){


								// The picked image returns under PICK_FROM_FILE with its URI in
								// the result intent's data.
								Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent,PICK_FROM_FILE);


							}else{
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes to a timestamped JPEG in external storage.
								// mImageCaptureUri is stored before launch because
								// onActivityResult reads the capture path from this field rather
								// than from the result intent.
								capturePath= Environment.getExternalStorageDirectory()+"/t_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
								File file = new File(capturePath);
								mImageCaptureUri = Uri.fromFile(file);
								try {
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											mImageCaptureUri);
									intent.putExtra("return-data", true);
									startActivityForResult(intent, PICK_EXISTING_PHOTO_RESULT_CODE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
					alertbox.show();


				}else{
					loginDialog();

				}

			}
		});

		help.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TestConnect.shouldResume=true;
				Intent i= new Intent(getApplicationContext(), helpScreen.class);
				startActivity(i);


			}
		});

		log.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The button label, set by onResume, by a successful Facebook login and by
				// logoutHandler, decides whether a tap logs out or opens the service choice.
				if (log.getText().toString().compareToIgnoreCase("Logout")==0){
					mProgress.setMessage("Disconnecting from Facebook");
					mProgress.show();

					// Facebook logout runs on a worker thread that sends 0 on success or 1 if
					// logout threw; logoutHandler then dismisses the progress and closes the
					// activity in both cases.
					new Thread() {
						@Override
						public void run() {
							SessionStore.clear(con);
							int what = 1;
							try {
								mFacebook.logout(con);
								what = 0;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							logoutHandler.sendMessage(logoutHandler.obtainMessage(what));
						}
					}.start();
					// Twitter tokens are cleared at once on the UI thread, without waiting for the
					// Facebook thread; the empty values make getAccessToken return null, which is
					// how the rest of the screen sees Twitter as logged out.
					SharedPreferences settings = TestConnect.this.getSharedPreferences("TwitterLogin", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					//Clearing twitter saved tokens
					editor.putString("accessTokenToken", "");
					editor.putString("accessTokenSecret", "");

					// Commit the edits!
					editor.commit();
				}else{
					final Dialog logindialog = new Dialog(TestConnect.this);
					logindialog.setCancelable(true);
					logindialog.setTitle("        Login         ");
					logindialog.setContentView(R.layout.custom_dialog);



					final CheckBox fb =(CheckBox)logindialog.findViewById(R.id.checkBox_facebook1);
					final CheckBox tw =(CheckBox)logindialog.findViewById(R.id.checkBox_twitter1);
					final Button ok =(Button)logindialog.findViewById(R.id.button_selectpost1);

					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(fb.isChecked())
								loginFacebook=true;
							else
								loginFacebook=false;
							if(tw.isChecked()){
								loginTwitter=true;

							}else{
								loginTwitter=false;
							}
							// Facebook takes priority when both boxes are ticked. Only
							// loginFacebook is reset here, so loginTwitter stays true and the
							// Facebook login listener continues with Twitter afterwards.
							if(loginFacebook){
								logindialog.dismiss();
								loginFacebook=false;
								onFacebookClick();
							}else if(loginTwitter){
								logindialog.dismiss();
								loginTwitter=false;
								// Twitter alone goes straight to checkForSavedLogin, which opens
								// AuthActivity when no token is stored.
								checkForSavedLogin();
								firsttime=false;

							}else{
								Toast.makeText(TestConnect.this, "Select atleast one option",Toast.LENGTH_LONG).show();
							}
						}
					});
					logindialog.show();
				}

			}
		});

		// A non-null actions extra marks a widget launch. Without any login the action is kept in
		// widAction, and mFbHandler runs it once Facebook login completes.
		final Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		try{
			String actions = intent.getStringExtra("actions");
			if(actions!=null){
				fromWidget=true;
				widAction=actions;
				if(mFacebook.isSessionValid() || getAccessToken() != null ){
					handleWidget(actions);
				}else{
					loginDialog();

				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Share intents are sent to a handler by MIME type: plain text to the status dialog,
		// images and videos to their upload dialogs. Other types, or a missing type, are ignored.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
				handleSendText(sharedText); // Handle text being sent
			} else if (type.startsWith("image/")) {

				handleSendImage(intent); // Handle single image being sent
			}else if (type.startsWith("video/")) {
				handleSendVideo(intent);

			}
		} 
	}

	/**
	 * Maps a widget action name, compared without regard to case, to the same flow its button
	 * starts: status dialog, video picker, image picker or SMS reader. Any other name does
	 * nothing.
	 */
	public void handleWidget(String actions)
	{
		if(actions.compareToIgnoreCase("status")==0){
			handleSendText("");
		}else if(actions.compareToIgnoreCase("vid")==0){

			Intent pickMedia = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			pickMedia.setType("video/*");

			startActivityForResult(pickMedia, PICK_VIDEO);
		}
		else if(actions.compareToIgnoreCase("pic")==0)
		{
			Intent pintent=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pintent, PICK_FROM_FILE);

		}

		else if(actions.compareToIgnoreCase("sms")==0)
		{
			Intent intent = new Intent(TestConnect.this,ReadSMS.class);
			startActivityForResult(intent, PICK_SMS_RESULT_CODE);
		}
	}

	/**
	 * Refreshes the main button label each time the screen returns, so it reflects logins made in
	 * AuthActivity or the Facebook dialog.
	 */
	protected void onResume() {
		super.onResume();
		if(!mFacebook.isSessionValid() && getAccessToken() == null){
			log.setText("Login");
		}else
			log.setText("Logout");

	}

	/**
	 * Shown whenever a post is attempted with no login at all. Its OK handler follows the same
	 * rule as the main login button: Facebook first, Twitter chained when both are ticked, and a
	 * toast when neither is.
	 */
	public void loginDialog(){
		final Dialog logindialog = new Dialog(TestConnect.this);

		logindialog.setCancelable(true);
		logindialog.setTitle("        Login         ");
		logindialog.setContentView(R.layout.custom_dialog);

		final CheckBox fb =(CheckBox)logindialog.findViewById(R.id.checkBox_facebook1);
		final CheckBox tw =(CheckBox)logindialog.findViewById(R.id.checkBox_twitter1);
		final Button ok =(Button)logindialog.findViewById(R.id.button_selectpost1);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(fb.isChecked())
					loginFacebook=true;
				else
					loginFacebook=false;
				if(tw.isChecked()){
					loginTwitter=true;

				}else{
					loginTwitter=false;
				}
				if(loginFacebook){

					logindialog.dismiss();
					loginFacebook=false;
					onFacebookClick();
				}else if(loginTwitter){
					logindialog.dismiss();
					loginTwitter=false;
					checkForSavedLogin();
					firsttime=false;

				}else{
					Toast.makeText(TestConnect.this, "Select atleast one option",Toast.LENGTH_LONG).show();
				}
			}
		});
		logindialog.show();
	}

	/**
	 * Receives the result of the main button's logout thread. A failure shows a network error, a
	 * success resets the label and shows a toast, and both outcomes finish the activity.
	 */
	private Handler logoutHandler = new Handler(){
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			if (msg.what == 1) {
				Toast.makeText(TestConnect.this, "Network error",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				log.setText("Login");
				Toast.makeText(TestConnect.this, "Disconnected from Facebook",Toast.LENGTH_SHORT).show();

				finish();
			}
		}
	};

	/**
	 * Runs on the UI thread after a rotation thread finishes: hides the progress and puts the
	 * rotated bitmap in the dialog preview, skipping the update when either the preview or the
	 * bitmap is null.
	 */
	private Handler imgRotationHandler =  new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mProgress.dismiss();
			if(pic !=null && bitmap!=null)
				pic.setImageBitmap(bitmap);
		}
	};

	/**
	 * Lets worker threads show mProgress, since dialogs have to be shown from the UI thread;
	 * callers set the message before sending.
	 */
	private Handler showProgressHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			mProgress.show();
		}
	};

	// Facebook handler
	private Handler mFbHandler = new Handler()
	{
		// Gets the outcome of getFbName. With what 0 the profile name is stored through
		// SessionStore, an empty name being saved as No Name; any other value shows the connected
		// toast. A pending widget action then runs, since a session now exists.
		public void handleMessage(Message msg)
		{
			mProgress.dismiss();

			if (msg.what == 0) 
			{
				String username = (String)msg.obj;
				username = (username.equals("")) ? "No Name" : username;
				SessionStore.saveName(username, TestConnect.this);
			} 
			else
			{
				Toast.makeText(TestConnect.this,"Connected to Facebook",Toast.LENGTH_SHORT).show();
			}

			if(fromWidget)
				handleWidget(widAction);
			
		}
	};

	/**
	 * Result of fbLogout: 1 shows a failure toast, anything else the disconnected toast. Unlike
	 * logoutHandler it keeps the activity open.
	 */
	private Handler fbLogoutHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			mProgress.dismiss();

			if (msg.what == 1) 
				Toast.makeText(TestConnect.this, "Facebook logout failed", Toast.LENGTH_SHORT).show();	

			
			else
				Toast.makeText(TestConnect.this, "Disconnected from Facebook", Toast.LENGTH_SHORT).show();	

		}
	};

	/**
	 * Runs after the Twitter worker thread ends and shows tweetStatus, which holds the success
	 * text, possibly with a length note, or the Twitter error message.
	 */
	private Handler tweetHandler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			mProgress.dismiss();

			Toast.makeText(TestConnect.this, "" + tweetStatus, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Status dialog counter state: twitterFlag turns trimming to 140 on, prevTextLength stops
	 * repeated work on unchanged length, chrCount holds the URL-adjusted count, and savedMsgText
	 * keeps the untrimmed text so unticking Twitter can restore it.
	 */
	private boolean twitterFlag = false;
	private int prevTextLength = 0;
	private int chrCount=0;
	private TextView charCount;
	private boolean saveFlag = true;
	private String savedMsgText;
	private EditText msgStatus;

	private Dialog postStatus;
	private CheckBox twStatus;
	private CheckBox fbStatus;
	private boolean statusPost=true;

	private ProgressDialog progressDialog;


	/**
	 * The same counter and trimming state for the SMS post dialog, kept apart so the two dialogs
	 * do not share counts or saved text.
	 */
	private EditText msgSMS;
	private CheckBox twSMS;
	private CheckBox fbSMS;

	private Dialog postSMS;
	private boolean twitterFlagSMS = false;
	private TextView charCountSMS;
	private int prevTextLengthSMS = 0;
	private int chrCountSMS=0;
	private boolean saveFlagSMS = true;
	private String savedMsgTextSMS;

	/**
	 * Opens the status dialog, optionally prefilled with shared text. The watcher counts
	 * characters against 140 with each URL counted at a fixed length; ticking Twitter shows the
	 * counter and trims the text, unticking restores the saved text. Posting checks the network, a
	 * target and non-empty text, and shortens URLs in the background first whenever any are
	 * detected.
	 */
	void handleSendText(String sharedText)
	{

		postStatus=new Dialog(con);
		postStatus.setTitle("               Update Status             ");
		postStatus.setCancelable(true);
		postStatus.setContentView(R.layout.post);
		msgStatus=(EditText)postStatus.findViewById(R.id.sms_review);
		charCount=(TextView)postStatus.findViewById(R.id.char_count);
		charCount.setVisibility(View.GONE);

		msgStatus.addTextChangedListener(new TextWatcher()  {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only acts when the length changed. The setText calls below fire this watcher
				// again, and this check stops the repeat once the trimmed length has been recorded
				// in prevTextLength.
				if(msgStatus.getText().length() != prevTextLength)
				{
					if(detectURLs(msgStatus.getText().toString()))
					{
						// With URLs present, the count and the trim both treat a URL as one
						// fixed-size unit, so getURLsSubString keeps a link whole or drops it
						// rather than cutting it.
						chrCount = getURLsMsgCount(msgStatus.getText().toString());

						charCount.setText(chrCount+"/140");

						if(twitterFlag && chrCount > 140)
						{
							msgStatus.setText(getURLsSubString(msgStatus.getText().toString(), 140));
							msgStatus.setSelection(msgStatus.getText().length());
							chrCount = getURLsMsgCount(msgStatus.getText().toString());
							charCount.setText(chrCount+"/140");
						}
					}
					else
					{
						// Without URLs the text is simply cut to its first 140 characters and the
						// counter shows the real length.
						if(twitterFlag && msgStatus.getText().length() > 140)
						{
							msgStatus.setText(msgStatus.getText().toString().substring(0, 140));
							msgStatus.setSelection(msgStatus.getText().length());
						}
						charCount.setText(msgStatus.getText().length()+"/140");
					}

					// saveFlag is cleared when Twitter is ticked, so the first change after that,
					// normally the trim, is not stored as savedMsgText; the flag is then set back
					// to true for later edits.
					if(saveFlag)
					{
						savedMsgText = msgStatus.getText().toString();
					}
					saveFlag = true;
					prevTextLength = msgStatus.getText().length();
				}
			}
		});

		if(sharedText.length()>0){
			msgStatus.setText(sharedText);
			msgStatus.setSelection(msgStatus.getText().length());
		}


		Button btnp=(Button)postStatus.findViewById(R.id.button_sms_post);

		twStatus=(CheckBox)postStatus.findViewById(R.id.checkBox_sms_twitter);

		twStatus.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking Twitter shows the counter and trims right away when the last count was
				// over 140; unticking hides it and puts back savedMsgText with the cursor at the
				// end.
				if(isChecked)
				{
					charCount.setVisibility(View.VISIBLE);
					String txtMsg = msgStatus.getText().toString();
					saveFlag = false;
					twitterFlag = true;
					if(chrCount > 140)
					{
						txtMsg = getURLsSubString(txtMsg,140);
						msgStatus.setText(txtMsg);
						msgStatus.setSelection(msgStatus.getText().length());
					}
				}
				else
				{
					charCount.setVisibility(View.GONE);
					twitterFlag = false;
					msgStatus.setText(savedMsgText);
					msgStatus.setSelection(msgStatus.getText().length());
				}
			}
		});

		fbStatus=(CheckBox)postStatus.findViewById(R.id.checkBox_sms_facebook);

		btnp.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				if(!isOnline())
				{
					Toast.makeText(con, "Network Unreachable", Toast.LENGTH_LONG).show();
					return;
				}
				// Checks run in order: network, at least one target, then non-empty text; each
				// failure shows its own toast and posts nothing.
				if(fbStatus.isChecked()||twStatus.isChecked())
				{
					if(msgStatus.length()<1)
						Toast.makeText(getApplicationContext(), "Enter Some Text", Toast.LENGTH_LONG).show();
					else
					{
						if(detectURLs(msgStatus.getText().toString()))
						{
							// statusPost true makes ShortedURLMessage.onPostExecute hand the
							// shortened text to actionStatusPost; the SMS dialog sets it false to
							// use actionSMSPost.
							statusPost=true;
							progressDialog = ProgressDialog.show(con, "", "Shortening URLs. Please wait...");
							ShortedURLMessage shortenURL = new ShortedURLMessage();
							shortenURL.execute(msgStatus.getText().toString());
						}
						else
						{
							actionStatusPost(msgStatus.getText().toString());
						}
					}
				}
				else
					Toast.makeText(getApplicationContext(), "Select atleast one option", Toast.LENGTH_LONG).show();

			}
		});

		postStatus.show();

	}


	/**
	 * Posts the given text, which may be the URL-shortened form, to the ticked services. Facebook
	 * restores the saved session and, if it is valid, sends a feed post whose reply goes to
	 * PhotoUploadListener; without a valid session it starts Facebook login instead. Twitter sets
	 * tmessage, clears twitpic and hands off to checkForSavedLogin.
	 */
	private void actionStatusPost(String message)
	{
		// Tests the dialog's own text, not the message argument, so an emptied dialog posts
		// nothing even when shortening returned text.
		if(msgStatus.length()>0)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgStatus.getWindowToken(), 0);

			if(fbStatus.isChecked())
				postFacebook=true;
			else
				postFacebook=false;
			if(twStatus.isChecked()){
				postTwitter=true;
				progressMsg_tw="Updating status on Twitter...";
			}else
				postTwitter=false;

			if(postFacebook)
			{
				SessionStore.restore(mFacebook, con);
				if ( mFacebook.isSessionValid() )
				{					                   
					postStatus.dismiss();
					mProgress.setMessage("Updating status on Facebook...");
					mProgress.show();

					AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
					Bundle params = new Bundle();
					tmessage=message;
					params.putString("message", message);
					twitpic=false;
					mAsyncFbRunner.request("me/feed", params, "POST", new PhotoUploadListener(), null);
				}
				else
				{
					onFacebookClick();

				}

			}
			else if(postTwitter){
				twitpic=false;
				postStatus.dismiss();
				mProgress.setMessage("Updating status on Twitter...");
				mProgress.show();
				tmessage=message;
				firsttime=true;
				checkForSavedLogin();
			}

		}
	}

	/**
	 * Same steps as actionStatusPost, driven by the SMS dialog's text field, checkboxes and
	 * dialog.
	 */
	private void actionSMSPost(String message)
	{
		if(msgSMS.length()>0)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgSMS.getWindowToken(), 0);

			if(fbSMS.isChecked())
				postFacebook=true;
			else
				postFacebook=false;
			if(twSMS.isChecked()){
				postTwitter=true;
				progressMsg_tw="Updating status on Twitter...";
			}else
				postTwitter=false;

			if(postFacebook)
			{
				SessionStore.restore(mFacebook, con);
				if ( mFacebook.isSessionValid() )
				{					                   
					postSMS.dismiss();
					mProgress.setMessage("Updating status on Facebook...");
					mProgress.show();

					AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
					Bundle params = new Bundle();
					tmessage=message;
					params.putString("message", message);
					twitpic=false;
					mAsyncFbRunner.request("me/feed", params, "POST", new PhotoUploadListener(), null);
				}
				else
				{

					onFacebookClick();

				}

			}
			else if(postTwitter){
				twitpic=false;
				postSMS.dismiss();
				mProgress.setMessage("Updating status on Twitter...");
				mProgress.show();
				tmessage=message;
				firsttime=true;
				checkForSavedLogin();
			}

		}
	}

	/**
	 * A plain substring test: www anywhere in the text, or any of the three scheme prefixes, turns
	 * on URL counting and shortening, whether or not a whole link is present.
	 */
	private boolean detectURLs(String msg)
	{
		return (msg.contains("www")||
				msg.contains("http://") ||
				msg.contains("https://") ||
				msg.contains("ftp://"));
	}

	// Cuts the message to the given length, counting each URL as a shortened link
	private String getURLsSubString(String msg, int length)
	{
		msg += ".";
		String txtMsg = "";
		int count = 0;
		String[] words = msg.split(" ");
		int i = 0;
		while(i < words.length)
		{
			try {
				// new URL succeeds only for words with a scheme the JVM knows, such as http, https
				// or ftp, so a bare www word throws and is counted as text. A URL word costs 27,
				// its counted 26 plus a space, and is dropped whole if it would pass the limit.
				new URL(words[i]);
				count += 27;
				if(count>length)
					return txtMsg;
				txtMsg += words[i] + " ";

			} catch (MalformedURLException e) 
			{
				String temp = words[i];
				count += temp.length()+1;
				if(count >length)
				{
					// Cuts the word that crossed the limit so the result is exactly length long.
					// With length 10 and the text hello world, the period makes the words hello
					// and world., the count goes 6 then 13, temp keeps 6-(13-1-10)=4 characters,
					// and the result is hello worl, 10 characters.
					temp = temp.substring(0, words[i].length()-(count-1-length));
					txtMsg +=temp;
					return txtMsg;
				}
				txtMsg += words[i] + " ";
				System.out.print(words[i] + " ");
			}
			i++;
		}
		return msg;
	}

	// Message length with every URL counted as 26 characters
	private int getURLsMsgCount(String msg)
	{
		// Splits on single spaces and replaces each URL word's real length with 26. A 50-character
		// message holding one 40-character URL counts 50 - (40 - 26) = 36; words that fail URL
		// parsing keep their real length.
		String[] words = msg.split(" ");
		int msgLength = msg.length();
		int subLength = 0;
		int i = 0;
		while(i < words.length)
		{
			try {
				new URL(words[i]);
				subLength += (words[i].length() - 26);
			} catch (MalformedURLException e) {
				System.out.print(words[i] + " ");
			}
			i++;
		}
		return(msgLength-subLength);
	}

	/**
	 * Shortens every URL word on a background thread, then posts on the UI thread through the
	 * action statusPost selects and closes the wait dialog. Words are split on any whitespace and
	 * rejoined with single spaces, leaving a trailing space.
	 */
	private class ShortedURLMessage extends AsyncTask<String, Void, String>
	{
		StringBuilder strTemp = new StringBuilder();

		protected String doInBackground(String... message) 
		{
			String[] words = message[0].split("\\s");
			int i = 0;
			while(i < words.length)
			{
				try {
					new URL(words[i]);
					// CreateUrl makes a blocking network call, which is why this runs in
					// doInBackground; when shortening fails, the word ERROR takes the link's place
					// in the message.
					strTemp.append(CreateUrl(words[i])+" ");
				} catch (MalformedURLException e) 
				{
					strTemp.append(words[i]+" ");
				}
				i++;
			}
			return strTemp.toString();
		}

		protected void onPostExecute(String result) 
		{
			if(statusPost) 
			{
				// The post runs before the wait dialog is closed, so the posting progress appears
				// while the shortening dialog is still up.
				actionStatusPost(result);
			}else
				actionSMSPost(result);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) 
		{
		}

		@Override
		protected void onPreExecute() 
		{
		}
	}

	/**
	 * Asks the TinyURL creation API, with a blocking GET, for a short form of the URL-encoded
	 * original and returns the first line of the reply. A non-200 status, an empty body or any
	 * IOException yields ERROR. Being a network call, it must be kept off the UI thread.
	 */
	public static String CreateUrl(String original)
	{
		String tinyUrl = "ERROR";

		try
		{
			HttpClient client = new DefaultHttpClient();
			String urlTemplate = "http://tinyurl.com/api-create.php?url=%s";
			String uri = String.format(urlTemplate, URLEncoder.encode(original, "UTF-8"));
			HttpGet request = new HttpGet(uri);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			try
			{
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				if (statusCode != HttpStatus.SC_OK)
				{
					String errorTemplate = "unexpected response: %d";
					String msg = String.format(errorTemplate, statusCode);
					throw new IOException(msg);
				}

				String enc = "utf-8";
				Reader reader = new InputStreamReader(in, enc);
				BufferedReader bufferedReader = new BufferedReader(reader);
				tinyUrl = bufferedReader.readLine();
				if (tinyUrl == null)
				{
					throw new IOException("empty response");
				}

				System.out.println("Created Url-"+tinyUrl);
			}
			finally
			{
				// Closes the reply stream and shuts the client down on every path once the request
				// has returned, including the two thrown errors above.
				in.close();
				client.getConnectionManager().shutdown();
			}
		}
		catch (IOException e)
		{
			tinyUrl = "ERROR";
			System.out.println("tiny url error="+e);
		}
		return tinyUrl;
	}

	/**
	 * True when an active network exists and is connected or still connecting; with no active
	 * network it returns false.
	 */
	public boolean isOnline() 
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Handles an image shared from another app: resolves the EXTRA_STREAM URI to a file path
	 * through the media store, falling back to the URI's own path, decodes it, keeps a JPEG copy
	 * in image and opens the upload dialog. The picker branch of onActivityResult builds the same
	 * dialog, so the two must be kept in step.
	 */
	void handleSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		String str;
		bitmap=null;
		str="";


		try{
			mImageCaptureUri=imageUri;
			str=getRealPathFromURI(mImageCaptureUri);
			if(str==null)
				str=mImageCaptureUri.getPath();


		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// A share without a stream URI leaves mImageCaptureUri null and ends in the error toast
		// below.
		if (mImageCaptureUri != null) 
		{
			pathimg=str;
			bitmap = BitmapFactory.decodeFile(str);
			try{
				// image holds the JPEG bytes sent as the Facebook photo; the rotation threads
				// regenerate it after every turn so the upload matches the preview.
				image=getbyte(bitmap);
				final Dialog picture = new Dialog(TestConnect.this);
				picture.setTitle("            Upload Picture          ");
				picture.setCancelable(true);
				picture.setContentView(R.layout.picture);
				pic=(ImageView)picture.findViewById(R.id.imageView_pic);
				final EditText text=(EditText)picture.findViewById(R.id.editText_pictext);
				Button upload=(Button)picture.findViewById(R.id.button_upload_pic);
				final CheckBox fb_pic=(CheckBox)picture.findViewById(R.id.checkBox_fb_pic);
				final CheckBox tw_pic=(CheckBox)picture.findViewById(R.id.checkBox_tw_pic);
				ImageView left=(ImageView)picture.findViewById(R.id.imageView_left);
				ImageView right=(ImageView)picture.findViewById(R.id.imageView_right);

				pic.setImageBitmap(bitmap);
				left.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						mProgress.setMessage("Rotating....");
						// One thread only sends to showProgressHandler to show the progress; the
						// second rotates the shared bitmap by -90 degrees, re-encodes image and
						// signals imgRotationHandler to refresh the preview. Each tap rotates the
						// current bitmap again under the activity's lock, so quick taps turn one
						// after another and turns add up.
						Thread thr=new Thread()
						{
							@Override
							public void run() {
								showProgressHandler.sendEmptyMessage(0);
							}
						};
						thr.start();
						Thread th=new Thread()
						{
							public void run()
							{
								synchronized(TestConnect.this){
									bitmap=getRotatedimg(bitmap,-90);

									image=getbyte(bitmap);
								}
								imgRotationHandler.sendEmptyMessage(0);
							}
						};
						th.start();
					}
				});

				right.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						mProgress.setMessage("Rotating....");
						Thread thr=new Thread()
						{
							@Override
							public void run() {
								showProgressHandler.sendEmptyMessage(0);
							}
						};
						thr.start();
						Thread th=new Thread()
						{
							public void run()
							{
								synchronized(TestConnect.this){
									bitmap=getRotatedimg(bitmap,90);
									image=getbyte(bitmap);
								}
								imgRotationHandler.sendEmptyMessage(0);
							}
						};
						th.start();

					}
				});


				upload.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

						if(fb_pic.isChecked())
							postFacebook=true;
						else
							postFacebook=false;
						if(tw_pic.isChecked()){
							postTwitter=true;
							twitpic=true;
							progressMsg_tw="Uploading picture on Twitter...";
						}else
							postTwitter=false;

						// Facebook and Twitter are exclusive here: with both ticked only Facebook
						// is sent now, and PhotoUploadListener starts the Twitter upload when
						// Facebook answers, using the twitpic flag and progressMsg_tw set above.
						if(postFacebook){
							SessionStore.restore(mFacebook, con);
							if ( mFacebook.isSessionValid() )
							{					                   
								picture.dismiss();
								String ms="";
								mProgress.setMessage("Uploading picture on Facebook...");
								Thread thr=new Thread()
								{
									@Override
									public void run() {
										showProgressHandler.sendEmptyMessage(0);
									}
								};
								thr.start();

								// The caption is optional; a blank field sends an empty message
								// with the photo.
								if(text.getText().length() > 0)
									ms=text.getText().toString();
								
								
								AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
								Bundle params = new Bundle();
								// Waits for a rotation that is still running, so the photo matches the preview.
								synchronized(TestConnect.this){
									params.putByteArray("photo", image);
								}
								tmessage=text.getText().toString();
								params.putString("message", ms);
								mAsyncFbRunner.request("me/photos", params, "POST", new PhotoUploadListener(), null);
							}
							else
							{
								onFacebookClick();

							}

						}else if(postTwitter){
							twitpic=false;
							picture.dismiss();
							mProgress.setMessage("Uploading Picture on Twitter...");
							mProgress.show();
							// tmessage becomes the caption and twitpic ends up true, so
							// checkForSavedLogin uploads the file at pathimg and tweets the
							// caption followed by the picture link.
							tmessage=text.getText().toString();
							twitpic=true;
							firsttime=true;
							checkForSavedLogin();

						}else
							Toast.makeText(getApplicationContext(),"Select atleast one option",Toast.LENGTH_LONG).show();
					}
				});



				picture.show();

			}catch(Exception e){
				e.printStackTrace();
			}




		}else
		{ 
			Toast.makeText(getApplicationContext(), "Error selecting image from the gallery.", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Handles a shared video: resolves its path, measures the file, shows a thumbnail and opens
	 * the upload dialog only when the file is under 5.51 MB, showing an alert otherwise. The
	 * shared layout's rotate buttons are hidden because rotation applies only to pictures.
	 */
	void handleSendVideo(Intent intent) {
		Uri selectedVideoLocation = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		pathimg=null;

		pathimg=getRealVideoPathFromURI(selectedVideoLocation);
		if(pathimg==null)
			pathimg=selectedVideoLocation.getPath();

		File file = new File(pathimg);
		double bytes = file.length();

		System.gc();

		// Bytes become megabytes through two divisions by 1024: a 6,000,000-byte file gives about
		// 5.72, which is over the 5.51 cut-off checked below.
		double megabytes = bytes / 1024;
		megabytes = megabytes / 1024;

		final Dialog picture = new Dialog(TestConnect.this);
		picture.setTitle("            Upload Video          ");
		picture.setCancelable(true);
		picture.setContentView(R.layout.picture);
		pic=(ImageView)picture.findViewById(R.id.imageView_pic);
		final EditText text=(EditText)picture.findViewById(R.id.editText_pictext);
		Button upload=(Button)picture.findViewById(R.id.button_upload_pic);
		final CheckBox fb_pic=(CheckBox)picture.findViewById(R.id.checkBox_fb_pic);
		final CheckBox tw_pic=(CheckBox)picture.findViewById(R.id.checkBox_tw_pic);
		ImageView left=(ImageView)picture.findViewById(R.id.imageView_left);
		ImageView right=(ImageView)picture.findViewById(R.id.imageView_right);

		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);

		// ThumbnailUtils exists from API level 8, so older devices show the app icon as the
		// preview instead.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
			Bitmap bMap = ThumbnailUtils.createVideoThumbnail(pathimg,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			pic.setImageBitmap(bMap);
		}else{
			pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		}

		upload.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

				if(fb_pic.isChecked())
					postFacebook=true;
				else
					postFacebook=false;
				if(tw_pic.isChecked()){
					postTwitter=true;
					twitpic=true;
					progressMsg_tw="Uploading Video on Twitter...";
				}else
					postTwitter=false;

				if(postFacebook){
					SessionStore.restore(mFacebook, con);
					if ( mFacebook.isSessionValid() )
					{					                   
						picture.dismiss();
						mProgress.setMessage("Uploading Video on Facebook...");
						mProgress.show();
						Log.e("path",pathimg);
						// The file name sent with the upload is the last path segment; the message
						// and description fall back to Video when the caption is empty.
						String[] pathParts=pathimg.split("/");
						String dataname = pathParts[pathParts.length-1];
						String dataMsg="Video";
						if(text.length()>0)
							dataMsg=text.getText().toString();

						byte[] vdata;
						AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);



						try {
							// The whole file is read into memory before the request to me/videos,
							// whose reply goes to PhotoUploadListener. If opening or reading
							// fails, no request is sent: the progress closes with an error toast.
							InputStream is = new FileInputStream(pathimg);

							vdata = readBytes(is);
							Bundle param = new Bundle();
							param.putString("filename", dataname);
							tmessage=text.getText().toString();
							param.putString("message",dataMsg);
							param.putString("description", dataMsg );
							param.putByteArray("video", vdata );
							System.gc();
							mAsyncRunner.request("me/videos",param,"POST", new PhotoUploadListener(), null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							mProgress.dismiss();
							Toast.makeText(TestConnect.this, "FileNotfound error", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							mProgress.dismiss();
							Toast.makeText(TestConnect.this, "IO errors.", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						onFacebookClick();

					}

				}else if(postTwitter){
					twitpic=false;
					picture.dismiss();
					mProgress.setMessage("Uploading Video on Twitter...");
					mProgress.show();
					tmessage=text.getText().toString();
					twitpic=true;
					firsttime=true;
					checkForSavedLogin();
				}else
					Toast.makeText(getApplicationContext(),"Select atleast one option",Toast.LENGTH_LONG).show();
			}
		});


		if(megabytes<5.51)
			picture.show();
		else{
			AlertDialog.Builder ab = new AlertDialog.Builder(TestConnect.this);
			TextView tv=new TextView(TestConnect.this);
			tv.setText("Currently, only 5.5Mb video file can be uploaded");
			tv.setTextSize(18);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			ab.setView(tv);
			ab.setCancelable(true);
			ab.setNeutralButton("OK", null);
			ab.show();
		}

	}

	/**
	 * Starts Facebook authorization for PERMISSIONS in forced dialog mode; FbLoginDialogListener
	 * receives the outcome.
	 */
	private void onFacebookClick() {
		mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new FbLoginDialogListener());
	}

	/**
	 * After login, reads the me object on a worker thread and sends its name field to mFbHandler
	 * with what 0, or what 1 with an empty name if the request or JSON parsing throws. When
	 * loginTwitter is still set, the Twitter step starts from this same thread.
	 */
	private void getFbName() 
	{
		mProgress.setMessage("Finalizing ...");
		mProgress.show();

		new Thread() 
		{
			@Override
			public void run () 
			{
				String name = "";
				int what = 1;

				try 
				{
					String me = mFacebook.request("me");
					JSONObject jso = (JSONObject) new JSONTokener(me).nextValue();
					name = jso.getString("name");
					what = 0;
				} 
				catch ( Exception ex) 
				{
					ex.printStackTrace();
				}

				mFbHandler.sendMessage(mFbHandler.obtainMessage(what, name));
				if(loginTwitter){
					checkForSavedLogin();
				}
			}
		}.start();
	}	

	/**
	 * Same logout steps as the main button's logout, but reports to fbLogoutHandler, which leaves
	 * the activity open.
	 */
	private void fbLogout()
	{
		mProgress.setMessage("Disconnecting from Facebook");
		mProgress.show();

		new Thread() 
		{
			@Override
			public void run() 
			{
				SessionStore.clear(TestConnect.this);
				int what = 1;

				try 
				{
					mFacebook.logout(TestConnect.this);
					what = 0;
				} 
				catch ( Exception ex) 
				{
					ex.printStackTrace();
				}

				fbLogoutHandler.sendMessage(fbLogoutHandler.obtainMessage(what));
			}
		}.start();
	}


	/**
	 * Encodes the bitmap as JPEG at quality 50 in memory. A null bitmap throws here; the dialog
	 * builders call it inside their try blocks.
	 */
	public byte[] getbyte(Bitmap bt){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bt.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		return stream.toByteArray();
	}



	/**
	 * Reads the stream to its end in 1024-byte chunks, appending only the len bytes each read
	 * returned, and hands the collected data back as one array.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException { 

		// this is storage overwritten on each iteration with bytes 

		int bufferSize = 1024; 

		byte[] buffer = new byte[bufferSize]; 



		// we need to know how may bytes were read to write them 

		// to the byteBuffer 

		int len = 0; 

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(); 

		while ((len = inputStream.read(buffer)) != -1) { 

			byteBuffer.write(buffer, 0, len);

		} 



		// and then we can return your byte array. 

		return byteBuffer.toByteArray(); 

	} 

	/**
	 * Looks up the file path in the media store's DATA column for a content URI. It returns null
	 * when the query gives no cursor, and the callers then fall back to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {android.provider.MediaStore.Images.Media.DATA};
		String s=null;
		Cursor cursor = this.managedQuery(contentUri, proj, null, null, null); 
		if(cursor!=null){
			int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s= cursor.getString(column_index);
		}
		return s;

	}
	/**
	 * Same lookup as getRealPathFromURI, but reading the video DATA column, for the video share
	 * and picker paths.
	 */
	public String getRealVideoPathFromURI(Uri contentUri) {
		String[] proj = {android.provider.MediaStore.Video.Media.DATA};
		String s=null;
		Cursor cursor = this.managedQuery(contentUri, proj, null, null, null); 
		if(cursor!=null){
			int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			s= cursor.getString(column_index);
		}
		return s;

	}
	/**
	 * Current picture shared by the upload dialog, the rotation threads and getbyte; it is decoded
	 * from the chosen file and replaced after each rotation.
	 */
	Bitmap bitmap=null;
	/**
	 * Shrinks pictures wider or taller than 720 pixels, using the longer side's ratio for both
	 * sides, then rotates by degree. For a 1440x1080 source the ratio is 0.5, the scaled size
	 * 720x540, and a 90-degree turn returns 540x720.
	 */
	public  Bitmap getRotatedimg(Bitmap source,int degree){
		// Clears the field before the work; the rotation threads assign the result back to it, and
		// imgRotationHandler skips a null bitmap in the meantime.
		bitmap=null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		System.gc();
		int targetW = 720;

		// Scale large images down so that the longer side is 720 before rotating
		if(source.getWidth() > targetW ||
				source.getHeight() > targetW){
			float percentage = (float)targetW / Math.max(source.getWidth(), source.getHeight());
			int targetH = (int)Math.ceil(source.getHeight()*percentage);
			source = Bitmap.createScaledBitmap(source,(int)Math.ceil(source.getWidth()*percentage),targetH,true);
		}
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

	}

	public void clearAllResources(){
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Routes returns from the pickers, camera and SMS reader by request code. Photos get the
	 * upload dialog with rotation, SMS text gets the post dialog, and videos get the size-checked
	 * upload dialog; cancelled results show a toast. These dialogs match those in handleSendImage,
	 * handleSendText and handleSendVideo.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PICK_EXISTING_PHOTO_RESULT_CODE || requestCode == PICK_FROM_FILE) 
		{
			if (resultCode == RESULT_OK)
			{
				bitmap=null;
				String str="";
				try{
					// A gallery result carries its URI in data. A camera result uses
					// mImageCaptureUri saved before launch, falling back to capturePath when that
					// URI has no path.
					if(requestCode == PICK_FROM_FILE){
						mImageCaptureUri=data.getData();
						str=getRealPathFromURI(mImageCaptureUri);
						if(str==null)
							str=mImageCaptureUri.getPath();
					}else{
						str=mImageCaptureUri.getPath();
						if(str==null)
							str=capturePath;
					}


				}catch(Exception e)
				{
					e.printStackTrace();
				}
				if (mImageCaptureUri != null)
				{
					pathimg=str;
					bitmap = BitmapFactory.decodeFile(str);
					try{
						image=getbyte(bitmap);
						final Dialog picture = new Dialog(TestConnect.this);
						picture.setTitle("            Upload Picture          ");
						picture.setCancelable(true);
						picture.setContentView(R.layout.picture);
						pic=(ImageView)picture.findViewById(R.id.imageView_pic);
						final EditText text=(EditText)picture.findViewById(R.id.editText_pictext);
						Button upload=(Button)picture.findViewById(R.id.button_upload_pic);
						final CheckBox fb_pic=(CheckBox)picture.findViewById(R.id.checkBox_fb_pic);
						final CheckBox tw_pic=(CheckBox)picture.findViewById(R.id.checkBox_tw_pic);
						ImageView left=(ImageView)picture.findViewById(R.id.imageView_left);
						ImageView right=(ImageView)picture.findViewById(R.id.imageView_right);

						pic.setImageBitmap(bitmap);
						left.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								mProgress.setMessage("Rotating....");
								Thread thr=new Thread()
								{
									@Override
									public void run() {
										showProgressHandler.sendEmptyMessage(0);
									}
								};
								thr.start();
								Thread th=new Thread()
								{
									public void run()
									{
										synchronized(TestConnect.this){
											bitmap=getRotatedimg(bitmap,-90);

											image=getbyte(bitmap);
										}
										imgRotationHandler.sendEmptyMessage(0);
									}
								};
								th.start();
							}
						});

						right.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								mProgress.setMessage("Rotating....");
								Thread thr=new Thread()
								{
									@Override
									public void run() {
										showProgressHandler.sendEmptyMessage(0);
									}
								};
								thr.start();
								Thread th=new Thread()
								{
									public void run()
									{
										synchronized(TestConnect.this){
											bitmap=getRotatedimg(bitmap,90);
											image=getbyte(bitmap);
										}
										imgRotationHandler.sendEmptyMessage(0);
									}
								};
								th.start();

							}
						});


						upload.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager)getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

								if(fb_pic.isChecked())
									postFacebook=true;
								else
									postFacebook=false;
								if(tw_pic.isChecked()){
									postTwitter=true;
									twitpic=true;
									progressMsg_tw="Uploading picture on Twitter...";
								}else
									postTwitter=false;

								if(postFacebook){
									SessionStore.restore(mFacebook, con);
									if ( mFacebook.isSessionValid() )
									{					                   
										picture.dismiss();
										String ms="";
										mProgress.setMessage("Uploading picture on Facebook...");
										Thread thr=new Thread()
										{
											@Override
											public void run() {
												showProgressHandler.sendEmptyMessage(0);
											}
										};
										thr.start();
										if(text.getText().length() > 0)
											ms=text.getText().toString();
										AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
										Bundle params = new Bundle();
										// Waits for a rotation that is still running, so the photo matches the preview.
										synchronized(TestConnect.this){
											params.putByteArray("photo", image);
										}
										tmessage=text.getText().toString();
										params.putString("message", ms);
										mAsyncFbRunner.request("me/photos", params, "POST", new PhotoUploadListener(), null);
									}
									else
									{
										onFacebookClick();

									}

								}else if(postTwitter){
									twitpic=false;
									picture.dismiss();
									mProgress.setMessage("Uploading Picture on Twitter...");
									mProgress.show();
									tmessage=text.getText().toString();
									twitpic=true;
									firsttime=true;
									checkForSavedLogin();

								}else
									Toast.makeText(getApplicationContext(),"Select atleast one option",Toast.LENGTH_LONG).show();
							}
						});



						picture.show();

					}catch(Exception e){
						e.printStackTrace();
					}




				}else
				{ 
					Toast.makeText(getApplicationContext(), "Error selecting image from the gallery.", Toast.LENGTH_SHORT).show();

				}

			}
			else 
			{
				// A cancelled or failed pick also cancels mProgress in case a flow had shown it.
				Toast.makeText(getApplicationContext(), "No image selected for upload.", Toast.LENGTH_SHORT).show();
				mProgress.cancel();

			}
		}else if(requestCode == PICK_SMS_RESULT_CODE) {
			if (resultCode == RESULT_OK)
			{

				// Builds the SMS post dialog with its own fields, so its counter, saved text and
				// checkboxes work apart from the status dialog's.
				postSMS=new Dialog(con);
				postSMS.setTitle("               SMS Post on Wall             ");
				postSMS.setCancelable(true);
				postSMS.setContentView(R.layout.post);
				msgSMS=(EditText)postSMS.findViewById(R.id.sms_review);

				Button btnp=(Button)postSMS.findViewById(R.id.button_sms_post);

				twSMS=(CheckBox)postSMS.findViewById(R.id.checkBox_sms_twitter);
				fbSMS=(CheckBox)postSMS.findViewById(R.id.checkBox_sms_facebook);

				charCountSMS=(TextView)postSMS.findViewById(R.id.char_count);


				charCountSMS.setVisibility(View.GONE);

				msgSMS.addTextChangedListener(new TextWatcher()  {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if(msgSMS.getText().length() != prevTextLengthSMS)
						{
							if(detectURLs(msgSMS.getText().toString()))
							{
								chrCountSMS = getURLsMsgCount(msgSMS.getText().toString());

								charCountSMS.setText(chrCountSMS+"/140");

								if(twitterFlagSMS && chrCountSMS > 140)
								{
									msgSMS.setText(getURLsSubString(msgSMS.getText().toString(), 140));
									msgSMS.setSelection(msgSMS.getText().length());
									chrCountSMS = getURLsMsgCount(msgSMS.getText().toString());
									charCountSMS.setText(chrCountSMS+"/140");
								}
							}
							else
							{
								if(twitterFlagSMS && msgSMS.getText().length() > 140)
								{
									msgSMS.setText(msgSMS.getText().toString().substring(0, 140));
									msgSMS.setSelection(msgSMS.getText().length());
								}
								charCountSMS.setText(msgSMS.getText().length()+"/140");
							}

							if(saveFlagSMS)
							{
								savedMsgTextSMS = msgSMS.getText().toString();
							}
							saveFlagSMS = true;
							prevTextLengthSMS = msgSMS.getText().length();
						}
					}
				});

				// ReadSMS returns the chosen message as the result intent's action string, which
				// prefills the text field.
				if(data.getAction().length()>0){
					msgSMS.setText(data.getAction());
					msgSMS.setSelection(msgSMS.getText().length());
				}


				twSMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked)
						{
							charCountSMS.setVisibility(View.VISIBLE);
							String txtMsg = msgSMS.getText().toString();
							saveFlagSMS = false;
							twitterFlagSMS = true;
							if(chrCountSMS > 140)
							{
								txtMsg = getURLsSubString(txtMsg,140);
								msgSMS.setText(txtMsg);
								msgSMS.setSelection(msgSMS.getText().length());
							}
						}
						else
						{
							charCountSMS.setVisibility(View.GONE);
							twitterFlagSMS = false;
							msgSMS.setText(savedMsgTextSMS);
							msgSMS.setSelection(msgSMS.getText().length());
						}
					}
				});

				btnp.setOnClickListener(new OnClickListener() 
				{

					@Override
					public void onClick(View v) 
					{
						if(!isOnline())
						{
							Toast.makeText(con, "Network Unreachable", Toast.LENGTH_LONG).show();
							return;
						}
						if(fbSMS.isChecked()||twSMS.isChecked())
						{
							if(msgSMS.length()<1)
								Toast.makeText(getApplicationContext(), "Enter Some Text", Toast.LENGTH_LONG).show();
							else
							{
								if(detectURLs(msgSMS.getText().toString()))
								{
									// statusPost false makes ShortedURLMessage post the shortened
									// text through actionSMSPost.
									statusPost=false;
									progressDialog = ProgressDialog.show(con, "", "Shortening URLs. Please wait...");
									ShortedURLMessage shortenURL = new ShortedURLMessage();
									shortenURL.execute(msgSMS.getText().toString());
								}
								else
								{
									actionSMSPost(msgSMS.getText().toString());
								}
							}
						}
						else
							Toast.makeText(getApplicationContext(), "Select atleast one option", Toast.LENGTH_LONG).show();

					}
				});

				postSMS.show();

			}
		}else if(requestCode == PICK_VIDEO || requestCode == CAPTURE_VIDEO ) {
			if (resultCode == RESULT_OK)
			{
				// Both the gallery pick and the camera capture deliver the video URI in data.
				Uri selectedVideoLocation = data.getData();
				pathimg=null;

				pathimg=getRealVideoPathFromURI(selectedVideoLocation);
				if(pathimg==null)
					pathimg=selectedVideoLocation.getPath();

				File file = new File(pathimg);
				double bytes = file.length();

				System.gc();

				double megabytes = bytes / 1024;
				megabytes = megabytes / 1024;

				final Dialog picture = new Dialog(TestConnect.this);
				picture.setTitle("            Upload Video          ");
				picture.setCancelable(true);
				picture.setContentView(R.layout.picture);
				pic=(ImageView)picture.findViewById(R.id.imageView_pic);
				final EditText text=(EditText)picture.findViewById(R.id.editText_pictext);
				Button upload=(Button)picture.findViewById(R.id.button_upload_pic);
				final CheckBox fb_pic=(CheckBox)picture.findViewById(R.id.checkBox_fb_pic);
				final CheckBox tw_pic=(CheckBox)picture.findViewById(R.id.checkBox_tw_pic);
				ImageView left=(ImageView)picture.findViewById(R.id.imageView_left);
				ImageView right=(ImageView)picture.findViewById(R.id.imageView_right);

				left.setVisibility(View.INVISIBLE);
				right.setVisibility(View.INVISIBLE);

				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
					Bitmap bMap = ThumbnailUtils.createVideoThumbnail(pathimg,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					pic.setImageBitmap(bMap);
				}else{
					pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
				}

				upload.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

						if(fb_pic.isChecked())
							postFacebook=true;
						else
							postFacebook=false;
						if(tw_pic.isChecked()){
							postTwitter=true;
							twitpic=true;
							progressMsg_tw="Uploading Video on Twitter...";
						}else
							postTwitter=false;

						if(postFacebook){
							SessionStore.restore(mFacebook, con);
							if ( mFacebook.isSessionValid() )
							{					                   
								picture.dismiss();
								mProgress.setMessage("Uploading Video on Facebook...");
								mProgress.show();
								Log.e("path",pathimg);
								String[] pathParts=pathimg.split("/");
								String dataname = pathParts[pathParts.length-1];
								String dataMsg="Video";
								if(text.length()>0)
									dataMsg=text.getText().toString();

								byte[] vdata;
								AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);



								try {
									InputStream is = new FileInputStream(pathimg);

									vdata = readBytes(is);
									Bundle param = new Bundle();
									param.putString("filename", dataname);
									tmessage=text.getText().toString();
									param.putString("message",dataMsg);
									param.putString("description", dataMsg );
									param.putByteArray("video", vdata );
									System.gc();
									mAsyncRunner.request("me/videos",param,"POST", new PhotoUploadListener(), null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									mProgress.dismiss();
									Toast.makeText(TestConnect.this, "FileNotfound error", Toast.LENGTH_SHORT).show();
								} catch (IOException e) {
									e.printStackTrace();
									mProgress.dismiss();
									Toast.makeText(TestConnect.this, "IO errors.", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								onFacebookClick();

							}

						}else if(postTwitter){
							twitpic=false;
							picture.dismiss();
							mProgress.setMessage("Uploading Video on Twitter...");
							mProgress.show();
							tmessage=text.getText().toString();
							twitpic=true;
							firsttime=true;
							checkForSavedLogin();
						}else
							Toast.makeText(getApplicationContext(),"Select atleast one option",Toast.LENGTH_LONG).show();
					}
				});


				// Same cut-off as handleSendVideo: the dialog opens only below 5.51 MB, otherwise
				// the limit alert is shown.
				if(megabytes<5.51)
					picture.show();
				else{
					AlertDialog.Builder ab = new AlertDialog.Builder(TestConnect.this);
					TextView tv=new TextView(TestConnect.this);
					tv.setText("Currently, only 5.5Mb video file can be uploaded");
					tv.setTextSize(18);
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.CENTER);
					ab.setView(tv);
					ab.setCancelable(true);
					ab.setNeutralButton("OK", null);
					ab.show();
				}


			}else 
			{
				Toast.makeText(getApplicationContext(), "No File  selected.", Toast.LENGTH_LONG).show();

			}
		}
		else if(requestCode == 10 && loginFacebook)
		{
			onFacebookClick();
		}

	}

	/**
	 * With a stored Twitter token, posts on a worker thread: builds a twitter4j configuration from
	 * AuthActivity's keys and the token, trims tmessage, uploads pathimg through Twitpic and
	 * appends the returned link when twitpic is set, updates the status, stores the Twitter
	 * instance in TwitterApplication and signals tweetHandler. Without a token it opens
	 * AuthActivity and cancels the progress, so nothing is posted now.
	 */
	private void checkForSavedLogin() {
		final AccessToken a = getAccessToken();
		if(a != null)
		{

			Thread th=new Thread()
			{
				public void run()
				{
					tweetStatus="Posted on Twitter.";
					Configuration conf=new ConfigurationBuilder().setMediaProviderAPIKey(AuthActivity.MEDIA_KEY).
							setOAuthConsumerKey(AuthActivity.CONSUMER_KEY).setOAuthConsumerSecret(AuthActivity.CONSUMER_SECRET).
							setOAuthAccessToken(a.getToken()).setOAuthAccessTokenSecret(a.getTokenSecret()).
							build();
					ImageUpload upload=new ImageUploadFactory(conf).getInstance(MediaProvider.TWITPIC);
					Twitter twitter=new TwitterFactory(conf).getInstance();

					// Shorter messages keep a trailing space that separates them from an appended
					// picture link. A 150-character message is cut to its first 139 characters and
					// a note is added to tweetStatus.
					String tweet = tmessage + " ";
					if(tmessage.length() > 140)
					{
						tweet = tmessage.substring(0, 139);
						tweetStatus += "(Only 140 characters long message is supported)";
					}
					try {
						if(twitpic){
							String url=upload.upload(new File(pathimg));
							twitter.updateStatus(tweet+url);
						}else
							twitter.updateStatus(tweet);
					} catch (TwitterException e) 
					{
						e.printStackTrace();
						// On failure the error text replaces tweetStatus, and tweetHandler still
						// runs below so the progress is dismissed and the error is shown.
						tweetStatus = e.getMessage();
					}
					((TwitterApplication) getApplication()).setTwitter(twitter);
					tweetHandler.sendEmptyMessage(0);
				}
			};
			th.start();

		} 
		else
		{
			twitterload=false;
			// not logged in
			Intent i = new Intent(this, AuthActivity.class);
			startActivity(i);
			mProgress.cancel();
		}
	}

	/**
	 * Builds the Twitter token from the TwitterLogin preferences and returns null unless both
	 * token and secret are non-empty. Logout writes empty values, so this also serves as the
	 * logged-in test used by the buttons and onResume.
	 */
	private AccessToken getAccessToken()
	{
		SharedPreferences settings = getSharedPreferences("TwitterLogin", MODE_PRIVATE);
		String token = settings.getString("accessTokenToken", "");
		String tokenSecret = settings.getString("accessTokenSecret", "");
		if(token != null && tokenSecret != null && !"".equals(tokenSecret) && !"".equals(token))
			return new AccessToken(token, tokenSecret);
		else
			return null;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Handles the menu: a store search for more apps, exit, an email chooser for contact, and
	 * sharing through Myutils.shareApp; unknown items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val;
		Myutils m=new Myutils();

		switch(item.getItemId()) {
		case R.id.moreApps:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=<Sample Publisher, www.publisher.example>"));
			startActivity(browserIntent);
			val=true;
			break;
		case R.id.exit:
			finish();
			val=true;
			break;
		case R.id.contactUs:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			String[] recipients={"support@publisher.example",""};
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(emailIntent, "Contact Us"));
			val=true;
			break;
		case R.id.share:	
			m.shareApp(this,getPackageName());
			val=true;
			break;
		default:
			val=super.onOptionsItemSelected(item);
		}
		return val;
	}

	/**
	 * Receives the Facebook authorization result. Success saves the session, fetches the name and
	 * switches the main button to Logout; error, failure or cancel still go on to Twitter when
	 * loginTwitter is set.
	 */
	private final class FbLoginDialogListener implements Facebook.DialogListener 
	{
		public void onComplete(Bundle values) 
		{
			SessionStore.save(mFacebook, TestConnect.this);
			getFbName();
			log.setText("Logout");
		}

		public void onFacebookError(FacebookError error) 
		{
			Toast.makeText(TestConnect.this, "Facebook connection failed", Toast.LENGTH_SHORT).show();
			if(loginTwitter){
				checkForSavedLogin();
			}
		}

		public void onError(DialogError error) 
		{
			Toast.makeText(TestConnect.this, "Facebook connection failed", Toast.LENGTH_SHORT).show();
			if(loginTwitter){
				checkForSavedLogin();
			}
		}

		public void onCancel() 
		{
			if(loginTwitter){
				checkForSavedLogin();
			}
		}
	}



	/**
	 * Handles the reply to every Facebook post made here, feed, photo and video alike. Each
	 * callback posts to mRunOnUi so toasts and the progress dialog are touched on the UI thread,
	 * and each then either continues with Twitter when postTwitter is set or cancels the progress.
	 */
	public class PhotoUploadListener implements AsyncFacebookRunner.RequestListener{
		@Override
		public void onComplete(final String response, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					// A reply shorter than two characters counts as posted; any longer reply is
					// shown in a toast prefixed with Error.
					if (response.length()<2)
						Toast.makeText(TestConnect.this, "Posted to Facebook", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(TestConnect.this, "Error: " + response, Toast.LENGTH_SHORT).show();

					// This is where a post to both services moves on to Twitter, after Facebook
					// has answered, whatever that answer was.
					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}

		@Override
		public void onFacebookError(FacebookError error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(TestConnect.this, "Facebook error", Toast.LENGTH_SHORT).show();
					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(TestConnect.this, "FileNotfound error", Toast.LENGTH_SHORT).show();
					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}

		@Override
		public void onIOException(IOException error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(TestConnect.this, "IO errors.", Toast.LENGTH_SHORT).show();
					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}

		@Override
		public void onMalformedURLException(MalformedURLException error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(TestConnect.this, "MAlformedurlExp error", Toast.LENGTH_SHORT).show();
					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}
	}

	/**
	 * Same handling as PhotoUploadListener for completion and IO errors. The other failures log
	 * and show the exception message and cancel the progress without going on to Twitter.
	 */
	public class VideoUploadListener implements AsyncFacebookRunner.RequestListener{
		@Override
		public void onComplete(final String response, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					if (response.length()<2)
						Toast.makeText(TestConnect.this, "Posted to Facebook", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(TestConnect.this, "Error: " + response, Toast.LENGTH_SHORT).show();

					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}

		@Override
		public void onIOException(IOException error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(TestConnect.this, "IO errors.", Toast.LENGTH_SHORT).show();
					if(postTwitter){
						mProgress.setMessage(progressMsg_tw);
						firsttime=true;
						checkForSavedLogin();
					}else
						mProgress.cancel();
				}
			});
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Log.e("REsponse..........", error.getMessage());
					mProgress.cancel();
					Toast.makeText(TestConnect.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onMalformedURLException(final MalformedURLException error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Log.e("REsponse..........", error.getMessage());
					mProgress.cancel();
					Toast.makeText(TestConnect.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onFacebookError(final FacebookError error, final Object state) {
			mRunOnUi.post(new Runnable() 
			{
				public void run() 
				{
					Log.e("REsponse..........", error.getMessage());
					mProgress.cancel();
					Toast.makeText(TestConnect.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


}
