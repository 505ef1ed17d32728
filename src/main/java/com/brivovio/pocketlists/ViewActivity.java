/*
 * Lets the user browse and open stored items: a spinner lists the tags from "tags.1" to the count
 * in "tags.0", and the list shows the names of items under keys "1" to the count in "0", filtered
 * by the chosen tag. A record's name is its text before `/t\` and its tag the text between `/t\`
 * and `/d\`. Choosing "general" shows every item, not only those tagged with it. Tapping a row or
 * searching by name opens ItemdescriptionActivity with the item's key number, and onStart rebuilds
 * the list when the item count or a specific filter may have changed.
 */
package com.brivovio.pocketlists;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class ViewActivity extends Activity {
	
	private double count = 0;
	/**
	 * Tag whose items are shown; onStart falls back to "general" when none has been chosen yet.
	 */
	private String selected_tag;
	/**
	 * Item count when the list was last built for "general" or in onStart; onStart rebuilds the
	 * list when the stored count differs from it.
	 */
	private int prev_items_num;
	
	private boolean found;
	
	private ArrayList<String> tags = new ArrayList<>();
	/**
	 * Names shown in the list, in key order; a tapped row is matched back to its key by name.
	 */
	private ArrayList<String> tagfilter = new ArrayList<>();
	
	/**
	 * One Intent reused for every launch; its extras are overwritten each time.
	 */
	private Intent item = new Intent();
	
	private Spinner spinner1;
	private ListView listview1;
	private EditText edittext1;
	private Button button1;
	
	private SharedPreferences file;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.view);
		initialize();
		initializeLogic();
		
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	private void initialize() {
		spinner1 = findViewById(R.id.spinner1);
		listview1 = findViewById(R.id.listview1);
		edittext1 = findViewById(R.id.edittext1);
		button1 = findViewById(R.id.button1);
		file = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Returns early on empty text, which also keeps firstCharToUpperCase from running
				// on an empty string, where substring(0, 1) would throw.
				if (file.getString("0", "").equals("") || edittext1.getText().toString().equals("")) {
					return;
				}
				found = false;
				count = 1;
				for(int _repeat37 = 0; _repeat37 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat37++) {
					// Compares each record's name with the input after its first character is
					// uppercased, so "milk" matches "Milk", and opens the first match with its
					// 1-based key.
					if (!file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")).equals(firstCharToUpperCase(edittext1.getText().toString()))) {
						count++;
					}
					else {
						found = true;
						item.putExtra("add_view", "v");
						// btn_view is set to "1" before each launch of the description screen,
						// here and in the list click handler.
						file.edit().putString("btn_view", "1").commit();
						item.putExtra("position", String.valueOf((long)(count)));
						item.putExtra("name", file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")));
						item.setClass(getApplicationContext(), ItemdescriptionActivity.class);
						startActivity(item);
						break;
					}
				}
				if (!found) {
					showMessage(getString(R.string.item_not_in_list));
				}
			}
		});
		
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> _parent, View _view, final int _position, long _id) {
				if (!file.getString("0", "").equals("")) {
					tagfilter.clear();
					// The "general" entry lists every item, not only those tagged "general", and
					// records the count so onStart can tell when items were added or removed.
					if (tags.get(_position).equals("general")) {
						selected_tag = "general";
						count = 1;
						for(int _repeat51 = 0; _repeat51 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat51++) {
							tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")));
							count++;
						}
						prev_items_num = (int)count - 1;
					}
					else {
						count = 1;
						selected_tag = tags.get(_position);
						for(int _repeat14 = 0; _repeat14 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat14++) {
							if (file.getString(String.valueOf((long)(count)), "").substring(file.getString(String.valueOf((long)(count)), "").indexOf("/t\\") + 3, file.getString(String.valueOf((long)(count)), "").indexOf("/d\\")).equals(tags.get(_position))) {
								tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")));
							}
							count++;
						}
					}
					listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tagfilter));
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> _parent) {
				
			}
		});
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, final int _position, long _id) {
				item.putExtra("add_view", "v");
				file.edit().putString("btn_view", "1").commit();
				// Finds the first key whose name equals the tapped name, so with repeated names
				// the first one is opened; the loop relies on the name being present.
				count = 1;
				while (true) {
					if (!file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")).equals(tagfilter.get(_position))) {
						count++;
					}
					else {
						break;
					}
				}
				item.putExtra("position", String.valueOf((long)(count)));
				item.putExtra("name", String.valueOf(_parent.getAdapter().getItem(_position)));
				item.setClass(getApplicationContext(), ItemdescriptionActivity.class);
				startActivity(item);
			}
		});
		
		edittext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView _v, int _actionId, KeyEvent _event) {
				boolean _result = false;
				if (_actionId == EditorInfo.IME_ACTION_SEARCH) {
					button1.callOnClick();
					_result = true;
				}
				return _result;
			}
		});
	}
	
	private void initializeLogic() {
		// Seeds a single "general" tag when none is stored, so the spinner has an entry and the
		// selection below finds it.
		if (file.getString("tags.0", "").equals("")) {
			file.edit().putString("tags.1", "general").commit();
			file.edit().putString("tags.0", "1").commit();
		}
		count = 1;
		for(int _repeat16 = 0; _repeat16 < (int)(Double.parseDouble(file.getString("tags.0", ""))); _repeat16++) {
			tags.add(file.getString("tags.".concat(String.valueOf((long)(count))), ""));
			count++;
		}
		spinner1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, tags));
		// Starts on "general", whose selection shows all items.
		spinner1.setSelection(tags.indexOf("general"));
	}
	
	/**
	 * Uppercases only the first character, using the default locale, so "milk" gives "Milk"; the
	 * string must have at least one character.
	 */
	public String firstCharToUpperCase(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
	@Override
	public void onStart(){
		super.onStart();
		edittext1.setText("");
		if(selected_tag == null) {
			selected_tag = "general";
		}
		// Rebuilds the list for the current tag when the item count has changed since the list was
		// last built.
		if (!file.getString("0", "").equals("") && prev_items_num != Integer.parseInt(file.getString("0", "")) ) {
			prev_items_num = Integer.parseInt(file.getString("0", ""));
			tagfilter.clear();
			if (selected_tag.equals("general")) {
				count = 1;
				for(int _repeat51 = 0; _repeat51 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat51++) {
					tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")));
					count++;
				}
			}
			else {
				count = 1;
				for(int _repeat14 = 0; _repeat14 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat14++) {
					if (file.getString(String.valueOf((long)(count)), "").substring(file.getString(String.valueOf((long)(count)), "").indexOf("/t\\") + 3, file.getString(String.valueOf((long)(count)), "").indexOf("/d\\")).equals(selected_tag)) {
						tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")));
					}
					count++;
				}
			}
			listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tagfilter));
		}
		else if(file.getString("0", "").equals("")){
			tagfilter.clear();
			listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tagfilter));
		}
		else if(selected_tag != "general") {
			tagfilter.clear();
			count = 1;
			for(int _repeat14 = 0; _repeat14 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat14++) {
				if (file.getString(String.valueOf((long)(count)), "").substring(file.getString(String.valueOf((long)(count)), "").indexOf("/t\\") + 3, file.getString(String.valueOf((long)(count)), "").indexOf("/d\\")).equals(selected_tag)) {
					tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")));
				}
				count++;
			}
			listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tagfilter));
		}
	}
	
	
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	
}
