package com.torlevo.cleansms;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*******************************************************************************************************
 * This class is used to view the list of auto-detected / manually added spammers and lets the user to change the status of the spammers.
 * It is possible for the user to add (with the '+' in the "Add Spmmers" button), view, and also delete spammers
 *******************************************************************************************************/

public class SpammerActivity extends Fragment
{
    String defaultSmsApp = null;
    String myPackageName = null;
    List<String> spamList = null;           // This list is used to display the spam list
    /**
     * Filled with the addresses alongside spamList, but only spamList is bound to the adapter and
     * refreshed on resume.
     */
    List<String> spamList_Mast = null;      // This list is used used as a Master to extract
    List<String> statList = null;
    int row_nums = 0, spam_row_nums = 0;

    public static SpammerActivity newInstance()
    {
        SpammerActivity SpammerFrag = new SpammerActivity();
        return SpammerFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View FragView = inflater.inflate(R.layout.activity_spammer, container, false);

        spamList = new ArrayList<String>();
        spamList_Mast = new ArrayList<String>();
        statList = new ArrayList<String>();

        // Get spammer list (Master copy) from DB - to extract the spammer phone numbers
        SQLiteTablesJava st = new SQLiteTablesJava(getActivity().getApplicationContext());
        spamList = st.pullItems("addr");
        spamList_Mast = st.pullItems("addr");
        statList = st.pullItems("stat");

        // Get the ListView details for initialization
        final ListView ele_SpammerList=(ListView) FragView.findViewById(R.id.listView2);

        ele_SpammerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ele_SpammerList.setTextFilterEnabled(true);

        // Using this adapter is good enough - can add more performance.
        ele_SpammerList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_checked, spamList));   // Binding data to the List View
        // Checks rows by index, so this relies on pullItems("addr") and pullItems("stat")
        // returning rows in the same order and count; status "Y" marks a checked sender.
        for(int i = 0; i < statList.size(); i++) { if (statList.get(i).equals("Y")) ele_SpammerList.setItemChecked(i, true); }

        ContentResolver cr = getActivity().getContentResolver();
        Uri url = Uri.parse("content://sms/");  // Now query this URI to retreive the contents which can be mapped to the listview
        Cursor cursor = cr.query(url, null, null, null, null);

        // Putting DISTINCT in the first projection column makes the count below the number of
        // distinct matching senders, not the number of messages.
        String[] q_proj={"DISTINCT address"};
        // Total count of all messages in the SMS provider, taken before the cursor is replaced by
        // the filtered query.
        row_nums = cursor.getCount();
        cursor.close();

        spamList = st.pullItems("addr");
        String[] q_whereValues=new String[spamList.size()];
        spamList.toArray(q_whereValues);

        // Builds one "?" per stored address, e.g. three addresses give "address IN (?,?,?)", so
        // the placeholder count always equals q_whereValues.length.
        String q_where="address IN ("+TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?"))+")";
        cursor = cr.query(url, q_proj, q_where, q_whereValues, null);

        spam_row_nums = cursor.getCount();
        cursor.close();

        // Show message when the spammer list is empty
        if(spamList.size() == 0)
            Toast.makeText(getActivity().getApplicationContext(), "List Empty. Click Edit icon to add Spammers!", Toast.LENGTH_SHORT).show();

        // onClick checkbox actions: Add and verify checked items to the SPAM list. Same action is not possible with uncheck.
        // Uncheck should delete the SPAM list item. This logic is custom added.
        ele_SpammerList.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        CheckedTextView item = (CheckedTextView)view;
                        SQLiteTablesJava st = new SQLiteTablesJava(getActivity().getApplicationContext());

                        // By the time the click listener runs, the list has already toggled the
                        // row, so isChecked() is the new state. Checking inserts the sender with
                        // status "Y" and unchecking deletes its row.
                        if(item.isChecked())
                        {
                            if(st.insertItem(spamList.get(position), "Y"))
                                Toast.makeText(getActivity(),"Sender "+spamList.get(position)+" added to SPAM List", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if(st.delItem(spamList.get(position)))
                                Toast.makeText(getActivity(),"Sender "+spamList.get(position)+" removed from SPAM List", Toast.LENGTH_SHORT).show();
                        }

                        // Now we need to relaunch the query here after the status change. Even to get spam count after status change!
                        ContentResolver cr = getActivity().getContentResolver();
                        Uri url = Uri.parse("content://sms/");  // Now query this URI to retreive the contents which can be mapped to the listview
                        // Shadows the field: position above indexes the displayed list,
                        // while this copy only feeds the query.
                        List<String> spamList = st.pullItems("addr");
                        // Unlike the first query, there is no DISTINCT here, so spam_row_nums
                        // counts every message from listed senders.
                        String[] q_proj={"_id", "thread_id", "address"};
                        String[] q_whereValues=new String[spamList.size()];
                        spamList.toArray(q_whereValues);

                        String q_where="address IN ("+TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?"))+")";

                        Cursor cursor = cr.query(url, q_proj, q_where, q_whereValues, null);

                        spam_row_nums = cursor.getCount();
                        cursor.close();

                        statList = st.pullItems("stat");

                        // The on-screen number is the count of senders with status "Y", not a
                        // message count; it is recomputed from the DB after each toggle.
                        int spam_nbr = 0;
                        for(int i = 0; i < statList.size(); i++)
                            if(statList.get(i).equals("Y"))
                                spam_nbr++;

                        // fetch the reference of the SPAM # text edit control and udpate the value.
                        TextView ele_SpamNumber = (TextView)getActivity().findViewById(R.id.textView18);
                        ele_SpamNumber.setText(String.valueOf(spam_nbr));
                    }
                });


        // The user can edit only if he is the default SMS Provider. Check for default SMS provider before launching the associated activity
        ImageButton imgbut_add = (ImageButton)FragView.findViewById(R.id.imageButton2);
        imgbut_add.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        // The default SMS package can only be queried on KitKat and above. The
                        // "INVALID" marker makes older versions skip the change-default request
                        // and open AddActivity directly.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                        else
                            defaultSmsApp = "INVALID"; // The else condition handles the below KitKat versions
                        myPackageName = getActivity().getPackageName();
                        // equals is never called on defaultSmsApp, because getDefaultSmsPackage
                        // returns null when no default app is set.
                        if(!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                        {
                            // My App is not default: another provider, or none, holds that role
                            Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();
                            // Asks the user to make this app the default SMS app; AddActivity is
                            // not opened on this path, so the user has to tap again afterwards.
                            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                            startActivity(intent);
                        }
                        else
                        {
                            // If we are here, then we are the default app (or running below KitKat)
                            Intent intent = new Intent(getActivity(), AddActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
        return FragView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Get spammer list from DB
        SQLiteTablesJava st = new SQLiteTablesJava(getActivity().getApplicationContext());
        spamList = st.pullItems("addr");
        statList = st.pullItems("stat");

        // This finds the list through the activity, so it depends on the fragment's view already
        // being attached.
        ListView ele_SpammerList=(ListView) getActivity().findViewById(R.id.listView2);
        ele_SpammerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        int spam_nbr = 0;
        for(int i = 0; i < statList.size(); i++)
            if(statList.get(i).equals("Y"))
              spam_nbr++;

        // fetch the reference of the SPAM # text edit control and udpate the value.
        TextView ele_SpamNumber = (TextView)getActivity().findViewById(R.id.textView18);
        ele_SpamNumber.setText(String.valueOf(spam_nbr));

        ele_SpammerList.setTextFilterEnabled(true);
        // Using this adapter is good enough - can add more performance.
        ele_SpammerList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_checked, spamList));   // Binding data to the List View
        for(int i = 0; i < statList.size(); i++) { if (statList.get(i).equals("Y")) ele_SpammerList.setItemChecked(i, true); }
    }
}
