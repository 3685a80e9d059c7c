package com.meltaro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the bodies of the messages in the SMS inbox; a tap returns the chosen body as the result
 * intent's action, which TestConnect puts in its SMS post dialog.
 */
public class ReadSMS extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smspost);

		final ArrayList<String> bodies = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"body"}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext())
				bodies.add(cursor.getString(0));
			cursor.close();
		}

		ListView list = (ListView) findViewById(R.id.smslist);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bodies));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent(bodies.get(position)));
				finish();
			}
		});
	}
}
