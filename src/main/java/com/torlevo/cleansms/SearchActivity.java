package com.torlevo.cleansms;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Fragment {

    /**
     * Default shared preferences, fetched again each time they are used rather than once.
     */
    SharedPreferences appPreferences;
    /**
     * Cached copy of the "sp_Count" preference; onRequestPermissionsResult branches on whether it
     * is below 1.
     */
    int sp_Count;
    /**
     * Package of the current default SMS app, or "INVALID" below KitKat, where no default-app
     * change is asked for.
     */
    String defaultSmsApp = null;
    /**
     * Scanned text as read back from preferences right after it is saved; "Check" only if the key
     * is missing.
     */
    String Pref_Text_Search = null;
    String myPackageName=null;
    /**
     * Set true in onCreateView; onResume repeats the counting queries only while this is false.
     */
    Boolean mOnCreate = false;
    /**
     * Text of the most recent scan, stored even when empty. The dialog buttons read it when
     * pressed, so they act on the last scanned text rather than on whatever is typed now.
     */
    String editText_Out="";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the READ_SMS answer.
     */
    private static final int READ_SMS_PERMISSIONS_REQUEST = 1;

    /**
     * Takes no arguments, so every instance starts with the default field values above.
     */
    public static SearchActivity newInstance() {
        SearchActivity fragment = new SearchActivity();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        final View FragView = inflater.inflate(R.layout.content_search, container, false);
        mOnCreate = true;

        // Get Default SMS App
        myPackageName = getActivity().getPackageName();
        // requestPermissions returns at once, so the rest of the view is built before the user
        // answers.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            getPermissionToReadSMS();
        }
        // Telephony.Sms.getDefaultSmsPackage exists only from API 19. The "INVALID" marker lets
        // the check below skip the default-app prompt on older platforms.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
        } else {
            defaultSmsApp = "INVALID";
        }
        myPackageName = getActivity().getPackageName();
        // Asks the user to make this app the default SMS app whenever another app holds that role.
        // Calling equals on myPackageName and "INVALID" keeps this test safe if
        // getDefaultSmsPackage returns null.
        if (!(myPackageName.equals(defaultSmsApp))&& !("INVALID".equals(defaultSmsApp))){
            Toast.makeText(getActivity(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();
            // ACTION_CHANGE_DEFAULT with this package name opens the system prompt for choosing
            // the default SMS app.
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            startActivity(intent);
        }

        // Variables for Main
        final EditText editSearch = (EditText) FragView.findViewById(R.id.editText);
        Button but_scan = (Button) FragView.findViewById(R.id.button2);
        // Declared final because the listeners below capture them; button3, button4 and button5
        // map to the tags Option1, Option2 and Option3.
        final Button but_opt1 = (Button) FragView.findViewById(R.id.button3);
        final Button but_opt2 = (Button) FragView.findViewById(R.id.button4);
        final Button but_opt3 = (Button) FragView.findViewById(R.id.button5);

        // On Clicks
        but_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Default SMS App
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                } else {
                    defaultSmsApp = "INVALID";
                }
                // The default app is read again on every scan because the user may have declined
                // or changed it since the view was made.
                if (!(myPackageName.equals(defaultSmsApp))&& !("INVALID".equals(defaultSmsApp))) {
                    Toast.makeText(getActivity().getApplicationContext(),"Please change SMS App and Try Again",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                } else {
                    // Access Edit Text
                    // Convert editText to String
                    String editText = editSearch.getText().toString();
                    // Stored before the empty check, so an empty scan also replaces the text the
                    // dialogs will use.
                    editText_Out = editText;
                    // Only an exactly empty string is rejected; text made of spaces still runs all
                    // three queries.
                    if(editText.equals("")){
                        Toast.makeText(getActivity().getApplicationContext(),"No Search Text Entered !", Toast.LENGTH_LONG).show();
                    } else {
                        // Shared Preferences
                        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                        SharedPreferences.Editor prefsPrivateEditor = appPreferences.edit();
                        prefsPrivateEditor.putString("editTextOut", editText_Out);
                        // commit writes synchronously, so the getString on the next line reads the
                        // value just saved.
                        prefsPrivateEditor.commit();
                        Pref_Text_Search = appPreferences.getString("editTextOut", "Check");
                        // Define variables and query options
                        int sel_row_nums1;
                        ContentResolver cr = getActivity().getContentResolver();
                        // All three counts use this same root SMS URI, so each covers every
                        // message the provider returns there.
                        Uri mUrl = Uri.parse("content://sms/");
                        // Each cursor is closed before the next query replaces it.
                        Cursor mCursor = cr.query(mUrl, null, null, null, null);
                        mCursor.getCount();
                        mCursor.close();
                        // Only the row counts are used, so this projection just limits the columns
                        // fetched.
                        String[] q_proj = new String[]{"_id", "thread_id", "address", "body"};
                        String q_where1, q_where2, q_where3;
                        String[] q_whereValues2, q_whereValues3;
                        String editText_Like1, editText_Like2;

                        // Query1
                        q_where1 = "address = ? OR address = ?";
                        mCursor = cr.query(mUrl, q_proj, q_where1, new String[]{editText.toUpperCase(), editText}, null);
                        sel_row_nums1 = mCursor.getCount();
                        mCursor.close();
                        // Exactly one match gets the singular "Message" label. Zero keeps the
                        // plural label and disables the button so no empty erase can be started.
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

                        // Query2
                        q_where2 = "address LIKE ?";
                        // Wrapping the text in % makes LIKE a substring match. For example, "555"
                        // matches "+15551234".
                        editText_Like1 = '%' + editText + '%';
                        q_whereValues2 = new String[]{editText_Like1};
                        mCursor = cr.query(mUrl, q_proj, q_where2, q_whereValues2, null);
                        int sel_row_nums2 = mCursor.getCount();
                        mCursor.close();
                        // Option2 is enabled only when its count differs from Query1's. For
                        // example, 3 exact and 3 substring matches leave it disabled, while 3 and
                        // 5 enable it as "Clear 5 Messages Found with Sender/Recipient Like ->
                        // 555".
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

                        // Query3
                        q_where3 = "body LIKE ?";
                        // Same substring pattern as Query2, but matched against the message text
                        // instead of the address.
                        editText_Like2 = '%' + editText + '%';
                        q_whereValues3 = new String[]{editText_Like2};
                        mCursor = cr.query(mUrl, q_proj, q_where3, q_whereValues3, null);
                        int sel_row_nums3 = mCursor.getCount();
                        // Same labelling rule as Query1: singular for one match, disabled at zero.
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
                        // Close Cursor
                        mCursor.close();
                    }
                }
            }
        });

        // Any exception from ShowDialog is caught here and shown as a toast, so a failing dialog
        // does not escape the click handler.
        but_opt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ShowDialog(view, "Option1");
                }
                catch(Exception e){
                    Toast.makeText(getActivity().getApplicationContext(),"Caught Here",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }
        });

        // Option2 button; like Option1, it catches ShowDialog failures but only prints them, with
        // no toast.
        but_opt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Erase SMS 2
                try {
                    ShowDialog(view, "Option2");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Option3 button, which acts on the body-match count; failures are printed only.
        but_opt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Erase SMS 3
                try {
                    ShowDialog(view, "Option3");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        return FragView;
    }

    // Define Dialog and On Click for Erase
    public void ShowDialog(View view, final String checkTag) throws Exception {

        try {
            // ContextThemeWrapper applies the R.style.myDialog theme to the dialog without
            // changing the activity's theme.
            AlertDialog.Builder cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog));
            // customize the alert dialog
            cbuilder1.setTitle("Delete Selected SMS Messages?");
            cbuilder1.setIcon(R.mipmap.ic_launcher);
            // A one-element final array so the anonymous listeners can both write and read the age
            // choice. It starts as "DUMMY" to match the preselected "All" item.
            final String[] sOption = {"DUMMY"};
            CharSequence items[] = new CharSequence[]{"All", "Older than 7 Days", "Older than 30 Days"};
            // Item 0 is preselected. The listener runs only when the user taps an item, so if
            // nothing is tapped, sOption stays "DUMMY" and the choice means all messages.
            cbuilder1.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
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
            // Builds the erase tag from the button tag plus the age choice: "All" keeps the bare
            // tag, 7 days appends "7", and anything else appends "30". For example, Option2 with
            // "Older than 30 Days" gives "Option230".
            cbuilder1.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                // Holds the task created by the last Proceed press of this dialog.
                EraseSMSJava meraseSMS;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (checkTag) {
                        case "Option1":
                            if (sOption[0].equals("DUMMY")) {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option1", editText_Out);
                                meraseSMS.execute();
                            } else if (sOption[0].equals("7Days")) {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option17", editText_Out);
                                meraseSMS.execute();
                            } else {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option130", editText_Out);
                                meraseSMS.execute();
                            }
                            break;
                        case "Option2":
                            if (sOption[0].equals("DUMMY")) {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option2", editText_Out);
                                meraseSMS.execute();
                            } else if (sOption[0].equals("7Days")) {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option27", editText_Out);
                                meraseSMS.execute();
                            } else {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option230", editText_Out);
                                meraseSMS.execute();
                            }
                            break;
                        case "Option3":
                            if (sOption[0].equals("DUMMY")) {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option3", editText_Out);
                                meraseSMS.execute();
                            } else if (sOption[0].equals("7Days")) {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option37", editText_Out);
                                meraseSMS.execute();
                            } else {
                                meraseSMS = new EraseSMSJava(getActivity(), "Option330", editText_Out);
                                meraseSMS.execute();
                            }
                            break;
                    }
                }
            });

            // Passes the text, the button tag and the raw choice ("DUMMY", "7Days" or "30Days") to
            // ReviewActivity as separate extras, instead of merging them into one tag as Proceed
            // does.
            cbuilder1.setNeutralButton("Review", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), ReviewActivity.class);
                    Bundle var_Bundle = new Bundle();
                    var_Bundle.putString("var_BundEdit", editText_Out);
                    var_Bundle.putString("var_BundTag", checkTag);
                    var_Bundle.putString("var_BundTag2", sOption[0]);
                    intent.putExtras(var_Bundle);
                    getActivity().startActivity(intent);
                }
            });

            cbuilder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // display alert dialog
            AlertDialog dialog = cbuilder1.create();
            dialog.show();


        } catch (Exception e) {
            // Rethrown unchanged, so the button listeners that call ShowDialog see the failure.
            throw e;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Looked up through the activity rather than the fragment's view, under the same
        // R.id.editText id used in onCreateView.
        AutoCompleteTextView ele_EditSearch= (AutoCompleteTextView) getActivity().findViewById(R.id.editText);
        List<String> var_SenderList = new ArrayList<>();
        var_SenderList.clear();
        ArrayAdapter<String> var_Adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_dropdown_item_1line, var_SenderList);
        // Read permission not given
        if(ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED){
            getPermissionToReadSMS();
        } else {
            Boolean var_CheckDup = false;
            ContentResolver cr = getActivity().getContentResolver();
            Uri mUrl = Uri.parse("content://sms/");
            Cursor mCursor;
            String[] q_proj = new String[]{"address"};
            // Reads only the address column, because suggestions need nothing else.
            mCursor = cr.query(mUrl, q_proj, null, null, null);
            // moveToFirst is false when the store is empty; the adapter is then still attached,
            // with an empty list.
            if(mCursor.moveToFirst()) {
                do {
                    var_CheckDup = false;
                    // Rows with no address are skipped, so null never enters the suggestion list.
                    if(mCursor.isNull(0)) {
                    } else {
                        // Compares against every address collected so far, keeping the first-seen
                        // order. For example, A, B, A yields A, B. The comparison is exact, so
                        // "Bank" and "BANK" both stay.
                        for(int i=0;i<var_SenderList.size();i++) {
                            if(var_SenderList.get(i).equals(mCursor.getString(0))) {
                                var_CheckDup = true;
                            }
                        }
                        if(var_CheckDup) {
                        } else {
                            var_SenderList.add(mCursor.getString(0));
                        }
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            ele_EditSearch.setAdapter(var_Adapter);
        }

        // Recounts against the text now in the box, with no default-app check and no empty-text
        // check. editText_Out is not updated here, so the dialogs still use the last scanned text.
        // With an empty box, the "%%" patterns match every non-null address and body.
        if(!mOnCreate){
            // Found through the activity because this block does not have the view inflated in
            // onCreateView.
            final Button but_opt1 = (Button) getActivity().findViewById(R.id.button3);
            final Button but_opt2 = (Button) getActivity().findViewById(R.id.button4);
            final Button but_opt3 = (Button) getActivity().findViewById(R.id.button5);
            // Access Edit Text
            // Convert editText to String
            String editText = ele_EditSearch.getText().toString();
            // Define variables and query options
            int sel_row_nums1;
            ContentResolver cr = getActivity().getContentResolver();
            Uri mUrl = Uri.parse("content://sms/");
            Cursor mCursor;
            String[] q_proj = new String[]{"_id", "thread_id", "address", "body"};
            String q_where1, q_where2, q_where3;
            String[] q_whereValues2, q_whereValues3;
            String editText_Like1, editText_Like2;

            // Query1
            q_where1 = "address = ? OR address = ?";
            // Same exact-address query as the scan's Query1, binding the text upper-cased and as
            // typed.
            mCursor= cr.query(mUrl,q_proj,q_where1,new String[] {editText.toUpperCase(), editText},null);
            sel_row_nums1 = mCursor.getCount();
            // Same labelling as the scan: singular for one match, plural and disabled at zero.
            if(sel_row_nums1 > 0) {
                but_opt1.setEnabled(true);
                if (sel_row_nums1 > 1) {
                    but_opt1.setText("Clear "+sel_row_nums1+" Messages Found with Sender/Recipient -> "+editText);
                } else {
                    but_opt1.setText("Clear "+sel_row_nums1+" Message Found with Sender/Recipient -> "+editText);
                }
            } else {
                but_opt1.setText("Clear "+sel_row_nums1+" Messages Found with Sender/Recipient -> "+editText);
                but_opt1.setEnabled(false);
            }

            // Query2
            q_where2 = "address LIKE ?";
            editText_Like1 = '%'+editText+'%';
            q_whereValues2 = new String[] {editText_Like1};
            mCursor= cr.query(mUrl,q_proj,q_where2,q_whereValues2,null);
            int sel_row_nums2 = mCursor.getCount();
            // Same rule as the scan: enabled only when the substring count is nonzero and differs
            // from the exact count.
            if(sel_row_nums2 > 0 && sel_row_nums1 != sel_row_nums2) {
                but_opt2.setEnabled(true);
                if (sel_row_nums2 > 1) {
                    but_opt2.setText("Clear "+sel_row_nums2+" Messages Found with Sender/Recipient Like -> "+editText);
                } else {
                    but_opt2.setText("Clear "+sel_row_nums2+" Message Found with Sender/Recipient Like -> "+editText);
                }
            } else {
                but_opt2.setText("Clear "+sel_row_nums2+" Messages Found with Sender/Recipient Like -> "+editText);
                but_opt2.setEnabled(false);
            }
            // Query3
            q_where3 = "body LIKE ?";
            editText_Like2 = '%'+editText+'%';
            q_whereValues3 = new String[] {editText_Like2};
            mCursor= cr.query(mUrl,q_proj,q_where3,q_whereValues3,null);
            int sel_row_nums3 = mCursor.getCount();
            // Body-match count, labelled and enabled by the same rule as the scan's Query3.
            if(sel_row_nums3 > 0) {
                but_opt3.setEnabled(true);
                if (sel_row_nums3 > 1) {
                    but_opt3.setText("Clear "+sel_row_nums3+" Messages Found With -> "+editText);
                } else {
                    but_opt3.setText("Clear "+sel_row_nums3+" Message Found With -> "+editText);
                }
            } else {
                but_opt3.setText("Clear "+sel_row_nums3+" Messages Found With -> "+editText);
                but_opt3.setEnabled(false);
            }
            mCursor.close();
        }
    }
    /**
     * Checks the permission again so callers can invoke it freely; nothing happens once READ_SMS
     * is granted.
     */
    public void getPermissionToReadSMS() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after an earlier denial, so the toast
            // and the counter update run only then.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.READ_SMS)) {
                Toast.makeText(getActivity(), "Please allow CleanSMS to access SMS!", Toast.LENGTH_SHORT).show();
                appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefsPrivateEditor;
                prefsPrivateEditor = appPreferences.edit();
                // getInt returns the stored count when the key exists, so sp_Count+1 is written
                // only when it is missing. For example, with no key and sp_Count 0, it stores 1,
                // and later calls keep 1.
                prefsPrivateEditor.putInt("sp_Count", appPreferences.getInt("sp_Count",sp_Count+1));
                prefsPrivateEditor.commit();
                // Reloads the cached field from what was just committed.
                sp_Count = appPreferences.getInt("sp_Count", 0);
            }
            // Asked through the fragment, so the answer comes back to this fragment's
            // onRequestPermissionsResult, where the request code recognises it.
            requestPermissions(new String[]{android.Manifest.permission.READ_SMS},
                    READ_SMS_PERMISSIONS_REQUEST);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case READ_SMS_PERMISSIONS_REQUEST:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Thanks!", Toast.LENGTH_SHORT).show();
                } else {
                    // While sp_Count is below 1, a denial only shows a toast and the fragment
                    // stays open.
                    if(sp_Count < 1){
                        Toast.makeText(getActivity(),"CleanSMS needs SMS Access!", Toast.LENGTH_LONG).show();
                    }
                    else {
                        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor prefsPrivateEditor;
                        prefsPrivateEditor = appPreferences.edit();
                        // Writes the stored count back unchanged, or 0 if it is missing, and
                        // reloads sp_Count from it.
                        prefsPrivateEditor.putInt("sp_Count", appPreferences.getInt("sp_Count", 0));
                        prefsPrivateEditor.commit();
                        sp_Count = appPreferences.getInt("sp_Count", 0);
                        Toast.makeText(getActivity().getApplicationContext(), "Please grant SMS access for CleanSMS!", Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent(getActivity().getApplicationContext(),MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // MainActivity in the task, and the EXIT extra is set to true for it.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("EXIT", true);
                        startActivity(intent1);
                    }
                }
                // Returns so no other request code is handled after the READ_SMS case.
                return;
            }
        }
    }
}
