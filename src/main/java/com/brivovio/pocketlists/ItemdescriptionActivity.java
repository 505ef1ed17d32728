/*
 * Edits one list item whose record is kept in the "data" preferences under a numeric key. Key "0"
 * holds the item count, and each record joins name, tag, description, reminder date, reminder
 * message and position behind the markers "/t\", "/d\", "/r\", "/m\" and "/i\". The "add_view" and
 * "position" extras choose the mode: "a" with a plain position inserts a new item there, and "a"
 * with a leading "*" edits a stored item. Any other value, as sent from a reminder notification,
 * reloads the item and first finds it again by name if its position no longer matches. Saving or
 * deleting rewrites the preferences, shifting later records, and keeps TableAlarms, the
 * AlarmManager alarms and a free_ids/last_id pool of request codes in step, all keyed by item
 * name. The nested picker fragments write the reminder into the date field as text such as
 * "2024M3d15h8m0", and the save handler parses that text back into a Calendar.
 */
package com.brivovio.pocketlists;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Extends FragmentActivity so the picker DialogFragments can be shown through
 * getSupportFragmentManager.
 */
public class ItemdescriptionActivity extends FragmentActivity {

    /**
     * Root form layout; initializeLogic hides it when the item cannot be found, leaving only the
     * removed-item dialog.
     */
    private ConstraintLayout constraint1;
    private TextView name;
    private EditText description;
    private LinearLayout linear6;
    /**
     * Reminder text; it becomes the notification content and the "/m\" part of the record.
     */
    private EditText message;
    private TextView textview4;
    private ImageView imageview1;
    /**
     * Holds the raw reminder code, such as "2024M3d15h8m0". Its enabled state is the reminder
     * on/off switch that save, load and the toggle icon all read.
     */
    private EditText date;
    private TextView textview3;
    private Spinner spinner1;
    private Button save;
    private Button delete;
    /**
     * Shows the localized date, five spaces, then the time; the time picker depends on that
     * five-space gap to swap in the new time.
     */
    private EditText date_display;

    /**
     * The "data" preferences: list records under "0".."n", tags under "tags.*", plus selected_tag,
     * free_ids, last_id and protected.
     */
    private SharedPreferences file;
    /**
     * One builder reused by every dialog here; each use sets its title and message again before
     * create().
     */
    private AlertDialog.Builder dialog;
    /**
     * Moving key index used by _shiftback and _shiftahead while they copy records.
     */
    private double pos = 0d;
    /**
     * Scratch copy of a raw record string, read before its fields are cut out or rebuilt.
     */
    private String string = "";
    /**
     * Counter for loading tags; it starts at 1 because tags.0 holds the count. Local Cursors named
     * c hide it.
     */
    private double c = 0d;
    private AdView mAdView;
    /**
     * Set when the item has been removed from the list; onBackPressed and the field filling skip
     * the record while it is true.
     */
    private boolean stop = false;

