/*
 * Shows and edits one list of items kept in the "data" SharedPreferences, where key "0" holds the
 * item count (an empty string when there are none) and keys "1" to n hold records of the form name
 * + "/t\" + tag + "/d\/r\/m\/i\". Tag names are stored the same way under "tags.0" and "tags.1"
 * onward. onStart loads the tags into the spinner and calls _showfile, which reads every record
 * into items and items_names and fills the ListView with the names matching the chosen tag. With
 * quick add off, the add button runs _sort_nolist to find the new item's alphabetical slot and
 * opens ItemdescriptionActivity; with it on, _sort inserts the record into items and every key is
 * rewritten in order. One Intent in screen is reused for each launch, so extras and flags set
 * earlier stay on it.
 */
package com.brivovio.pocketlists;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FilemanagerActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
	
	/**
	 * Key cursor for _showfile's walk over keys 1 to n; it is a double, so it is cast to long when
	 * turned into a key, giving "1" rather than "1.0".
	 */
	private double pos = 0;
	/**
	 * Shared cursor reused by most loops here, as a key number (cast to long) and as an index into
	 * items_names; each loop resets it before use.
	 */
	private double count = 0;
	/**
	 * Set by _sort and _sort_nolist: false when the text is empty or contains one of the record
	 * markers /t\, /d\, /r\, /m\ or /i\, which would break parsing of the stored record.
	 */
	private boolean ok;
	/**
	 * Full stored records in key order, index i holding key i+1; _sort inserts into it and the add
	 * handler writes it back to the keys.
	 */
	private ArrayList<String> items = new ArrayList<>();
	private ArrayList<String> tags = new ArrayList<>();
	/**
	 * Names shown in listview1, in row order; a row position is mapped back to its key by
	 * searching for this name.
	 */
	private ArrayList<String> tagfilter = new ArrayList<>();
	/**
	 * Name part of each record, parallel to items, or only the empty_list placeholder when nothing
	 * is stored; the sort methods scan it to find a slot.
	 */
	private ArrayList<String> items_names = new ArrayList<>();
	
	/**
	 * Reused for every launch, so extras such as position, name and add_view persist between
	 * launches until overwritten.
	 */
	private Intent screen = new Intent();
	private Intent marketIntent = new Intent();
	
	private ListView listview1;
	private EditText edittext1;
	private Button add;
	private TextView click;
	private TextView qa_on;
	private Spinner spinner1;
	private Button tags_btn;
	
	private SharedPreferences file;
	private Switch qa_switch;
	private AlertDialog.Builder dialog;
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.filemanager);
		initialize();
		initializeLogic();
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Created last; the listeners read dialog only when clicked, after onCreate has finished.
		dialog = new AlertDialog.Builder(this);
	}
	
	private void initialize() {
		listview1 = findViewById(R.id.listview1);
		edittext1 = findViewById(R.id.edittext1);
		add = findViewById(R.id.add);
		click = findViewById(R.id.click);
		qa_on = findViewById(R.id.qa_on);
		spinner1 = findViewById(R.id.spinner1);
		tags_btn = findViewById(R.id.tags_btn);
		file = getSharedPreferences("data", Activity.MODE_PRIVATE);
		qa_switch = findViewById(R.id.switch1);
		// Below API level 21 the switch gets smaller text and a shorter label.
		if (Build.VERSION.SDK_INT < 21) {
			qa_switch.setTextSize(12);
			qa_switch.setText(R.string.quick_add_short);
		}
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Anything other than "1", including an unset value, counts as quick add off.
				if (!file.getString("qa", "").equals("1")) {
					_sort_nolist();
					if (ok) {
						// The position and name extras set by _sort_nolist travel along with
						// add_view "a".
						screen.putExtra("add_view", "a");
						screen.setClass(getApplicationContext(), ItemdescriptionActivity.class);
						startActivity(screen);
						}
				}
				else {
					_sort();
					if (ok) {
						// Rewrites keys 1 to n from items, so a record inserted in the middle
						// moves every later record up one key: with Apple and Milk stored and
						// Bread added, key 2 becomes Bread, Milk moves to key 3, and "0" becomes
						// "3".
						count = 1;
						for(int _repeat30 = 0; _repeat30 < items.size(); _repeat30++) {
							file.edit().putString(String.valueOf((long)(count)), items.get((int)(count - 1))).commit();
							count++;
						}
						file.edit().putString("0", String.valueOf((long)(items.size()))).commit();
						// Reloading here keeps items and items_names in step with the keys for the
						// next _sort.
						_showfile();
						edittext1.setText("");
					}
				}
			}
		});
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, final int _position, long _id) {
				// The placeholder row shown for an empty list opens nothing.
				if (!items_names.get(0).equals(getString(R.string.empty_list))) {
					screen.putExtra("add_view", "v");
					count = 1;
					// Row positions in a filtered list differ from key numbers, so keys are
					// scanned from 1 for the first record whose name equals the tapped row's name;
					// the loop ends only on a match.
					while (!file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)), "").indexOf("/t\\")).equals(tagfilter.get(_position))) {
						count++;
					}
					// position carries the key number as a string, for example "3".
					screen.putExtra("position", String.valueOf((long)(count)));
					screen.putExtra("name", String.valueOf(_parent.getAdapter().getItem(_position)));
					screen.setClass(getApplicationContext(), ItemdescriptionActivity.class);
					startActivity(screen);
				}
			}
		});
		
		tags_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// setFlags replaces the flags on the shared screen intent, so later launches through
				// screen also carry CLEAR_TOP.
				screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				screen.setClass(getApplicationContext(), TagsActivity.class);
				startActivity(screen);
			}
		});
		
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//spinner for choosing lists
			@Override
			public void onItemSelected(AdapterView<?> _parent, View _view, final int _position, long _id) {
				// Rebuilds the visible names each time the spinner choice changes; _showfile
				// repeats the same filtering.
				tagfilter.clear();
				if (!file.getString("0", "").equals("")) {
					if (tags.get(_position).equals("general")){//for general list show all!!
						count = 1;
						for(int _repeat62 = 0; _repeat62 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat62++) {
							tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)) , "").indexOf("/t\\")));
							count++;
						}
					}
					else{
						count = 1;
						for(int _repeat10 = 0; _repeat10 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat10++) {
							// The tag is the text between /t\ (three characters, hence +3) and
							// /d\; for "Bread/t\shop/d\/r\/m\/i\" it is "shop".
							if (file.getString(String.valueOf((long)(count)) , "").substring(file.getString(String.valueOf((long)(count)), "").indexOf("/t\\") + 3, file.getString(String.valueOf((long)(count)), "").indexOf("/d\\")).equals(tags.get(_position))) {
								tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)) , "").indexOf("/t\\")));
							}
							count++;
						}
					}
				}
				else{
					tagfilter.add(getString(R.string.empty_list));
				}
				listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tagfilter));
				// Saved so that onStart can restore this choice.
				file.edit().putString("selected_tag", tags.get(_position)).commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> _parent) {}
		});
		
		edittext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {//add item with the keyboard button
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the send action is taken; returning false for other actions leaves them to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					add.callOnClick();
					handled = true;
				}
				return handled;
			}
		});
		
		qa_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The help dialog appears only when the switch is turned on and the "don't show"
				// choice has not been saved in first_boot.
				if (qa_switch.isChecked()){
					if (file.getString("first_boot", "").equals("")){
						dialog.setTitle(R.string.q_a_switch);
						dialog.setMessage(R.string.q_a_help);
						dialog.setPositiveButton(R.string.dont_show, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								file.edit().putString("first_boot", "1").commit();
							}
						});
						dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {}
						});
						dialog.create().show();
					}
				}
			}
		});
		
		qa_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Persisted in "qa", which the add handler reads on every press.
				if (isChecked){
					qa_on.setVisibility(View.VISIBLE);
					file.edit().putString("qa", "1").commit();
				}
				else{
					qa_on.setVisibility(View.INVISIBLE);
					file.edit().putString("qa", "0").commit();
				}
			}
		});
	}
	
	private void initializeLogic() {
		file.edit().putString("rmnd", "0").commit();
		file.edit().putString("btn_view", "0").commit();
		// When the state changes, setChecked also runs the checked-change listener set in
		// initialize, which writes the same value back to "qa".
		if (file.getString("qa", "").equals("1")){
			qa_on.setVisibility(View.VISIBLE);
			qa_switch.setChecked(true);
		}
		else{
			qa_on.setVisibility(View.INVISIBLE);
			qa_switch.setChecked(false);
		}
	}
	
	@Override
	public void onStart() {//start onstart things to not make the file blank
		super.onStart();
		edittext1.setText("");
		// Seeds the tags with "general" on first use, so tags is never empty and the spinner
		// always has a choice.
		if (file.getString("tags.0", "").equals("")){
			file.edit().putString("tags.1", "general").commit();
			file.edit().putString("tags.0", "1").commit();
		}
		count = 1;
		if (!file.getString("tags.0", "").equals("")){
			tags.clear();
			// Keys tags.1 to tags.N fill tags in order, so spinner position p shows tags.(p+1).
			for(int _repeat13 = 0; _repeat13 < (int)(Double.parseDouble(file.getString("tags.0", ""))); _repeat13++) {
				tags.add(file.getString("tags.".concat(String.valueOf((long)(count))), ""));
				count++;
			}
		}
		spinner1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, tags));
		// Falls back to "general" when no tag was saved or the saved tag is no longer in the list.
		if (!file.getString("selected_tag", "").equals("") && !(tags.indexOf(file.getString("selected_tag", ""))== -1)){
			spinner1.setSelection(tags.indexOf(file.getString("selected_tag", "")));
		}
		else{
			spinner1.setSelection(tags.indexOf("general"));
		}
		// _showfile reads spinner1.getSelectedItemPosition(), so the selection has to be set
		// before this call.
		_showfile();
	}
	
	private void _showfile() {//show list from a file
		// items and items_names are rebuilt together, so index i of each refers to key i+1.
		pos = 1;
		items.clear();
		items_names.clear();
		if (!file.getString("0", "").equals("")) {
			for(int _repeat16 = 0; _repeat16 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat16++) {
				items.add(file.getString(String.valueOf((long)(pos)), ""));
				items_names.add(file.getString(String.valueOf((long)(pos)), "").substring(0, file.getString(String.valueOf((long)(pos)) , "").indexOf("/t\\")));
				pos++;
			}
		}
		else{
			// The placeholder keeps items_names non-empty; onItemClick checks for it.
			items_names.add(getString(R.string.empty_list));
		}
    	tagfilter.clear();
		if (!file.getString("0", "").equals("")){
			if (tags.get(spinner1.getSelectedItemPosition()).equals("general")){//for general list show all!!
				count = 1;
				for(int _repeat136 = 0; _repeat136 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat136++) {
					tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)) , "").indexOf("/t\\")));
					count++;
				}
			}
			else{
				count = 1;
				for(int _repeat96 = 0; _repeat96 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat96++) {
					if (file.getString(String.valueOf((long)(count)) , "").substring(file.getString(String.valueOf((long)(count)), "").indexOf("/t\\") + 3, file.getString(String.valueOf((long)(count)), "").indexOf("/d\\")).equals(tags.get(spinner1.getSelectedItemPosition()))) {
						tagfilter.add(file.getString(String.valueOf((long)(count)), "").substring(0, file.getString(String.valueOf((long)(count)) , "").indexOf("/t\\")));
					}
					count++;
				}
			}
		}
		else{
			tagfilter.add(getString(R.string.empty_list));
		}
		listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tagfilter));
	}
	
	private void _shiftback(final double _x) {//shift the items back to fill the gap when deleting data
		pos = _x;
		for(int _repeat10 = 0; _repeat10 < (int)(Double.parseDouble(file.getString("0", "")) - _x); _repeat10++) {
			file.edit().putString(String.valueOf((long)(pos)), file.getString(String.valueOf((long)(pos + 1)), "")).commit();
			pos++;
		}
		file.edit().remove(String.valueOf((long)(pos))).commit();
		file.edit().putString("0", String.valueOf((long)(Double.parseDouble(file.getString("0", "")) - 1))).commit();
		if (Double.parseDouble(file.getString("0", "")) == 0){
			file.edit().putString("0", "").commit();
		}
	}
	
	private void _sort() {//method for organizing list alphabetically
		ok = true;
		if (edittext1.getText().toString().equals("") || edittext1.getText().toString().contains("/t\\") || edittext1.getText().toString().contains("/d\\") || edittext1.getText().toString().contains("/r\\") || edittext1.getText().toString().contains("/m\\") || edittext1.getText().toString().contains("/i\\")) {
			ok = false;
		}
		if (ok) {
			if (!file.getString("0", "").equals("")) {//insert into the existing list in alphabetical order
				// TERTIARY strength counts case and accent differences, so only text with the same
				// letters, accents and case is treated as a duplicate.
				Collator collator = Collator.getInstance(Locale.getDefault());
				collator.setStrength(Collator.TERTIARY);
				count = 0;
				// Stops at the first name that sorts after the text, at an equal name, or at the
				// last name. With Apple and Milk stored and the text "Bread": Apple sorts before
				// it, count becomes 1, Milk sorts after it, so the record goes in at index 1 and
				// position "2" is stored.
				while (true) {
					if (collator.compare(edittext1.getText().toString(),items_names.get((int)(count))) < 0 ) {
						items.add((int)(count), edittext1.getText().toString().concat("/t\\".concat(tags.get(spinner1.getSelectedItemPosition()).concat("/d\\/r\\/m\\/i\\"))));
						screen.putExtra("position", String.valueOf((long)(count + 1)));
						break;
					}
					else {
						// A duplicate leaves items unchanged and is only reported; the caller
						// still rewrites the keys with the same content.
						if (collator.compare(edittext1.getText().toString(), items_names.get((int)(count))) == 0 ) {
							showMessage(getString(R.string.item_in_list));
							screen.putExtra("position", String.valueOf((long)(count + 1)));
							break;
						}
						else{
							// Past the last name the record is appended, taking key size+1.
							if (count == items_names.size() - 1) {
								items.add(edittext1.getText().toString().concat("/t\\".concat(tags.get(spinner1.getSelectedItemPosition()).concat("/d\\/r\\/m\\/i\\"))));
								screen.putExtra("position", String.valueOf((long)(count + 2)));
								break;
							}
							else{
								count++;
							}
						}
					}
				}
			}
			else{
				// The placeholder is dropped, and the record becomes key 1.
				items_names.clear();
				items.add(edittext1.getText().toString().concat("/t\\".concat(tags.get(spinner1.getSelectedItemPosition()).concat("/d\\/r\\/m\\/i\\"))));
				screen.putExtra("position", "1");
			}
		}
		else{
			// Empty text is refused without a message; only text containing a marker gets the
			// warning dialog.
			if (!edittext1.getText().toString().equals("")) {
				dialog.setTitle(R.string.characters_title);
				dialog.setMessage(R.string.characters_message);
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {}
				});
				// The builder is shared with the quick-add help dialog, so this replaces the "Ok"
				// negative button that dialog may have set; AlertDialog does not show a button
				// whose label is empty.
				dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {}
				});
				dialog.create().show();
			}
		}
	}
	
	private void _sort_nolist() {//method for finding the new item's alphabetical position
		ok = true;
		if (edittext1.getText().toString().equals("") || edittext1.getText().toString().contains("/t\\") || edittext1.getText().toString().contains("/d\\") || edittext1.getText().toString().contains("/r\\") || edittext1.getText().toString().contains("/m\\") || edittext1.getText().toString().contains("/i\\")) {
			ok = false;
		}
		if (ok) {
			if (!file.getString("0", "").equals("")) {
				Collator collator = Collator.getInstance(Locale.getDefault());
				collator.setStrength(Collator.TERTIARY);
				count = 0;
				while (true) {
					// Unlike _sort, the text is compared with its first letter upper-cased, the
					// same form sent as the name extra; "milk" becomes "Milk" and matches a stored
					// Milk.
					if (collator.compare(firstCharToUpperCase(edittext1.getText().toString()),items_names.get((int)(count))) < 0 ) {
						screen.putExtra("position", String.valueOf((long)(count + 1)));
						screen.putExtra("name", firstCharToUpperCase(edittext1.getText().toString()));
						break;
					}
					else {
						if (collator.compare(firstCharToUpperCase(edittext1.getText().toString()), items_names.get((int)(count))) == 0 ) {
							showMessage(getString(R.string.item_in_list));
							// A duplicate is sent as "*" plus its key, for example "*2" for the
							// second item, instead of a plain slot number.
							screen.putExtra("position", "*".concat(String.valueOf((long)(count + 1))));
							screen.putExtra("name", firstCharToUpperCase(edittext1.getText().toString()));
							break;
						}
						else{
							if (count == items_names.size() - 1) {
								// Past the last name the slot is one after the end; with two items
								// stored it is "3".
								screen.putExtra("position", String.valueOf((long)(count + 2)));
								screen.putExtra("name", firstCharToUpperCase(edittext1.getText().toString()));
								break;
							}
							else{
								count++;
							}
						}
					}
				}
			}
			else{
				screen.putExtra("position", "1");
				screen.putExtra("name", firstCharToUpperCase(edittext1.getText().toString()));
			}
		}
		else{
			if (!edittext1.getText().toString().equals("")) {
				dialog.setTitle(R.string.characters_title);
				dialog.setMessage(R.string.characters_message);
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {}
				});
				dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {}
				});
				dialog.create().show();
			}
		}
	}
	
	public String firstCharToUpperCase(String string) {
		// Upper-cases only the first character, in the default locale, so "bread" becomes "Bread".
		// The string must be non-empty; the sort methods call this only after refusing empty text.
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
	
	public void showMenu(View v)
	{
		// Anchors menu1 to v; this activity handles the chosen item in onMenuItemClick.
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.menu1);
		popup.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.delete_data:
				// Reuses screen, so any extras and the CLEAR_TOP flag set earlier also go to
				// ClearfileActivity.
				screen.setClass(getApplicationContext(), ClearfileActivity.class);
				startActivity(screen);
			return true;
			case R.id.more_apps:
				// A separate Intent keeps this view action free of the extras stored on screen.
				marketIntent.setAction(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
				startActivity(marketIntent);
			return true;
			default:
				return false;
		}
	}
	
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	private int getRandom(int _minValue, int _maxValue){
		Random random = new Random();
		return random.nextInt(_maxValue - _minValue + 1) + _minValue;
	}
	
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx)) {
				_result.add((double)_arr.keyAt(_iIdx));
			}
		}
		return _result;
	}
}
