/*
 * Start menu that shares the "data" preferences with the list screen. One button opens
 * FilemanagerActivity, another opens ViewActivity, and a third closes this activity. Both launches
 * reuse one Intent, changing only its target class.
 */
package com.brivovio.pocketlists;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
	
	private LinearLayout linear2;
	private Button button3;
	private Button button6;
	private Button button7;
	
	private Intent screen = new Intent();
	private SharedPreferences file;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize();
	}
	
	private void initialize() {
		linear2 = findViewById(R.id.linear2);
		button3 = findViewById(R.id.button3);
		button7 = findViewById(R.id.button7);
		button6 = findViewById(R.id.button6);
		file = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Quick add is switched off on every entry from here, so the list screen starts in
				// the mode that opens ItemdescriptionActivity.
				file.edit().putString("qa", "0").commit();
				screen.setClass(getApplicationContext(), FilemanagerActivity.class);
				startActivity(screen);
			}
		});
		
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		button7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				screen.setClass(getApplicationContext(), ViewActivity.class);
				startActivity(screen);
			}
		});
	}
}
