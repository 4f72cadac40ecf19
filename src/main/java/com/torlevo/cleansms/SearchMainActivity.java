package com.torlevo.cleansms;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SearchMainActivity extends AppCompatActivity {
    /**
     * Default shared preferences, fetched again each time before it is used. It holds
     * "editTextOut" (the last searched text) and "sp_Count" (the rationale counter).
     */
    SharedPreferences appPreferences;
    /**
     * Copy of the "sp_Count" preference. In onRequestPermissionsResult, a value of 1 or more sends
     * a denied request to MainActivity instead of only showing a toast.
     */
    int sp_Count;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on it.
     */
    private static final int READ_SMS_PERMISSIONS_REQUEST = 1;

    /**
     * Text the floating action button shows in a Snackbar.
     */
    String fab_text = "Info: Search for Specific Text in SMS";
    /**
     * Package name of the current default SMS app, or "INVALID" below KitKat, where there is no
     * default-app API and the check is treated as passed.
     */
    String defaultSmsApp = null;
    /**
     * Read back from preferences after each save.
     */
    String Pref_Text_Search = null;
    String myPackageName = null;
    /**
     * Set in onCreate; onResume runs its button-refresh block only while this is false.
     */
    Boolean var_OnCreateHit = false;


    /**
     * Text of the last scan attempt. ShowDialog uses this value, not the live text field, so
     * deleting or reviewing works on what was last scanned.
     */
    String editText_Out = "";

    /**
     * Builds the UI and asks for READ_SMS if it is missing. It then asks to become the default SMS
     * app and wires the scan button and the three delete-option buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        // Once this is true, onResume skips its recount of the option buttons.
        var_OnCreateHit = true;

        myPackageName = getPackageName();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Informational only: the button shows fab_text as a Snackbar with no action.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, fab_text, Snackbar.LENGTH_LONG)
                        .setAction(null, null).show();
            }
        });

        //Check SMS Read Permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            //Request for SMS Read Permission
            getPermissionToReadSMS();
        }

        //Check For Android KitKat or Higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Returns the package name of the default SMS app, which is compared with this app's
            // own package below.
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        } else {
            // Placeholder that lets devices below KitKat pass both default-app checks, since those
            // versions have no default-app requirement for writing SMS.
            defaultSmsApp = "INVALID";
        }

        myPackageName = getPackageName();
        //Check If Your App is Default Mode
        if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp)) {
            // Reached only on KitKat or later when another app is the default. The
            // ACTION_CHANGE_DEFAULT intent, carrying this package name, asks the user to make this
            // app the default.
            Toast.makeText(this, "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            startActivity(intent);
        }

        // The search field and the four buttons are final so the anonymous listeners below can use
        // them.
        final AutoCompleteTextView editSearch = (AutoCompleteTextView) findViewById(R.id.editText);
        final Button but_scan = (Button) findViewById(R.id.button2);
        final Button but_opt1 = (Button) findViewById(R.id.button3);
        final Button but_opt2 = (Button) findViewById(R.id.button4);
        final Button but_opt3 = (Button) findViewById(R.id.button5);

        // Scan handler: checks the default app, stores the search text, then counts matches for
        // each of the three delete options.
        but_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide Soft Keyboard When Button is Clicked
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the token of the currently focused window.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Reads the default app again, because the user may have changed it since onCreate
                // (for example, in the prompt started there).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
                } else {
                    defaultSmsApp = "INVALID";
                }

                //Check For Application Default Mode
                if (myPackageName.equals(defaultSmsApp) || "INVALID".equals(defaultSmsApp)) {
                    // Text is taken exactly as typed, with no trimming, so "bank " and "bank" are
                    // different searches.
                    final String editText = editSearch.getText().toString();
                    // Assigned before the empty check, so an empty scan also sets editText_Out to
                    // "".
                    editText_Out = editText;

                    //Save Result to Shared Preference
                    if (editText.equals("")) {
                        Toast.makeText(getApplicationContext(), "No Search Text Entered !", Toast.LENGTH_LONG).show();
                    } else {
                        // Stores the search text synchronously with commit() so the value can be
                        // read back right away.
                        appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appPreferences.edit();
                        prefsEditor.putString("editTextOut", editText_Out);
                        prefsEditor.commit();
                        Pref_Text_Search = appPreferences.getString("editTextOut", "Check");

                        // Counts every message in the SMS store. The count is not used and the
                        // cursor is closed at once.
                        ContentResolver cr = getContentResolver();
                        Uri mUrl = Uri.parse("content://sms/");
                        Cursor mCursor;
                        mCursor = cr.query(mUrl, null, null, null, null);
                        mCursor.getCount();
                        mCursor.close();


                        //Query For Sent From No
                        String[] q_proj = new String[]{"_id", "thread_id", "address", "body"};
                        // Exact address match, tried both upper-cased and as typed. For example,
                        // "bank" matches the addresses "BANK" and "bank" but not "Bank".
                        String q_where1 = "address = ? OR address = ?";
                        String[] q_whereValues1 = {editText.toUpperCase(), editText};
                        String q_order1 = null;
                        int sel_row_nums1;
                        Cursor result = cr.query(mUrl, q_proj, // Select
                                q_where1, q_whereValues1, q_order1);
                        sel_row_nums1 = result.getCount();
                        result.close();
                        // Button text uses "Message" only for a count of exactly 1. Both 0 and
                        // counts above 1 use "Messages", and the button is disabled at 0.
                        if (sel_row_nums1 > 0) {
                            but_opt1.setEnabled(true);
                            if (sel_row_nums1 > 1) {
                                but_opt1.setText("Clear " + sel_row_nums1 + " Messages Found with Sender/Recipient -> " + editText);
                            } else {
                                but_opt1.setText("Clear " + sel_row_nums1 + " Message Found with Sender/Recipient -> " + editText);
                            }
                        } else {
                            but_opt1.setText("Clear " + sel_row_nums1 + " Messages Found with Sender/Recipient -> " + editText);
                            but_opt1.setEnabled(false);
                        }

                        //Query For Sent From No Like
                        //Set Query Parameters
                        String q_where2 = "address LIKE ?";
                        // Wraps the text in % wildcards so any address containing it matches. For
                        // example, "123" matches "+4412345".
                        String editText_Like1 = "%" + editText + "%";
                        String[] q_whereValues2 = {editText_Like1};
                        String q_order2 = null;

                        //Execute Query to Get Count
                        Cursor cursor2 = cr.query(mUrl, q_proj, // Select
                                q_where2, q_whereValues2, q_order2);

                        //Check Cursor Count
                        int sel_row_nums2 = cursor2.getCount();
                        cursor2.close();
                        // Enabled only when the substring count is nonzero and differs from the
                        // exact count. For example, 3 exact and 3 substring matches leave this
                        // button disabled.
                        if (sel_row_nums2 > 0 && sel_row_nums1 != sel_row_nums2) {
                            but_opt2.setEnabled(true);
                            if (sel_row_nums2 > 1) {
                                but_opt2.setText("Clear " + sel_row_nums2 + " Messages Found with Sender/Recipient Like -> " + editText);
                            } else {
                                but_opt2.setText("Clear " + sel_row_nums2 + " Message Found with Sender/Recipient Like -> " + editText);
                            }
                        } else {
                            but_opt2.setText("Clear " + sel_row_nums2 + " Messages Found with Sender/Recipient Like -> " + editText);
                            but_opt2.setEnabled(false);
                        }

                        //Filter Message with Body Like The Text
                        //Set Query Parameters
                        String q_where3 = "body LIKE ?";
                        // Same %text% substring pattern, applied to the message body instead of
                        // the address.
                        String editText_Like2 = "%" + editText + "%";
                        String[] q_whereValues3 = {editText_Like2};
                        String q_order3 = null;

                        //Execute Query to Get Count
                        Cursor cursor3 = cr.query(mUrl, q_proj, // Select
                                q_where3, q_whereValues3, q_order3);

                        //Check Cursor Count
                        int sel_row_nums3 = cursor3.getCount();
                        // Sets the body-match button the same way: disabled at 0, singular wording
                        // at 1.
                        if (sel_row_nums3 > 0) {
                            but_opt3.setEnabled(true);
                            if (sel_row_nums3 > 1) {
                                but_opt3.setText("Clear " + sel_row_nums3 + " Messages Found With -> " + editText);
                            } else {
                                but_opt3.setText("Clear " + sel_row_nums3 + " Message Found With -> " + editText);
                            }
                        } else {
                            but_opt3.setText("Clear " + sel_row_nums3 + " Messages Found With -> " + editText);
                            but_opt3.setEnabled(false);
                        }

                        //Close Cursor
                        cursor3.close();
                    }
                } else {
                    // This app is not the default SMS app, so the scan stops and the user is sent
                    // to the change-default screen again.
                    Toast.makeText(getApplicationContext(), "Please change SMS App and Try Again", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
            }
        });


        //Buttons to Delete Function Call
        but_opt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowDialog declares Exception, so each option button catches it and prints the
                // stack trace instead of crashing.
                try {
                    ShowDialog(v, "Option1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        but_opt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShowDialog(v, "Option2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        but_opt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShowDialog(v, "Option3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows a confirmation dialog for the option given in checkTag ("Option1", "Option2" or
     * "Option3"). A radio choice sets the age range. Proceed starts EraseSMSJava, Review opens
     * ReviewActivity with the same parameters, and Cancel closes the dialog.
     */
    public void ShowDialog(View view, final String checkTag) throws Exception {
        //Dialog Builder for User Selection of Delete Option
        AlertDialog.Builder cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(SearchMainActivity.this, R.style.myDialog));
        //Title
        cbuilder1.setTitle("Delete Selected SMS Messages?");
        //Icon
        cbuilder1.setIcon(R.mipmap.ic_launcher);

        //Radio Buttons
        final String[] sOption = {"DUMMY"};
        // Item order matters: indexes 0, 1 and 2 map to the sOption values in the switch below.
        CharSequence[] items = {"All", "Older than 7 Days", "Older than 30 Days"};
        // Item 0 starts checked, and sOption starts as "DUMMY", so pressing Proceed without
        // touching the list takes the "All" path. The one-element array lets the listener change a
        // value that is captured as final.
        cbuilder1.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                // Maps the chosen item to the value the buttons read: "DUMMY" for All, "7Days" and
                // "30Days" for the age limits.
                switch (item) {
                    case 0:
                        sOption[0] = "DUMMY";
                        break;
                    case 1:
                        sOption[0] = "7Days";
                        break;
                    case 2:
                        sOption[0] = "30Days";
                        break;
                }
            }
        });


        //Positive Button
        cbuilder1.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            // Builds the EraseSMSJava tag from checkTag plus a suffix: none for All, "7" for
            // 7Days, "30" for anything else. For example, Option2 with 30Days gives "Option230".
            public void onClick(DialogInterface dialog, int which) {
                //Run Delete only if Positive Button is Clicked
                switch (checkTag) {
                    case "Option1":
                        if (sOption[0].equals("DUMMY")) {
                            // Each branch passes this activity, the tag and editText_Out, then
                            // calls execute().
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option1", editText_Out);
                            meraseSMS1.execute();
                        } else if (sOption[0].equals("7Days")) {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option17", editText_Out);
                            meraseSMS1.execute();
                        } else {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option130", editText_Out);
                            meraseSMS1.execute();
                        }
                        break;
                    case "Option2":
                        if (sOption[0].equals("DUMMY")) {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option2", editText_Out);
                            meraseSMS1.execute();
                        } else if (sOption[0].equals("7Days")) {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option27", editText_Out);
                            meraseSMS1.execute();
                        } else {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option230", editText_Out);
                            meraseSMS1.execute();
                        }
                        break;
                    case "Option3":
                        if (sOption[0].equals("DUMMY")) {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option3", editText_Out);
                            meraseSMS1.execute();
                        } else if (sOption[0].equals("7Days")) {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option37", editText_Out);
                            meraseSMS1.execute();
                        } else {
                            EraseSMSJava meraseSMS1 = new EraseSMSJava(SearchMainActivity.this, "Option330", editText_Out);
                            meraseSMS1.execute();
                        }
                        break;
                }
            }
        });

        //Negative Button
        cbuilder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Only closes the dialog; nothing is deleted.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Neutral Button
        cbuilder1.setNeutralButton("Review", new DialogInterface.OnClickListener() {
            // Opens ReviewActivity with the same three values Proceed would use, so the user can
            // see the messages first.
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SearchMainActivity.this, ReviewActivity.class);
                Bundle var_Bundle = new Bundle();

                var_Bundle.putString("var_BundEdit", editText_Out);
                var_Bundle.putString("var_BundTag", checkTag);
                // Holds the raw option value ("DUMMY", "7Days" or "30Days"), not the combined tag
                // built by Proceed.
                var_Bundle.putString("var_BundTag2", sOption[0]);
                intent.putExtras(var_Bundle);

                startActivity(intent);
            }
        });

        //Display Popup Dialog
        AlertDialog dialog = cbuilder1.create();
        // Builders only configure the dialog; nothing appears until show() is called.
        dialog.show();
    }


    /**
     * Fills the search field's autocomplete with the distinct SMS addresses when READ_SMS is
     * granted, and otherwise asks for the permission. It may also recount the option buttons.
     */
    @Override
    public void onResume() {
        super.onResume();

        AutoCompleteTextView ele_EditSearch = (AutoCompleteTextView) findViewById(R.id.editText);
        List<String> var_SenderList = new ArrayList<String>();
        var_SenderList.clear();

        // The adapter wraps var_SenderList, so addresses added to the list below show up once the
        // adapter is set on the field.
        ArrayAdapter<String> var_Adapter = new ArrayAdapter<String>
                (this, android.R.layout.
                        simple_dropdown_item_1line, var_SenderList);

        //Check Permission Allow on On Resume
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            //Request for SMS Read Permission
            getPermissionToReadSMS();
        } else {
            ContentResolver cr;
            Uri mUrl;
            cr = getContentResolver();
            mUrl = Uri.parse("content://sms/");

            //Query for All SMS Messages
            String[] q_proj = new String[]{"address"};
            // Only the address column is needed; the projection uses index 0 for it.
            Cursor mCursor = cr.query(mUrl, q_proj, null, null, null);

            if (mCursor.moveToFirst()) {
                //Get SMS from all rows
                do {
                    // Skips null addresses. It adds an address only when no equal string is
                    // already in the list, checking by linear scan, so the check is
                    // case-sensitive: "BANK" and "bank" are both kept.
                    Boolean var_CheckDup = false;
                    if (!mCursor.isNull(0)) {
                        for (int i = 0; i < var_SenderList.size(); i++) {
                            if (var_SenderList.get(i).equals(mCursor.getString(0))) {
                                var_CheckDup = true;
                            }
                        }

                        //Add to Sender List if not Duplicate
                        if (!var_CheckDup) {
                            var_SenderList.add(mCursor.getString(0));
                        }
                    }
                } while (mCursor.moveToNext());
            }

            //Close Cursor
            mCursor.close();

            // The adapter is attached only on the permission-granted path, so without READ_SMS the
            // field has no suggestions.
            ele_EditSearch.setAdapter(var_Adapter);
        }


        //Check Cursor Count for Enabling Button
        if (!var_OnCreateHit) {
            // Recounts the three options from the text now in the search field, with the same
            // queries and labelling rules as the scan button.
            final Button but_opt1 = (Button) findViewById(R.id.button3);
            final Button but_opt2 = (Button) findViewById(R.id.button4);
            final Button but_opt3 = (Button) findViewById(R.id.button5);

            final String editText = ele_EditSearch.getText().toString();

            ContentResolver cr = getContentResolver();
            Uri mUrl = Uri.parse("content://sms/");

            //Query For Sent From No
            String[] q_proj = new String[]{"_id", "thread_id", "address", "body"};
            // Same exact-address rule as the scan: upper-cased or as typed.
            String q_where1 = "address = ? OR address = ?";
            String[] q_whereValues1 = {editText.toUpperCase(), editText};
            String q_order1 = null;
            int sel_row_nums1;

            //Execute Query to Get Count
            Cursor cursor1 = cr.query(mUrl, q_proj, // Select
                    q_where1, q_whereValues1, q_order1);

            //Check Cursor Count
            sel_row_nums1 = cursor1.getCount();
            if (sel_row_nums1 > 0) {
                but_opt1.setEnabled(true);
                if (sel_row_nums1 > 1) {
                    but_opt1.setText("Clear " + sel_row_nums1 + " Messages Found with Sender/Recipient -> " + editText);
                } else {
                    but_opt1.setText("Clear " + sel_row_nums1 + " Message Found with Sender/Recipient -> " + editText);
                }
            } else {
                but_opt1.setText("Clear " + sel_row_nums1 + " Messages Found with Sender/Recipient -> " + editText);
                but_opt1.setEnabled(false);
            }

            //Query For Sent From No Like
            //Set Query Parameters
            String q_where2 = "address LIKE ?";
            String editText_Like1 = "%" + editText + "%";
            String[] q_whereValues2 = {editText_Like1};
            String q_order2 = null;

            //Execute Query to Get Count
            Cursor cursor2 = cr.query(mUrl, q_proj, // Select
                    q_where2, q_whereValues2, q_order2);

            //Check Cursor Count
            int sel_row_nums2 = cursor2.getCount();
            // Same rule as the scan: enabled only when the substring count is nonzero and differs
            // from the exact count.
            if (sel_row_nums2 > 0 && sel_row_nums1 != sel_row_nums2) {
                but_opt2.setEnabled(true);
                if (sel_row_nums2 > 1) {
                    but_opt2.setText("Clear " + sel_row_nums2 + " Messages Found with Sender/Recipient Like -> " + editText);
                } else {
                    but_opt2.setText("Clear " + sel_row_nums2 + " Message Found with Sender/Recipient Like -> " + editText);
                }
            } else {
                but_opt2.setText("Clear " + sel_row_nums2 + " Messages Found with Sender/Recipient Like -> " + editText);
                but_opt2.setEnabled(false);
            }

            //Filter Message with Body Like The Text
            //Set Query Parameters
            String q_where3 = "body LIKE ?";
            String editText_Like2 = "%" + editText + "%";
            String q_whereValues3[] = {editText_Like2};
            String q_order3 = null;

            //Execute Query to Get Count
            Cursor cursor3 = cr.query(mUrl, q_proj, // Select
                    q_where3, q_whereValues3, q_order3);

            //Check Cursor Count
            int sel_row_nums3 = cursor3.getCount();
            // Body-match count sets the third button: disabled at 0, singular wording at 1.
            if (sel_row_nums3 > 0) {
                but_opt3.setEnabled(true);
                if (sel_row_nums3 > 1) {
                    but_opt3.setText("Clear " + sel_row_nums3 + " Messages Found With -> " + editText);
                } else {
                    but_opt3.setText("Clear " + sel_row_nums3 + " Message Found With -> " + editText);
                }
            } else {
                but_opt3.setText("Clear " + sel_row_nums3 + " Messages Found With -> " + editText);
                but_opt3.setEnabled(false);
            }

            //Close Cursor
            cursor3.close();
        }
    }


    //Function to Get READ_SMS Permission
    public void getPermissionToReadSMS() {
        // Asks for READ_SMS only if it is not granted yet. The answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has already denied the permission once. In that case the app
            // shows a hint toast and updates the counter.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {
                Toast.makeText(this, "Please allow CleanSMS to access SMS!", Toast.LENGTH_SHORT).show();
                appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = appPreferences.edit();
                // Writes the stored value if there is one; otherwise it writes sp_Count + 1. For
                // example, the first time, with no key and sp_Count 0, it stores 1; after that the
                // stored 1 is rewritten unchanged.
                editor.putInt("sp_Count", appPreferences.getInt("sp_Count", (sp_Count + 1)));
                editor.commit();
                sp_Count = appPreferences.getInt("sp_Count", 0);
            }
            // Runs whether or not the rationale branch ran.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, READ_SMS_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Handles only READ_SMS_PERMISSIONS_REQUEST. An empty result array (a cancelled request)
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_SMS_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission Granted
                    Toast.makeText(this, "Thanks!", Toast.LENGTH_SHORT).show();
                } else {
                    // permission denied, boo!
                    if (sp_Count >= 1) {
                        // Rewrites the stored counter unchanged, then reloads it into sp_Count.
                        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = appPreferences.edit();
                        editor.putInt("sp_Count", appPreferences.getInt("sp_Count", 0));
                        editor.commit();
                        sp_Count = appPreferences.getInt("sp_Count", 0);

                        Toast.makeText(getApplicationContext(), "Please grant SMS access for CleanSMS!", Toast.LENGTH_SHORT).show();
                        Intent intent;
                        // Goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and an "EXIT"
                        // extra of true. This happens only after the rationale has been shown at
                        // least once (sp_Count at least 1).
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);

                    } else {
                        // Reached on a denial before any rationale has raised sp_Count; it only
                        // shows a toast.
                        Toast.makeText(this, "CleanSMS needs SMS Access!", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Add other 'case' lines to check for other
            // permissions this app might request
        }
    }
}
