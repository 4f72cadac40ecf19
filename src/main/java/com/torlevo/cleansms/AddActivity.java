/*
 * Lets the user pick message senders to add to the stored spam list. onCreate and onResume both
 * read the stored addresses through SQLiteTablesJava, query the SMS content provider for every
 * distinct sender, and show only the senders not yet stored, in a multi-choice list. Ticking a row
 * inserts that address with flag "Y", and unticking deletes it. adChoose and the dialog from
 * checkDialog tick rows in bulk by pattern and insert them the same way. spamList is shared by the
 * adapter, the click handler and both bulk pickers, so a row position is always used as an index
 * into it.
 */
package com.torlevo.cleansms;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AddActivity extends AppCompatActivity {
    /**
     * Senders found in the SMS store that are not yet in the stored spam list. It backs the
     * ListView, so a row position is an index here.
     */
    List<String> spamList = null;
    /**
     * Addresses already stored under "addr". Only used to filter which senders reach spamList.
     */
    List<String> spamList_Mast = null;
    List<String> statList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        spamList = new ArrayList<>();
        spamList_Mast = new ArrayList<>();
        statList = new ArrayList<>();

        //Pulling List from SQLite
        SQLiteTablesJava st = new SQLiteTablesJava(getApplicationContext());
        // Both lists are reloaded from the database, replacing the empty lists made just above.
        spamList_Mast = st.pullItems("addr");
        statList = st.pullItems("stat");

        ContentResolver cr = getContentResolver();
        Uri url = Uri.parse("content://sms/");
        // Putting DISTINCT inside the projection column makes the provider return each sender
        // address once. For example, five texts from the same number yield one row.
        String [] q_proj = new String [] {"DISTINCT address"};
        Cursor cursor = cr.query(url,q_proj,null,null,null);

        // moveToFirst is false for an empty result, so with no messages the list stays empty and
        // the do-while never reads a row.
        if(cursor.moveToFirst()) {
            do {
                //Check for Duplicates
                Boolean checkDup = false;
                // Rows with a null address are skipped, so a message with no sender never becomes
                // a list row.
                if (!cursor.isNull(0)){
                    // A linear scan of the stored addresses with an exact, case-sensitive match.
                    // The loop does not stop at the first hit, which changes only the time taken.
                    // "AD-SHOP" stays out when stored as "AD-SHOP" but is listed when stored as
                    // "ad-shop".
                    for(int i = 0; i < spamList_Mast.size(); i++) {
                        if(spamList_Mast.get(i).equals(cursor.getString(0))){
                            checkDup = true;
                        }
                    }

                    if(checkDup == false) {
                        //Distinct list of Senders
                        spamList.add(cursor.getString(0));
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        final ListView ele_AddList = (ListView) findViewById(R.id.listView3);
        // Multiple choice with the checked item layout gives each sender row its own tick mark.
        ele_AddList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ele_AddList.setTextFilterEnabled(true);
        ele_AddList.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_checked, spamList));

        Button ele_ButAd = (Button) findViewById(R.id.button7);
        Button ele_ButMore = (Button) findViewById(R.id.button8);

        ele_ButAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adChoose();
            }
        });

        ele_ButMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    checkDialog(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ele_AddList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The row layout simple_list_item_checked is a CheckedTextView. The ListView has
                // already toggled it before this listener runs, so isChecked reports the new
                // state.
                CheckedTextView item = (CheckedTextView) view;
                SQLiteTablesJava st = new SQLiteTablesJava(getApplicationContext());

                if(item.isChecked()) {
                    // Ticking stores the address with flag "Y". The toast appears only when
                    // insertItem reports success.
                    Boolean insFlag = st.insertItem(spamList.get(position), "Y");
                    if(insFlag){
                        Toast.makeText(getApplicationContext(),"Sender " + spamList.get(position)+ " added to SPAM List", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Unticking removes the address from the stored list. The position still
                    // matches spamList because the list is not changed while it is shown.
                    Boolean delFlag = st.delItem(spamList.get(position));
                    if(delFlag){
                        Toast.makeText(getApplicationContext(),"Sender "+ spamList.get(position)+" removed from SPAM List", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sets a fresh adapter over spamList, then ticks and stores every sender whose address starts
     * with "AD-". The count includes each matching row whether or not insertItem succeeds.
     * Example: senders "AD-SHOP", "+15550100" and "12345" tick only the first and show "1 added to
     * Spam List!". With no match the toast says "Nothing to Select!".
     */
    public void adChoose() {
        SQLiteTablesJava st = new SQLiteTablesJava(getApplicationContext());
        final ListView ele_AddList = (ListView) findViewById(R.id.listView3);
        ele_AddList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ele_AddList.setTextFilterEnabled(true);
        ele_AddList.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_checked, spamList));

        int ad_Select = 0;
        Boolean adFlag = false;

        for(int i = 0; i < spamList.size(); i++) {
            if(spamList.get(i).startsWith("AD-")) {
                ele_AddList.setItemChecked(i, true);
                st.insertItem(spamList.get(i), "Y");
                ad_Select += 1;
            }
        }

        if(ad_Select > 0 ) {
            Toast.makeText(getApplicationContext(), ad_Select +  " added to Spam List!", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getApplicationContext(), "Nothing to Select!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a themed confirmation dialog. The bulk ticking happens only if the user presses
     * Continue.
     */
    public void checkDialog(View view) throws Exception {
        AlertDialog.Builder cbuilder1;
        cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(AddActivity.this, R.style.myDialog));
        cbuilder1.setTitle("Info: Select All");
        cbuilder1.setIcon(R.mipmap.ic_launcher);

        //Setting Message
        cbuilder1.setMessage("Proceed to select more SPAM Senders?");

        cbuilder1.setPositiveButton("Continue",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no candidate senders nothing is ticked, and the toast says "Nothing
                        // to Select!".
                        if (spamList.size() > 0) {
                            SQLiteTablesJava st = new SQLiteTablesJava(getApplicationContext());
                            final ListView ele_AddList = (ListView) findViewById(R.id.listView3);
                            ele_AddList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            ele_AddList.setTextFilterEnabled(true);
                            ele_AddList.setAdapter(new ArrayAdapter(getApplicationContext(),
                                    android.R.layout.simple_list_item_checked, spamList));

                            int ad_Select = 0;

                            //Short sender codes that are not international numbers
                            for (int i = 0; i < spamList.size(); i++) {
                                // A sender counts here when it has at most six characters and no
                                // leading "+". "56161" (five characters) is ticked. "+1555" is
                                // skipped for its plus sign, and "AD-SHOP1" is skipped for its
                                // eight characters. Alphabetic names of six or fewer characters
                                // also match.
                                if(spamList.get(i).length() <= 6 &&
                                        !spamList.get(i).startsWith("+")) {
                                    ele_AddList.setItemChecked(i, true);
                                    st.insertItem(spamList.get(i), "Y");
                                    ad_Select += 1;
                                }
                            }

                            // Shown even when no row matched, as "0 added to Spam List!".
                            Toast.makeText(getApplicationContext(), ad_Select +  " added to Spam List!", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), "Nothing to Select!", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
        cbuilder1.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Nothing Selected!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = cbuilder1.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Pulling List from SQLite
        SQLiteTablesJava st = new SQLiteTablesJava(getApplicationContext());
        spamList_Mast = st.pullItems("addr");
        statList = st.pullItems("stat");

        // Cleared first so the rebuild does not append a second copy of every sender to the list
        // built earlier.
        spamList.clear();

        ContentResolver cr = getContentResolver();
        Uri url = Uri.parse("content://sms/");
        String [] q_proj = new String [] {"DISTINCT address"};
        Cursor cursor = cr.query(url,q_proj,null,null,null);

        if(cursor.moveToFirst()) {
            do {
                //Check for Duplicates
                Boolean checkDup = false;
                if (!cursor.isNull(0)){
                    for(int i = 0; i < spamList_Mast.size(); i++) {
                        if(spamList_Mast.get(i).equals(cursor.getString(0))){
                            checkDup = true;
                        }
                    }

                    if(checkDup == false) {
                        spamList.add(cursor.getString(0));
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        final ListView ele_AddList = (ListView) findViewById(R.id.listView3);
        ele_AddList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ele_AddList.setTextFilterEnabled(true);
        // A new adapter over the rebuilt spamList. Rows ticked before were stored, so they no
        // longer appear.
        ele_AddList.setAdapter(new ArrayAdapter(AddActivity.this,
                android.R.layout.simple_list_item_checked, spamList));
    }
}