    /**
     * Tag names in spinner order, so a spinner position is also the index into this list.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private Intent item = new Intent();

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.itemdescription);
        dialog = new AlertDialog.Builder(ItemdescriptionActivity.this);
        // initialize must run first, because initializeLogic reads the view fields and the
        // preferences it assigns.
        initialize();
        initializeLogic();

        // The banner is requested after the item has loaded, and this also runs when
        // initializeLogic stopped early for a removed item.
        MobileAds.initialize(ItemdescriptionActivity.this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initialize() {
        constraint1 = findViewById(R.id.constraint1);
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        linear6 = findViewById(R.id.linear6);
        message = findViewById(R.id.message);
        textview4 = findViewById(R.id.textview4);
        imageview1 = findViewById(R.id.imageview1);
        date = findViewById(R.id.date);
        textview3 = findViewById(R.id.textview3);
        spinner1 = findViewById(R.id.spinner1);
        save = findViewById(R.id.save);
        delete = findViewById(R.id.delete);
        date_display = findViewById(R.id.date_display);
        // Every read and write of list records, tags and request-code bookkeeping in this class
        // goes through this one preferences file.
        file = getSharedPreferences("data", MODE_PRIVATE);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // Delete asks for confirmation; only the positive button changes anything.
                dialog.setTitle(R.string.delete_item_small);
                dialog.setMessage(R.string.del_it_question);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        // Only add_view "a" takes the first branch, where the key follows a "*".
                        // Both branches find the alarm by item name in TableAlarms.
                        if (!getIntent().getStringExtra("add_view").equals(null) && getIntent().getStringExtra("add_view").equals("a") || getIntent().getStringExtra("add_view").equals(null)) {
                            // A "*" prefix marks an item that is already stored. Without it the
                            // item was never saved, so there is nothing to remove and the screen
                            // simply closes.
                            if (getIntent().getStringExtra("position").substring(0, 1).equals("*")) {
                                String aux_pos = getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length());
                                // The alarm is cancelled before _shiftback, while key aux_pos
                                // still holds this item; after the shift it holds the next item.
                                cancelReminder(aux_pos);

                                // Example: with count "3" and position "*2", record 3 moves to key
                                // 2, key 3 is removed and the count becomes "2".
                                _shiftback(Double.parseDouble(getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length())));
                                showMessage("'".concat(name.getText().toString()).concat("' ").concat(getString(R.string.deleted)));
                                finish();
                            } else {
                                finish();
                            }
                        } else {
                            // In the other modes the position is a plain key, possibly corrected
                            // by the name search in initializeLogic.
                            String aux_pos = getIntent().getStringExtra("position");
                            cancelReminder(aux_pos);

                            _shiftback(Double.parseDouble(getIntent().getStringExtra("position")));
                            showMessage("'".concat(name.getText().toString()).concat("' ").concat(getString(R.string.deleted)));
                            finish();
                        }
                    }
                });
                // "No" and "Cancel" both just close the dialog.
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

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // The five markers split a record, so any of them inside the description or
                // message would break every later parse. Such input is refused with a dialog and
                // nothing is saved.
                if(!description.getText().toString().contains("/t\\") && !description.getText().toString().contains("/d\\") && !description.getText().toString().contains("/r\\") && !description.getText().toString().contains("/m\\") && !description.getText().toString().contains("/i\\") && !message.getText().toString().contains("/t\\") && !message.getText().toString().contains("/d\\") && !message.getText().toString().contains("/r\\") && !message.getText().toString().contains("/m\\") && !message.getText().toString().contains("/i\\")){
                    // The add mode either inserts a new record or edits the one given after "*".
                    if (getIntent().getStringExtra("add_view").equals("a")) {
                        if (!getIntent().getStringExtra("position").substring(0, 1).equals("*")) {
                            // A new item goes in at the given position; _shiftahead moves that
                            // record and all later ones up one key first.
                            _shiftahead(Double.parseDouble(getIntent().getStringExtra("position")));
                        } else {
                            // With the reminder on, the stored prefix up to and including "/t\" is
                            // kept, so the name is never rewritten. The rest is rebuilt from the
                            // fields, and "/i\" is followed by the raw position extra, "*"
                            // included.
                            if (date.isEnabled()) {
                                string = file.getString(getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length()), "");
                                file.edit().putString(getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length()), string.substring(0, string.indexOf("/t\\") + 3).concat(tags.get(spinner1.getSelectedItemPosition()).concat("/d\\".concat(description.getText().toString().concat("/r\\".concat(date.getText().toString().concat("/m\\".concat(message.getText().toString().concat("/i\\".concat(String.valueOf(getIntent().getStringExtra("position")))))))))))).commit();
                            } else {
                                string = file.getString(getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length()), "");
                                file.edit().putString(getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length()), string.substring(0, string.indexOf("/t\\") + 3).concat(tags.get(spinner1.getSelectedItemPosition())).concat("/d\\".concat(description.getText().toString().concat("/r\\").concat("/m\\").concat("/i\\")))).commit();
                            }
                            // Any alarm stored under the item's name is cancelled and its code
                            // freed, so an old reminder never fires after an edit. A new one is
                            // scheduled further down if the date is still set.
                            SQLiteDatabase myDB = getApplicationContext().openOrCreateDatabase("Alarms", MODE_PRIVATE, null);
                            myDB.execSQL("CREATE TABLE IF NOT EXISTS TableAlarms (name TEXT, message TEXT, position TEXT, requestCode TEXT, delay TEXT);");

                            String name = getIntent().getStringExtra("name");
                            // 0 means no row was found. getID never hands out 0, because it counts
                            // from last_id + 1 and reuses only freed codes, which are never 0.
                            int id = 0;
                            Cursor c = myDB.rawQuery("SELECT requestCode FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name), null);
                            if (c.moveToFirst()) {
                                id = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));
                            }
                            c.close();

                            Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
                            // Built with the same request code and target class as in
                            // scheduleNotification. PendingIntent matching ignores extras, so
                            // cancel removes that registered alarm.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            alarmManager.cancel(pendingIntent);

                            if(id != 0){
                                // free_ids is a comma list with no leading comma. For example, ""
                                // then 5 gives "5", and freeing 9 after that gives "5,9".
                                if(file.getString("free_ids", "").equals("")){
                                    file.edit().putString("free_ids", String.valueOf(id)).commit();
                                } else {
                                    file.edit().putString("free_ids", file.getString("free_ids", "").concat(",").concat(String.valueOf(id))).commit();
                                }

                                // The row goes with its alarm, so each name keeps at most one
                                // alarm row.
                                myDB.execSQL("DELETE FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name));
                            }
                            myDB.close();
                        }
                    } else {
                        // In the other modes the position extra is the record key itself, with no
                        // "*" to strip.
                        if (date.isEnabled()) {
                            string = file.getString(getIntent().getStringExtra("position"), "");
                            file.edit().putString(getIntent().getStringExtra("position"), string.substring(0, string.indexOf("/t\\") + 3).concat(tags.get(spinner1.getSelectedItemPosition()).concat("/d\\".concat(description.getText().toString().concat("/r\\".concat(date.getText().toString().concat("/m\\".concat(message.getText().toString().concat("/i\\".concat(String.valueOf(getIntent().getStringExtra("position")))))))))))).commit();
                        } else {
                            string = file.getString(getIntent().getStringExtra("position"), "");
                            file.edit().putString(getIntent().getStringExtra("position"), string.substring(0, string.indexOf("/t\\") + 3).concat(tags.get(spinner1.getSelectedItemPosition())).concat("/d\\".concat(description.getText().toString().concat("/r\\").concat("/m\\").concat("/i\\")))).commit();
                        }

                        //alarm manager stuff
                        SQLiteDatabase myDB = getApplicationContext().openOrCreateDatabase("Alarms", MODE_PRIVATE, null);
                        myDB.execSQL("CREATE TABLE IF NOT EXISTS TableAlarms (name TEXT, message TEXT, position TEXT, requestCode TEXT, delay TEXT);");

                        // This is the name from the intent, which the notification path sets to
                        // the name the reminder was saved with.
                        String name = getIntent().getStringExtra("name");
                        int id = 0;
                        Cursor c = myDB.rawQuery("SELECT requestCode FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name), null);
                        if (c.moveToFirst()) {
                            id = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));
                        }
                        c.close();

                        Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                        if(id != 0){
                            if(file.getString("free_ids", "").equals("")){
                                file.edit().putString("free_ids", String.valueOf(id)).commit();
                            } else {
                                file.edit().putString("free_ids", file.getString("free_ids", "").concat(",").concat(String.valueOf(id))).commit();
                            }

                            myDB.execSQL("DELETE FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name));
                        }
                        myDB.close();
                    }
                    // A reminder is scheduled only when the switch is on and a date was picked.
                    if(date.isEnabled() && !getdate().equals("")){
                        // The toast is shown even if the chosen time has already passed.
                        showMessage(getString(R.string.reminder_set));
                        Calendar calendar = Calendar.getInstance();
                        // The year must have four digits, because the month is read from index 5.
                        // For "2024M3d15h8m0" this gives 2024, month index 2 (Calendar months
                        // start at 0), day 15, 8:00 and 0 seconds.
                        calendar.set(Integer.parseInt(getdate().substring(0,4)), Integer.parseInt(getdate().substring(5,getdate().indexOf("d")))-1, Integer.parseInt(getdate().substring(getdate().indexOf("d")+1,getdate().indexOf("h"))), Integer.parseInt(getdate().substring(getdate().indexOf("h")+1,getdate().indexOf("m"))), Integer.parseInt(getdate().substring(getdate().indexOf("m")+1)), 0);
                        // A time already past is not re-armed, or it would fire again on each save.
                        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                            // A code is taken from the pool only here, when an alarm is really
                            // set, so past times use none.
                            int requestcode = getID();
                            // The same request code serves as the alarm's PendingIntent code, the
                            // notification id and the TableAlarms key value.
                            scheduleNotification(getNotification(message.getText().toString(), requestcode), calendar.getTimeInMillis(), requestcode);
                        }
                    }
                    // The screen closes after every successful save, whatever the mode.
                    finish();
                } else {
                    // Refused input leaves the screen open so the text can be corrected.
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
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> _parent, View _view, int _position, long _id) {
                // The last chosen tag is remembered; initializeLogic preselects it for new items
                // and behind the removed-item dialog.
                file.edit().putString("selected_tag", tags.get(_position)).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> _parent) {

            }
        });

        imageview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // Toggles the reminder. Turning it off disables the date field and hides the
                // message and the displayed date.
                if(date.isEnabled()){
                    imageview1.setImageResource(R.drawable.ic_add_reminder);
                    date.setEnabled(false);
                    message.setVisibility(View.INVISIBLE);
                    date_display.setVisibility(View.INVISIBLE);
                } else {
                    // An info dialog is shown only while the "protected" flag is unset. One flag
                    // serves all three variants, so any button that stores true stops it for good.
                    if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !file.getBoolean("protected", false)){
                        dialog.setTitle(R.string.reminders_title)
                                .setMessage(R.string.huawei_message)
                                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // Opens an explicit settings screen in the device maker's
                                        // system app and marks the info as seen.
                                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                                        startActivity(intent);
                                        file.edit().putBoolean("protected", true).commit();
                                    }
                                })
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {
                                        file.edit().putBoolean("protected", true).commit();
                                    }
                                })
                                .setNeutralButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {

                                    }
                                });
                        dialog.create().show();
                    }else if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !file.getBoolean("protected", false)){
                        dialog.setTitle(R.string.reminders_title)
                                .setMessage(R.string.xiaomi_message)
                                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                        startActivity(intent);
                                        file.edit().putBoolean("protected", true).commit();
                                    }
                                })
                                .setNegativeButton(R.string.dont_show, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {
                                        file.edit().putBoolean("protected", true).commit();
                                    }
                                })
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {

                                    }
                                });
                        dialog.create().show();
                    } else if (!file.getBoolean("protected", false)) {
                        dialog.setTitle(R.string.reminders_title)
                                .setMessage(R.string.reminders_info)
                                .setPositiveButton(R.string.dont_show, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {
                                        file.edit().putBoolean("protected", true).commit();
                                    }
                                })
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {

                                    }
                                })
                                .setNeutralButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {

                                    }
                                });
                        dialog.create().show();
                    }
                    // show() does not block, so the reminder turns on at once whether or not a
                    // dialog is on screen.
                    imageview1.setImageResource(R.drawable.ic_reminder_set);
                    date.setEnabled(true);
                    message.setVisibility(View.VISIBLE);
                    date_display.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Cancels the reminder of the record at aux_pos, if it has one: the alarm is found by the item's
     * name in TableAlarms, its request code goes back to free_ids and its row is deleted.
     */
    private void cancelReminder(String aux_pos) {
        // A record saved without a reminder ends right at "/i\", so indexOf + 3 equals its length
        // and nothing is looked up. One with a reminder has its position after the marker, as in
        // "...\/i\2".
        if (file.getString(aux_pos, "").indexOf("/i\\") + 3 != file.getString(aux_pos, "").length()){
            SQLiteDatabase myDB = getApplicationContext().openOrCreateDatabase("Alarms", MODE_PRIVATE, null);

            // The name on screen is used, which initializeLogic filled from the stored record or
            // the name extra.
            String name = ItemdescriptionActivity.this.name.getText().toString();
            Cursor c = myDB.rawQuery("SELECT requestCode FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name), null);
            if (c.moveToFirst()) {
                // If no row exists for the name, nothing is cancelled and the preferences stay
                // unchanged.
                int id = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));

                Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);

                if(id != 0){
                    if(file.getString("free_ids", "").equals("")){
                        file.edit().putString("free_ids", String.valueOf(id)).commit();
                    } else {
                        file.edit().putString("free_ids", file.getString("free_ids", "").concat(",").concat(String.valueOf(id))).commit();
                    }

                    myDB.execSQL("DELETE FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name));
                }
            }
            // The cursor and database are closed whether or not a row was found.
            c.close();
            myDB.close();
        }
    }

    /**
     * Returns the raw reminder code, empty when no date has been picked.
     */
    private String getdate(){
        return date.getText().toString();
    }

    /**
     * Reuses the first freed code if there is one, else counts up from last_id. Example: free_ids
     * "4,7" returns 4 and leaves "7"; "7" returns 7 and leaves ""; with none free and last_id "3",
     * it returns 4 and stores "4".
     */
    private int getID(){
        int id;
        if(!file.getString("free_ids", "").equals("")){
            String string;
            if(file.getString("free_ids", "").contains(",")){
                string = file.getString("free_ids", "");
                id = Integer.parseInt(string.substring(0, string.indexOf(",")));
                string = string.substring(string.indexOf(",")+1, string.length());
                file.edit().putString("free_ids", string).commit();
            } else {
                string = file.getString("free_ids", "");
                file.edit().putString("free_ids", "").commit();
                id = Integer.parseInt(string);
            }
        } else {
            id = Integer.parseInt(file.getString("last_id", "0")) + 1;
            file.edit().putString("last_id", String.valueOf(id)).commit();
        }

        return id;
    }

    /**
     * delay is an absolute wall-clock time in milliseconds (the reminder's Calendar time), not an
     * interval. RTC_WAKEUP with setExact fires at that moment and can wake the device.
     */
    private void scheduleNotification(Notification notification, long delay, int id) {
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        // The receiver gets the finished notification and its id as extras.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Using the request code as the PendingIntent code keeps each item's alarm distinct;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, delay, pendingIntent);

        SQLiteDatabase myDB = openOrCreateDatabase("Alarms", MODE_PRIVATE, null);
        myDB.execSQL("CREATE TABLE IF NOT EXISTS TableAlarms (name TEXT, message TEXT, position TEXT, requestCode TEXT, delay TEXT);");

        int new_id = 0;
        // Any row already stored for this name is removed and its code freed before the insert, so
        // a name never has two rows. The save handler has usually cleared it already.
        Cursor c = myDB.rawQuery("SELECT requestCode FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name.getText().toString()), null);
        if (c.moveToFirst()) {
            new_id = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));
        }
        c.close();

        if(new_id != 0){
            if(file.getString("free_ids", "").equals("")){
                file.edit().putString("free_ids", String.valueOf(new_id)).commit();
            } else {
                file.edit().putString("free_ids", file.getString("free_ids", "").concat(",").concat(String.valueOf(new_id))).commit();
            }

            myDB.execSQL("DELETE FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name.getText().toString()));
        }

        // Stores name, message, raw position extra, request code and trigger time as text. Name
        // and message are escaped with sqlEscapeString, while the two numbers are quoted directly.
        myDB.execSQL("INSERT INTO TableAlarms (name, message, position, requestCode, delay) VALUES ("+ DatabaseUtils.sqlEscapeString(name.getText().toString()) + ", " + DatabaseUtils.sqlEscapeString(message.getText().toString()) + ", " + DatabaseUtils.sqlEscapeString(getIntent().getStringExtra("position")) + ", '" + String.valueOf(id) + "', '" + String.valueOf(delay) + "');");
        myDB.close();
    }

    /**
     * The notification is titled with the item name and shows content as its text and ticker, with
     * the default sound and a blinking light.
     */
    private Notification getNotification(String content, int requestCode) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(name.getText().toString());
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        builder.setTicker(content);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setLights(Color.BLUE, 500, 500);

        // Tapping the notification opens this activity in view mode "v" with the position, name
        // and message as they are now. initializeLogic uses the message extra to spot this path
        // and the name to find the item if it moved.
        Intent editIntent = new Intent(this, ItemdescriptionActivity.class);
        editIntent.putExtra("add_view", "v");
        editIntent.putExtra("position", getIntent().getStringExtra("position"));
        editIntent.putExtra("name", name.getText().toString());
        editIntent.putExtra("message", message.getText().toString());

        // The back stack places the main list under the editor, so Back from the opened item
        // returns to the list.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent pocketlistsIntent = new Intent(this, MainActivity.class);
        stackBuilder.addNextIntent(pocketlistsIntent);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(editIntent);

        // requestCode keeps each reminder's content intent separate, so items do not overwrite
        // each other's extras.
        PendingIntent pendingContentIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingContentIntent);

        // Dismissing the notification broadcasts the request code and item name to EditFile.
        Intent intent = new Intent(this, EditFile.class);
        intent.putExtra(EditFile.ID, requestCode);
        intent.putExtra(EditFile.NAME, name.getText().toString());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setDeleteIntent(pendingIntent);

        return builder.build();
    }

    private void initializeLogic() {
        // tags.0 holds the tag count and tags.1 onward the names, so pass k reads tags.k. Example:
        // tags.0 "2" loads tags.1 and tags.2 into list indexes 0 and 1.
        c = 1;
        for (int _repeat40 = 0; _repeat40 < (int)(Double.parseDouble(file.getString("tags.0", ""))); _repeat40++) {
            tags.add(file.getString("tags.".concat(String.valueOf((long) c)), ""));
            c++;
        }

        // The spinner shows tags in list order, which save relies on when it calls
        // tags.get(getSelectedItemPosition()).
        spinner1.setAdapter(new ArrayAdapter(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, tags));
        // The add mode shows the name from the intent; the record supplies the other fields only
        // for an item that is already stored.
        if (getIntent().getStringExtra("add_view").equals("a")){
            name.setText(getIntent().getStringExtra("name"));
            // A new item starts with the reminder off and the last used tag selected.
            if (!getIntent().getStringExtra("position").substring(0, 1).equals("*")){
                date.setEnabled(false);
                message.setVisibility(View.INVISIBLE);
                date_display.setVisibility(View.INVISIBLE);
                spinner1.setSelection(tags.indexOf(file.getString("selected_tag", "")));
            } else {
                // The key is the position without its "*".
                string = file.getString(getIntent().getStringExtra("position").substring(1, getIntent().getStringExtra("position").length()), "");
                // Each field is the text between its own marker plus three and the next marker.
                description.setText(string.substring(string.indexOf("/d\\") + 3, string.indexOf("/r\\")));
                date.setText(string.substring(string.indexOf("/r\\") + 3, string.indexOf("/m\\")));
                show_date_display();
                message.setText(string.substring(string.indexOf("/m\\") + 3, string.indexOf("/i\\")));
                // The reminder counts as on exactly when the stored date is not empty.
                if (!string.substring(string.indexOf("/r\\") + 3, string.indexOf("/m\\")).equals("")) {
                    imageview1.setImageResource(R.drawable.ic_reminder_set);
                    date.setEnabled(true);
                }
                if (string.substring(string.indexOf("/r\\") + 3, string.indexOf("/m\\")).equals("")) {
                    date.setEnabled(false);
                    message.setVisibility(View.INVISIBLE);
                    date_display.setVisibility(View.INVISIBLE);
                }
                // The tag part lies between "/t\" and "/d\".
                spinner1.setSelection(tags.indexOf(string.substring(string.indexOf("/t\\") + 3, string.indexOf("/d\\"))));
            }
        } else {
            //opened from a notification: dismiss it and free its request code
            if(getIntent().getStringExtra("message") != null){
                // When a message extra is present, the notification posted under the code found by
                // name is removed. The code is then freed and its row deleted; if no row exists,
                // cancel gets 0 and nothing is freed.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                SQLiteDatabase myDB = getApplicationContext().openOrCreateDatabase("Alarms", MODE_PRIVATE, null);
                String name = getIntent().getStringExtra("name");
                int id = 0;
                Cursor c = myDB.rawQuery("SELECT requestCode FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name), null);
                if (c.moveToFirst()) {
                    id = Integer.parseInt(c.getString(c.getColumnIndex("requestCode")));
                }
                c.close();
                notificationManager.cancel(id);
                if(id != 0){
                    if(file.getString("free_ids", "").equals("")){
                        file.edit().putString("free_ids", String.valueOf(id)).commit();
                    } else {
                        file.edit().putString("free_ids", file.getString("free_ids", "").concat(",").concat(String.valueOf(id))).commit();
                    }

                    myDB.execSQL("DELETE FROM TableAlarms WHERE name = " + DatabaseUtils.sqlEscapeString(name));
                }
                myDB.close();
            }
            //finding out position if old position doesn't work
            if (file.getString(getIntent().getStringExtra("position"), "").equals("")){
                int p;
                // Scans keys 1 up to the count in "0" for a record whose name part equals the name
                // extra. If the list is empty or the scan passes the count, the item is gone: the
                // form is hidden, the reminder text is shown with a removed note, and stop is set.
                for(p=1; p>0; p++){
                    if(file.getString("0", "").equals("") || p>Integer.parseInt(file.getString("0", ""))){
                        stop = true;
                        constraint1.setVisibility(View.INVISIBLE);
                        spinner1.setSelection(tags.indexOf(file.getString("selected_tag", "")));
                        dialog.setTitle(getIntent().getStringExtra("name"));
                        // This needs a non-null message extra, and the notification's intent
                        // carries one.
                        dialog.setMessage(getIntent().getStringExtra("message").concat("\n\n\n").concat(getString(R.string.recently_removed)));
                        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface _dialog, int _which) {
                                finish();
                            }
                        });
                        dialog.create().show();
                        // The return skips the field filling below, and the dialog's button closes
                        // the screen.
                        return;
                    }
                    else if (file.getString(String.valueOf(p),"").substring(0, file.getString(String.valueOf(p),"").indexOf("/t\\")).equals(getIntent().getStringExtra("name"))){
                        break;
                    }
                }
                // The found key is written back into the intent, so later getIntent() reads in
                // save, delete and back use it.
                getIntent().putExtra("position", String.valueOf(p));
            } else {
                // The key may now hold another item after inserts or deletes elsewhere; names are
                // compared only when a name extra is given.
                if (getIntent().getStringExtra("name") != null) {
                    if (!file.getString(getIntent().getStringExtra("position"), "").substring(0, file.getString(getIntent().getStringExtra("position"), "").indexOf("/t\\")).equals(getIntent().getStringExtra("name"))) {
                        int p;
                        for (p = 1; p > 0; p++) {
                            if (file.getString("0", "").equals("") || p > Integer.parseInt(file.getString("0", ""))) {
                                stop = true;
                                constraint1.setVisibility(View.INVISIBLE);
                                spinner1.setSelection(tags.indexOf(file.getString("selected_tag", "")));
                                dialog.setTitle(getIntent().getStringExtra("name"));
                                dialog.setMessage(getIntent().getStringExtra("message").concat("\n\n\n").concat(getString(R.string.recently_removed)));
                                dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface _dialog, int _which) {
                                        finish();
                                    }
                                });
                                dialog.create().show();
                                return;
                            } else if (file.getString(String.valueOf(p), "").substring(0, file.getString(String.valueOf(p), "").indexOf("/t\\")).equals(getIntent().getStringExtra("name"))) {
                                break;
                            }
                        }
                        // The corrected key is stored in the same way as in the first search.
                        getIntent().putExtra("position", String.valueOf(p));
                    }
                }
            }

            //if everything is ok
            if (!stop) {
                name.setText(file.getString(getIntent().getStringExtra("position"), "").substring(0, file.getString(getIntent().getStringExtra("position"), "").indexOf("/t\\")));
                description.setText(file.getString(getIntent().getStringExtra("position"), "").substring(file.getString(getIntent().getStringExtra("position"), "").indexOf("/d\\") + 3, file.getString(getIntent().getStringExtra("position"), "").indexOf("/r\\")));
                date.setText(file.getString(getIntent().getStringExtra("position"), "").substring(file.getString(getIntent().getStringExtra("position"), "").indexOf("/r\\") + 3, file.getString(getIntent().getStringExtra("position"), "").indexOf("/m\\")));
                show_date_display();
                message.setText(file.getString(getIntent().getStringExtra("position"), "").substring(file.getString(getIntent().getStringExtra("position"), "").indexOf("/m\\") + 3, file.getString(getIntent().getStringExtra("position"), "").indexOf("/i\\")));
                if (!file.getString(getIntent().getStringExtra("position"), "").substring(file.getString(getIntent().getStringExtra("position"), "").indexOf("/r\\") + 3, file.getString(getIntent().getStringExtra("position"), "").indexOf("/m\\")).equals("")) {
                    imageview1.setImageResource(R.drawable.ic_reminder_set);
                    date.setEnabled(true);
                }
                if (file.getString(getIntent().getStringExtra("position"), "").substring(file.getString(getIntent().getStringExtra("position"), "").indexOf("/r\\") + 3, file.getString(getIntent().getStringExtra("position"), "").indexOf("/m\\")).equals("")) {
                    date.setEnabled(false);
                    message.setVisibility(View.INVISIBLE);
                    date_display.setVisibility(View.INVISIBLE);
                }
                // The stored tag is selected by its index in the tag list.
                spinner1.setSelection(tags.indexOf(file.getString(getIntent().getStringExtra("position"), "").substring(file.getString(getIntent().getStringExtra("position"), "").indexOf("/t\\") + 3, file.getString(getIntent().getStringExtra("position"), "").indexOf("/d\\"))));
            }
        }
    }

    /**
     * Copies each record after the position down one key, removes the last key and lowers the
     * count. Example: count "3", position 2 copies key 3 to key 2, removes key 3 and sets the
     * count to "2".
     */
    private void _shiftback (final double _position) {
        pos = _position;
        // Runs count minus position times, which is zero when the last item is deleted.
        for (int _repeat10 = 0; _repeat10 < (int)(Double.parseDouble(file.getString("0", "")) - _position); _repeat10++) {
            file.edit().putString(String.valueOf((long) (pos)), file.getString(String.valueOf((long) (pos + 1d)), "")).commit();
            pos++;
        }
        // pos now points at the old last key, which is the duplicate left behind by the copying.
        file.edit().remove(String.valueOf((long) (pos))).commit();
        file.edit().putString("0", String.valueOf((long) (Double.parseDouble(file.getString("0", "")) - 1d))).commit();
        // An empty string, not "0", marks an empty list; _shiftahead and the name search in
        // initializeLogic test for "".
        if (Double.parseDouble(file.getString("0", "")) == 0d) {
            file.edit().putString("0", "").commit();
        }
    }



    /**
     * Moves the records from the position onward up one key, writes the new record there and
     * raises the count. Example: count "3", position 2 copies key 3 to key 4 and key 2 to key 3,
     * then writes key 2 and sets the count to "4".
     */
    private void _shiftahead (final double _position) {
        // For an empty list the count "" becomes "0" first, so the parsing below works.
        if (file.getString("0", "").equals("")) {
            file.edit().putString("0", "0").commit();
        }
        pos = Double.parseDouble(file.getString("0", ""));
        // Runs count minus position plus one times, which is zero when appending at count + 1.
        for (int _repeat11 = 0; _repeat11 < (int)(Double.parseDouble(file.getString("0", "")) - _position + 1d); _repeat11++) {
            file.edit().putString(String.valueOf((long) (pos + 1d)), file.getString(String.valueOf((long) (pos)), "")).commit();
            pos--;
        }
        // The name comes from the intent, and "/i\" is followed by the position extra.
        file.edit().putString(String.valueOf((long) (_position)), getIntent().getStringExtra("name").concat("/t\\".concat(tags.get(spinner1.getSelectedItemPosition()).concat("/d\\".concat(description.getText().toString().concat("/r\\".concat(date.getText().toString().concat("/m\\".concat(message.getText().toString().concat("/i\\".concat(String.valueOf(getIntent().getStringExtra("position"))))))))))))).commit();
        if (!date.isEnabled()) {
            // With the reminder off, the record is cut at "/r\" and closed with empty date and
            // message fields, matching the form that save writes.
            file.edit().putString(String.valueOf((long) (_position)), file.getString(String.valueOf((long) (_position)), "").substring(0, file.getString(String.valueOf((long) (_position)), "").indexOf("/r\\")).concat("/r\\/m\\/i\\")).commit();
        }
        // The count rises by one only after the record is in place.
        file.edit().putString("0", String.valueOf((long) (Double.parseDouble(file.getString("0", "")) + 1d))).commit();
    }


    /**
     * A new fragment on each call gives each date dialog its own runOnce flag.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onBackPressed() {
        // A "*" marks an item that is already stored; it is stripped so p can be used as a record
        // key.
        String p = getIntent().getStringExtra("position");
        boolean alreadyInList = false;
        if(p.contains("*")){
            p = p.substring(1, p.length());
            alreadyInList = true;
        }
        // A new item is offered for saving. Anything else still stored is first compared with its
        // record.
        if(getIntent().getStringExtra("add_view").equals("a") && !alreadyInList){
            dialog.setTitle(R.string.save_new_item);
            dialog.setMessage(R.string.save_new_item_question);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _which) {
                    // The save handler validates and closes the screen itself; refused text keeps
                    // the screen open.
                    save.callOnClick();
                }
            });
            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _which) {
                    finish();
                }
            });
            dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _which) {

                }
            });
            dialog.create().show();
        } else if (stop) {
            // The item was removed, so there is no record to compare with or save over.
            finish();
        } else {
            // The screen closes without asking only when name, description, date, message and tag
            // all match the stored parts. A stored date with date_display hidden means the
            // reminder was switched off, and that counts as a change.
            if (name.getText().toString().equals(file.getString(p, "").substring(0, file.getString(p, "").indexOf("/t\\"))) && description.getText().toString().equals(file.getString(p, "").substring(file.getString(p, "").indexOf("/d\\") + 3, file.getString(p, "").indexOf("/r\\"))) && date.getText().toString().equals(file.getString(p, "").substring(file.getString(p, "").indexOf("/r\\") + 3, file.getString(p, "").indexOf("/m\\"))) && message.getText().toString().equals(file.getString(p, "").substring(file.getString(p, "").indexOf("/m\\") + 3, file.getString(p, "").indexOf("/i\\"))) && spinner1.getSelectedItem().equals(file.getString(p, "").substring(file.getString(p, "").indexOf("/t\\") + 3, file.getString(p, "").indexOf("/d\\"))) && (file.getString(p, "").substring(file.getString(p, "").indexOf("/r\\") + 3, file.getString(p, "").indexOf("/m\\")).equals("") || date_display.getVisibility() != View.INVISIBLE)) {
                finish();
            } else {
                dialog.setTitle(R.string.save_changes);
                dialog.setMessage(R.string.save_changes_question);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        // Saving runs the same handler as the Save button, with the same checks.
                        save.callOnClick();
                    }
                });
                dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        // "No" throws the edits away and closes the screen.
                        finish();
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
    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Replaces the default "8m0" tail written by DatePickerFragment with the chosen time. For
         * example, "2024M3d15h8m0" at 14:30 becomes "2024M3d15h14m30", with minutes written
         * unpadded as the parser expects.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            EditText setdate = getActivity().findViewById(R.id.date);
            setdate.setText(setdate.getText().toString().replace("8m0",(String.valueOf(hourOfDay)+"m"+String.valueOf(minute))));

            // The Calendar only serves to format the chosen time for the device locale.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            Date date = c.getTime();
            String timeFormat = android.text.format.DateFormat.getTimeFormat(getContext()).format(date);

            EditText date_display = getActivity().findViewById(R.id.date_display);
            // Drops the text after the last five-space gap, the default 8:00, and appends the
            // formatted chosen time.
            date_display.setText(date_display.getText().toString().substring(0, date_display.getText().toString().lastIndexOf("     ")));
            date_display.setText(date_display.getText() + "     " + timeFormat);
        }
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Only the first onDateSet of this fragment takes effect; later calls do nothing.
         */
        private boolean runOnce = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(runOnce){
                runOnce = false;
                EditText setdate = getActivity().findViewById(R.id.date);
                // month + 1 because DatePicker months start at 0. The time defaults to 8:00 until
                // the time picker replaces "8m0".
                setdate.setText(year+"M"+(month+1)+"d"+day+"h8m0");

                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, 8);
                c.set(Calendar.MINUTE, 0);
                Date date = c.getTime();
                // The localized display starts from the same default 8:00 that was just written
                // into the code.
                String dateFormat = android.text.format.DateFormat.getDateFormat(getContext()).format(date);
                String timeFormat = android.text.format.DateFormat.getTimeFormat(getContext()).format(date);

                EditText date_display = getActivity().findViewById(R.id.date_display);
                date_display.setText(dateFormat + "     " + timeFormat);

                // Opens the time picker next, which finishes both the code and the display.
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getFragmentManager(), "timePicker");
            }
        }
    }

    /**
     * Parses the code by the same rules as the save handler and shows it localized. An empty code
     * leaves the display as it is.
     */
    public void show_date_display(){
        if (!date.getText().toString().equals("")) {
            Calendar c = Calendar.getInstance();
            String string = date.getText().toString();
            c.set(Calendar.YEAR, Integer.parseInt(string.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(string.substring(5, string.indexOf("d"))) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(string.substring(string.indexOf("d") + 1, string.indexOf("h"))));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(string.substring(string.indexOf("h") + 1, string.indexOf("m"))));
            // The minute runs from after the lowercase "m" to the end; the uppercase "M" before
            // the month is a different character and does not match.
            c.set(Calendar.MINUTE, Integer.parseInt(string.substring(string.indexOf("m") + 1)));
            Date date = c.getTime();
            String dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(date);
            String timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext()).format(date);

            // The five-space gap here is the one onTimeSet searches for.
            date_display.setText(dateFormat + "     " + timeFormat);
        }
    }

    private void showMessage(String _s) {
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }
}
