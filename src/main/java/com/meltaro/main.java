/*
 * Picks the first screen from a stored flag, starting helpScreen or TestConnect and then finishing
 * itself.
 */
package com.meltaro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class main extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("eula", MODE_PRIVATE);
        // A missing key reads as false, so the first launch goes to helpScreen.
        boolean accepted = settings.getBoolean("eula.accepted", false);
        
        if (!accepted) {
        	Intent i = new Intent(getApplicationContext(), helpScreen.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		this.startActivity(i);
    		// Finishing here keeps this routing activity off the back stack.
    		this.finish();
        	
        } else {
        	Intent i = new Intent(getApplicationContext(), TestConnect.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		this.startActivity(i);
    		this.finish();   	
        }
 
	}
	

}
