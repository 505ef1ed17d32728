package com.brivovio.pocketlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs when a notification is cleared. It marks the matching item and returns its request code to
 * the free list.
 */
public class EditFile extends BroadcastReceiver {

	private SharedPreferences file;					//Holds data file
	
	public static String ID = "requestCode";		//Alarm request code that was used to set the alarm.
	public static String NAME = "";					//When EditFile receiver receives an Intent, if the name is equal
													//to the name in the current item in data file, then this item
													//will be flagged as removed.
	@Override
	public void onReceive(Context context, Intent intent) {
		
		file = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		
		int id = intent.getIntExtra(ID, 0);
		String str_name = intent.getStringExtra(NAME);
		
		int j = 1;
		
		// Walks items 1 to count. Setting j to 0 stops after the first match, so only one item
		// changes.
		while ((j > 0) && (!file.getString("0", "").equals("")) && (j <= Integer.parseInt(file.getString("0", "")))) {
			// Each item string must contain "/t\\", or substring throws.
			if (file.getString(String.valueOf(j), "").substring(0, file.getString(String.valueOf(j), "").indexOf("/t\\")).equals(str_name)) {
				
				String current_string = file.getString(String.valueOf(j), "");
				// Keeps the text before the first "/r\\" and appends "/r\\/m\\/i\\".
				file.edit().putString(String.valueOf(j), current_string.substring(0, current_string.indexOf("/r\\")).concat("/r\\/m\\/i\\")).commit();
				if (file.getString("free_ids", "").equals("")) {
					file.edit().putString("free_ids", String.valueOf(id)).commit();
				}
				else {
					// Free IDs form a comma list, for example 5 then 7 gives "5,7".
					file.edit().putString("free_ids", file.getString("free_ids", "").concat(",").concat(String.valueOf(id))).commit();
				}
				
				SQLiteDatabase myDB;
				myDB = context.openOrCreateDatabase("Alarms", Context.MODE_PRIVATE, null);
				// Quoting lets names with apostrophes match. Every row with this name is deleted.
				myDB.execSQL("DELETE FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(str_name));
				myDB.close();
				
				j = 0;
			}
			else {
				j++;
			}
		}
	}
}
