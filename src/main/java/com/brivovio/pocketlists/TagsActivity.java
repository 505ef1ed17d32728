/*
 * Maintains the tag list kept in the "data" preferences, where "tags.0" holds the count as text
 * and "tags.1" to "tags.N" hold the names in collator order. _showfile reads those keys into the
 * in-memory list and rebuilds the list view, and each change calls it again afterwards. Adding
 * goes through _sort, which inserts into the memory list, and the keys are then rewritten from
 * that list. Deleting one tag or all of them also rewrites the item records under keys "1" to the
 * count in "0", moving their tag part to "general", and each change writes "1" to "tags.*".
 */
package com.brivovio.pocketlists;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class TagsActivity extends Activity {
	
	/**
	 * Running 1-based key number shared by the loops over "tags.N" and item keys; each loop resets
	 * it before use, so it carries nothing between calls.
	 */
	private double count = 0;
	/**
	 * Set by _sort: false when the typed text is empty or holds a record marker; the add handler
	 * writes keys and clears the field only when it is true.
	 */
	private boolean ok;
	private String tag = "";
	/**
	 * Key number walked by _shiftback.
	 */
	private double pos = 0;
	/**
	 * Row index of the tapped tag, kept so the confirm callback can still read it after the dialog
	 * has opened.
	 */
	private double position = 0;
	private String string = "";
	/**
	 * Name of the tag being deleted, read from the memory list before _showfile rebuilds it, so
	 * item records can still be matched against it afterwards.
	 */
	private String selected_tag = "";
	
	/**
	 * Mirror of the stored tags, or only the "empty list" placeholder when "tags.0" is empty; it
	 * backs the list view's adapter.
	 */
	private ArrayList<String> tags = new ArrayList<>();
	
	private Intent tagsintent = new Intent();
	/**
	 * One builder reused by every dialog here; each use sets its own title and message before
	 * create().
	 */
	private AlertDialog.Builder dialog;
	
	private ListView listview1;
	private Button delete;
	private EditText edittext1;
	private Button add;
	
	private SharedPreferences file;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.tags);
		// initialize must run first, because _showfile, called from initializeLogic, needs file
		// and listview1 to be set.
		initialize();
		initializeLogic();
		
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		dialog = new AlertDialog.Builder(this);
	}
	
	private void initialize() {
		listview1 = findViewById(R.id.listview1);
		delete = findViewById(R.id.delete);
		edittext1 = findViewById(R.id.edittext1);
		add = findViewById(R.id.add);
		file = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// _sort changes only the memory list; the stored keys are rewritten from that list
				// below.
				_sort();
				// Rejected input writes nothing, so the "empty list" placeholder is never stored.
				if (ok) {
					count = 1;
					// Rewrites every key from "tags.1" to "tags.N" in list order, then stores N,
					// so the stored order follows the collator order that _sort kept.
					for(int _repeat12 = 0; _repeat12 < tags.size(); _repeat12++) {
						file.edit().putString("tags.".concat(String.valueOf((long)(count))), tags.get((int)(count - 1))).commit();
						count++;
					}
					file.edit().putString("tags.0", String.valueOf((long)(tags.size()))).commit();
				}
				// Rebuilds the list and a new adapter from the stored keys.
				_showfile();
				if (ok) {
					edittext1.setText("");
				}
				
				// Written on every press, even when the text was rejected.
				file.edit().putString("tags.*", "1").commit();
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				dialog.setTitle(R.string.delete_list_small);
				dialog.setMessage(R.string.tags_list_question);
				dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// Removes "tags.1" to "tags.N" using the stored count, then seeds a single
						// "general" tag, so the list keeps its fallback entry.
						count = 1;
						if (!file.getString("tags.0", "").equals("")) {
							for(int _repeat11 = 0; _repeat11 < (int)(Double.parseDouble(file.getString("tags.0", ""))); _repeat11++) {
								file.edit().remove("tags.".concat(String.valueOf((long)(count)))).commit();
								count++;
							}
						}
						file.edit().putString("tags.1", "general").commit();
						file.edit().putString("tags.0", "1").commit();
						_showfile();
						
						file.edit().putString("tags.*", "1").commit();
						
						// Every item record loses its tag: the text up to and including `/t\` is
						// kept, "general" is put in, and the rest from `/d\` on is kept, so
						// "Milk/t\dairy/d\x" becomes "Milk/t\general/d\x".
						if (!file.getString("0", "").equals("")) {
							count = 1;
							for(int _repeat28 = 0; _repeat28 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat28++) {
								string = file.getString(String.valueOf((long)(count)), "");
								file.edit().putString(String.valueOf((long)(count)), string.substring(0, string.indexOf("/t\\") + 3).concat("general".concat(string.substring(string.indexOf("/d\\"), string.length())))).commit();
								count++;
							}
						}
						file.edit().putString("tags.*", "1").commit();
					}
				});
				dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				dialog.create().show();
			}
		});
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, final int _position, long _id) {
				// "general" is the fallback tag for items, so it cannot be removed. The "empty list"
				// placeholder shown when no tags are stored is no tag, so tapping it does nothing.
				if (tags.get(_position).equals("general")) {
					showMessage(getString(R.string.general_tag_message));
				}
				else if (!file.getString("tags.0", "").equals("")) {
					// Stored because the confirm callback runs later; the key number of this tag
					// is the index plus one.
					position = _position;
					dialog.setTitle(R.string.delete_tag);
					dialog.setMessage(getString(R.string.tags_question).concat(tags.get((int)(position)).concat("' ?")));
					dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							selected_tag = tags.get((int)position);
							// Reads the name from its key before _shiftback overwrites it, for use
							// in the toast.
							tag = file.getString("tags.".concat(String.valueOf((long)(position + 1))), "");
							// Example: with tags a, b, c and b tapped (index 1), this calls
							// _shiftback(2); "tags.2" gets c, "tags.3" is removed and "tags.0"
							// becomes 2.
							_shiftback(position + 1);
							_showfile();
							((ArrayAdapter)listview1.getAdapter()).notifyDataSetChanged();
							showMessage(tag.concat(" ").concat(getString(R.string.deleted)));
							
							// Only records whose tag part, between `/t\` and `/d\`, equals the
							// deleted name are moved to "general"; all other records keep their
							// tag.
							if (!file.getString("0", "").equals("")) {
								count = 1;
								for(int _repeat33 = 0; _repeat33 < (int)(Double.parseDouble(file.getString("0", ""))); _repeat33++) {
									if (file.getString(String.valueOf((long)(count)), "").substring(file.getString(String.valueOf((long)(count)), "").indexOf("/t\\") + 3, file.getString(String.valueOf((long)(count)), "").indexOf("/d\\")).equals(selected_tag)) {
										string = file.getString(String.valueOf((long)(count)), "");
										file.edit().putString(String.valueOf((long)(count)), string.substring(0, string.indexOf("/t\\") + 3).concat("general".concat(string.substring(string.indexOf("/d\\"), string.length())))).commit();
									}
									count++;
								}
							}
							
							file.edit().putString("tags.*", "1").commit();
						}
					});
					dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							
						}
					});
					dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							
						}
					});
					dialog.create().show();
				}
			}
		});
		
		// The keyboard's Send action acts like pressing add.
		edittext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView _v, int _actionId, KeyEvent _event) {
				boolean _result = false;
				if (_actionId == EditorInfo.IME_ACTION_SEND) {
					add.callOnClick();
					_result = true;
				}
				return _result;
			}
		});
	}
	
	private void initializeLogic() {
		_showfile();
	}
	
	/**
	 * Inserts the edit text into tags, keeping collator order. A lone "empty list" placeholder is
	 * replaced outright by valid text.
	 */
	private void _sort() {
		// Relies on tags holding at least one entry; _showfile adds the placeholder when no count
		// is stored.
		ok = true;
		// Empty text is rejected, as is text containing any of the five record markers, which
		// would break the split of item records.
		if (edittext1.getText().toString().equals("") || edittext1.getText().toString().contains("/t\\") || edittext1.getText().toString().contains("/d\\") || edittext1.getText().toString().contains("/r\\") || edittext1.getText().toString().contains("/m\\") || edittext1.getText().toString().contains("/i\\")) {
			ok = false;
		}
		if (ok && tags.get(0).equals("empty list")) {
			tags.clear();
			tags.add(edittext1.getText().toString());
		}
		else {
			if (ok) {
				final Collator collator = Collator.getInstance(Locale.getDefault()); // Get default locale
				// TERTIARY strength tells apart case and accents, so "Milk" and "milk" count as
				// different tags.
				collator.setStrength(Collator.TERTIARY);
				count = 0;
				// Linear scan: the text goes before the first entry that sorts after it, is
				// refused if equal to one, or is appended after the last. Example: [apple,
				// general] with "banana" passes apple, compares negative against general and is
				// inserted at index 1.
				while (true) {
					int comparison = collator.compare(edittext1.getText().toString(), tags.get((int)count));
					if (comparison < 0) {
						tags.add((int)count, edittext1.getText().toString());
						return;
					}
					else if (comparison == 0) {
						// ok stays true here, so the caller still rewrites the unchanged list and
						// clears the field.
						showMessage(getString(R.string.tag_in_list));
						return;
					}
					else {
						if (count == tags.size() - 1) {
							tags.add(edittext1.getText().toString());
							return;
						}
						else {
							count++;
						}
					}
				}
			}
			else {
				// Reaching here with non-empty text means a marker was found; empty text is
				// dropped without a dialog.
				if (!edittext1.getText().toString().equals("")) {
					dialog.setTitle(R.string.characters_title);
					dialog.setMessage(R.string.characters_message);
					dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							
						}
					});
					dialog.create().show();
				}
			}
		}
	}
	
	
	/**
	 * Rebuilds tags from "tags.1" to the count in "tags.0" and sets a new adapter on each call, so
	 * the view follows the stored keys.
	 */
	private void _showfile() {
		count = 1;
		tags.clear();
		if (!file.getString("tags.0", "").equals("")) {
			for(int _repeat17 = 0; _repeat17 < (int)(Double.parseDouble(file.getString("tags.0", ""))); _repeat17++) {
				tags.add(file.getString("tags.".concat(String.valueOf((long)(count))), ""));
				count++;
			}
		}
		else {
			tags.add("empty list");
		}
		listview1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, tags));
	}
	
	
	/**
	 * Closes the gap at 1-based key _position: each later key moves down one, the last key is
	 * removed and the count drops by one. At zero the count is stored as "", so _showfile shows
	 * the placeholder and the delete handlers skip their loops.
	 */
	private void _shiftback(final double _position) {
		pos = _position;
		for(int _repeat11 = 0; _repeat11 < (int)(Double.parseDouble(file.getString("tags.0", "")) - _position); _repeat11++) {
			file.edit().putString("tags.".concat(String.valueOf((long)(pos))), file.getString("tags.".concat(String.valueOf((long)(pos + 1))), "")).commit();
			pos++;
		}
		file.edit().remove("tags.".concat(String.valueOf((long)(pos)))).commit();
		file.edit().putString("tags.0", String.valueOf((long)(Double.parseDouble(file.getString("tags.0", "")) - 1))).commit();
		if (Double.parseDouble(file.getString("tags.0", "")) == 0) {
			file.edit().putString("tags.0", "").commit();
		}
	}
	
	
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	
}
