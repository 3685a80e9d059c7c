/*
 * Shows the help layout after calling Eula.show, and wires two controls: tapping the transparent
 * overlay image leaves the screen, and the help button opens a cancelable dialog with more detail
 * whose OK button dismisses it.
 */
package com.meltaro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class helpScreen extends Activity {

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Eula.show(this);
		setContentView(R.layout.help);
		ImageView transparent = (ImageView) findViewById(R.id.imageView_transeparent);
		transparent.setOnClickListener(new View.OnClickListener() {
			/**
			 * Opens TestConnect unless it is resuming, then closes this screen
			 */
			@Override
			public void onClick(View v) {
				if (!TestConnect.shouldResume) {
					Intent i = new Intent(getApplicationContext(),
							TestConnect.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				// Runs in both branches, so when TestConnect.shouldResume is true no activity is
				// started and this screen just closes.
				helpScreen.this.finish();
			}
		});
		Button help_post = (Button)findViewById(R.id.button_help);
		help_post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap; it is final so the OK listener below can
				// dismiss it.
				final Dialog helpDialog = new Dialog(helpScreen.this);
				helpDialog.setCancelable(true);
				helpDialog.setContentView(R.layout.more_help);
				Button butt_ok =(Button) helpDialog.findViewById(R.id.button_ok);
				butt_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						helpDialog.dismiss();
					}
				});
				helpDialog.show();
				
			}
		});

	}
}
