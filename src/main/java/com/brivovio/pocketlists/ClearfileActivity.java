/*
 * Asks the user to confirm deleting every saved list item. On "yes" it removes the numbered item
 * entries from the "data" preferences, clears the item count, the free-ID list and the last ID,
 * cancels every alarm recorded in the Alarms database and drops that table. It then brings the
 * file manager forward and closes itself; "no" only closes.
 */
package com.brivovio.pocketlists;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ClearfileActivity extends Activity {
	
	/**
	 * Key counter for item entries; it starts at 1 because key "0" holds the item count rather
	 * than an item.
	 */
	private double pos = 0;
	
	private Intent intent = new Intent();
	private SharedPreferences file;
	
	private LinearLayout linear2;
	private TextView textview1;
	private LinearLayout linear1;
	private Button yes;
	private Button no;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.clearfile);
		
		initialize();
		initializeLogic();
	}
	
	private void initialize() {
		linear2 = findViewById(R.id.linear2);
		textview1 = findViewById(R.id.textview1);
		linear1 = findViewById(R.id.linear1);
		yes = findViewById(R.id.yes);
		no = findViewById(R.id.no);
		file = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				
				{
					pos = 1;
					if (!file.getString("0", "").equals("")) {
						// The count is parsed as a double and truncated, so a stored "3" removes
						// keys "1", "2" and "3" before key "0" is blanked.
						for(int _repeat15 = 0; _repeat15< (int)(Double.parseDouble(file.getString("0", ""))) ; _repeat15++) {
							file.edit().remove(String.valueOf((long)(pos))).commit();
							pos++;
						}
						file.edit().putString("0", "").commit();
					}
					intent.setClass(getApplicationContext(), FilemanagerActivity.class);
					// CLEAR_TOP closes any activities above an existing FilemanagerActivity
					// instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
						showMessage(getString(R.string.items_deleted_message));
					
					//Delete free IDs
					file.edit().putString("free_ids", "").commit();
					
					//Delete last ID
					file.edit().remove("last_id").commit();
					
					//Delete all alerts.
					
					SQLiteDatabase myDB;
					myDB = ClearfileActivity.this.openOrCreateDatabase("Alarms", MODE_PRIVATE, null);
					
					myDB.execSQL("CREATE TABLE IF NOT EXISTS TableAlarms (name TEXT, message TEXT, position TEXT, requestCode TEXT, delay TEXT);");
					
					Cursor c = myDB.rawQuery("SELECT * FROM TableAlarms", null);
					
					if (c.moveToFirst()) {
						do {
						
							int request_code = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));
							
							// The cancel only matches if this intent has the same target class and
							// request code as the one scheduled; extras are not part of the match,
							// so none are needed here.
							Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
					        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), request_code, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					        alarmManager.cancel(pendingIntent);
					        
						} while (c.moveToNext());
					}
					
					//Delete the table.
					// The table is dropped only after the loop, because the request codes to
					// cancel come from its rows.
					myDB.execSQL("DROP TABLE IF EXISTS TableAlarms;");
					c.close();
					myDB.close();
					
					finish();
				}
			}
		});
		
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Leaves the preferences and alarms untouched.
				finish();
			}
		});
	}
	
	private void initializeLogic() {
	}
	
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
}
