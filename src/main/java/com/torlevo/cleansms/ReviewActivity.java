/*
 * Builds a read-only preview of SMS messages that match a chosen cleanup rule and shows it in a
 * list. The "var_BundTag" extra picks the filter: bank or OTP text in the body, sender addresses
 * stored in the local spam table, ad-style senders, all messages, or an address or text the user
 * entered. The "var_BundTag2" extra picks the age limit: "DUMMY" means no date limit, "7Days"
 * means older than seven days, and any other value means older than 30 days. Each matching row
 * becomes an "address - body" line. If the query returns no rows, the activity shows a toast and
 * backs out.
 */
package com.torlevo.cleansms;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ReviewActivity extends AppCompatActivity {
    SharedPreferences appPreferences;
    /**
     * Backs the ArrayAdapter directly and holds one line per matching message whose address is not
     * null.
     */
    List<String> reviewList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // checkTag drives the switch below, and every case calls equals on mOptTag, so both extras
        // must be present for any case to run. editText_Out is read only by the Option cases.
        Bundle extras = getIntent().getExtras();
        String editText_Out = extras.getString("var_BundEdit");
        String checkTag = extras.getString("var_BundTag");
        String mOptTag = extras.getString("var_BundTag2");

        reviewList = new ArrayList<>();

        ContentResolver cr = getContentResolver();

        // Queries the whole SMS provider rather than one box. Later reads depend on this
        // projection's order: index 2 is the address and index 3 is the body.
        Uri mUrl = Uri.parse("content://sms/");
        String[] q_proj = new String[]{
                "_id",
                "thread_id",
                "address",
                "body",
                "date"
        };
        // Every case replaces this first cursor, so it is closed here; closing it again below,
        // when checkTag matches no case, does no harm.
        Cursor mCursor = cr.query(mUrl, q_proj, null, null, null);
        mCursor.close();
        String q_where;
        String[] q_whereValues;
        // The chosen query's row count, not the size of reviewList, decides whether the list is
        // shown. Rows with a null address still count here even though they are left out of the
        // list.
        int sel_row_nums=0;
        Date myDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        // Both cutoffs are epoch milliseconds, like the provider's date column. For example, a
        // "now" of 1,000,000,000 ms gives a 7-day cutoff of 1,000,000,000 − 604,800,000 =
        // 395,200,000. Calendar moves by local calendar days, so a daylight-saving change can
        // shift the result by an hour.
        long date_7Days_Old = calendar.getTimeInMillis();

        // The 30-day cutoff is counted from the same instant, as EraseSMSJava does.
        calendar.setTime(myDate);
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        long date_30Days_Old = calendar.getTimeInMillis();

        // There is no default branch. An unknown tag leaves sel_row_nums at 0, so the activity
        // takes the toast-and-back path.
        switch(checkTag) {
            case "CLEANBANK":
                reviewList.clear();
                q_proj = new String[]{
                        "_id",
                        "thread_id",
                        "address",
                        "body",
                        "date"
                };
                // The % on both sides matches BANK anywhere in the body. Under SQLite's default
                // LIKE, ASCII case is ignored, so "bank" matches too.
                String editText_Like2 = "%BANK%";
                q_whereValues = new String[]{editText_Like2};

                if(mOptTag.equals("DUMMY")) {
                    q_where = "body LIKE ?";
                } else if(mOptTag.equals("7Days")) {
                    // The cutoff is concatenated into the SQL as a quoted literal, while the
                    // pattern stays a ? argument. This keeps q_whereValues at exactly one value
                    // for the one placeholder.
                    q_where = "date < '" + date_7Days_Old  + "' AND body LIKE ?";
                } else {
                    q_where = "date < '" + date_30Days_Old + "' AND body LIKE ?";
                }

                mCursor = cr.query(mUrl, q_proj, q_where, q_whereValues, null);
                sel_row_nums = mCursor.getCount();

                // moveToFirst returns false on an empty result, so the do-while body never runs
                // for zero rows. Rows whose address is null are skipped.
                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }
                    }while (mCursor.moveToNext());
                }
                break;

            case "CLEANOTP":
                reviewList.clear();
                q_proj = new String[]{
                        "_id",
                        "thread_id",
                        "address",
                        "body",
                        "date"
                };
                // Same shape as the bank case, with OTP as the body substring.
                String editText_Like = "%OTP%";
                q_whereValues = new String[]{editText_Like};

                if(mOptTag.equals("DUMMY")) {
                    q_where = "body LIKE ?";
                } else if(mOptTag.equals("7Days")) {
                    q_where = "date < '" + date_7Days_Old  + "' AND body LIKE ?";
                } else {
                    q_where = "date < '" + date_30Days_Old + "' AND body LIKE ?";
                }

                mCursor = cr.query(mUrl, q_proj, q_where, q_whereValues, null);
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }
                    }while (mCursor.moveToNext());
                }
                break;

            case "CLEANSPAM":
                reviewList.clear();
                q_proj = new String[]{
                        "_id",
                        "thread_id",
                        "address",
                        "body",
                        "date"
                };

                SQLiteTablesJava st = new SQLiteTablesJava(getApplicationContext());
                List<String> spamList;
                // Reads column 0, the sender address, of every row in the spam table.
                spamList = st.pullItems("addr");

                // One ? is generated per stored address and the values are bound in order. For
                // example, three addresses give "address IN (?,?,?)". An empty table gives
                // "address IN ()" with no arguments.
                q_whereValues = new String[spamList.size()];
                spamList.toArray(q_whereValues);
                q_where = "address IN ("
                        + TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?"))
                        + ")";

                if(mOptTag.equals("DUMMY")) {
                    q_where = "address IN ("
                            + TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?"))
                            + ")";
                } else if(mOptTag.equals("7Days")) {
                    q_where = "date < '" + date_7Days_Old  + "' AND address IN ("
                            + TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?"))
                            + ")";
                } else {
                    q_where = "date < '" + date_30Days_Old + "' AND address IN ("
                            + TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?"))
                            + ")";
                }

                mCursor = cr.query(mUrl, q_proj, q_where, q_whereValues, null);
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }
                    }while (mCursor.moveToNext());
                }
                break;

            case "CLEANADS":
                reviewList.clear();
                q_proj = new String[]{
                        "_id",
                        "thread_id",
                        "address",
                        "body",
                        "date"
                };
                // Filters on the address column, not the body, looking for "AD-" anywhere in the
                // sender.
                String editText_Like1 = "%AD-%";
                q_whereValues = new String[]{editText_Like1};

                if(mOptTag.equals("DUMMY")) {
                    q_where = "address LIKE ?";
                } else if(mOptTag.equals("7Days")) {
                    q_where = "date < '" + date_7Days_Old  + "' AND address LIKE ?";
                } else {
                    q_where = "date < '" + date_30Days_Old + "' AND address LIKE ?";
                }

                mCursor = cr.query(mUrl, q_proj, q_where, q_whereValues, null);
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }
                    }while (mCursor.moveToNext());
                }
                break;

            // Uses the projection built at the top of the method and binds no arguments, because
            // none of these clauses has a placeholder. With DUMMY the selection is null, so every
            // message is returned.
            case "ERASEALL":
                reviewList.clear();
                if(mOptTag.equals("DUMMY")) {
                    mCursor = cr.query(mUrl, q_proj, null, null, null);
                } else if(mOptTag.equals("7Days")) {
                    q_where = "date < '" + date_7Days_Old  + "'";
                    mCursor = cr.query(mUrl, q_proj, q_where, null, null);
                } else {
                    q_where = "date < '" + date_30Days_Old + "'";
                    mCursor = cr.query(mUrl, q_proj, q_where, null, null);
                }
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }
                    }while (mCursor.moveToNext());
                }
                break;

            case "Option1":
                reviewList.clear();
                if(mOptTag.equals("DUMMY")) {
                    // Exact match against the entered text both upper-cased and as typed. For
                    // example, "abc" matches "ABC" or "abc" but not "Abc".
                    q_where = "address = ? OR address = ?";
                } else if(mOptTag.equals("7Days")) {
                    // The parentheses make the date limit apply to both address alternatives, not
                    // just the second.
                    q_where = "(address = ? OR address = ?) AND date < '" + date_7Days_Old + "'";
                } else {
                    q_where = "(address = ? OR address = ?) AND date < '" + date_30Days_Old + "'";
                }
                q_whereValues = new String[]{editText_Out.toUpperCase(), editText_Out};
                mCursor = cr.query(mUrl,q_proj,q_where,q_whereValues,null);
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }
                    }while (mCursor.moveToNext());
                }
                break;

            case "Option2":
                reviewList.clear();
                if(mOptTag.equals("DUMMY")) {
                    // Substring match on the address. For example, the entry "555" becomes
                    // "%555%". A % or _ typed by the user acts as a LIKE wildcard, because the
                    // entry is not escaped.
                    q_where = "address LIKE ?";
                } else if(mOptTag.equals("7Days")) {
                    q_where = "date < '" + date_7Days_Old  + "' AND address LIKE ?";
                } else {
                    q_where = "date < '" + date_30Days_Old + "' AND address LIKE ?";
                }
                // Reuses the variable declared in the CLEANADS case, which stays in scope for the
                // whole switch block.
                editText_Like1 = "%" + editText_Out + "%";
                q_whereValues = new String[]{editText_Like1};
                mCursor = cr.query(mUrl,q_proj,q_where,q_whereValues,null);
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));
                        }

                    }while (mCursor.moveToNext());
                }
                break;

            case "Option3":
                reviewList.clear();
                if(mOptTag.equals("DUMMY")) {
                    // Same substring search as Option2, but over the message body.
                    q_where = "body LIKE ?";
                } else if(mOptTag.equals("7Days")) {
                    q_where = "date < '" + date_7Days_Old  + "' AND body LIKE ?";
                } else {
                    q_where = "date < '" + date_30Days_Old + "' AND body LIKE ?";
                }
                // Reuses the variable declared in the CLEANBANK case, which is in scope across the
                // switch.
                editText_Like2 = "%" + editText_Out + "%";
                q_whereValues = new String[]{editText_Like2};
                mCursor = cr.query(mUrl,q_proj,q_where,q_whereValues,null);
                sel_row_nums = mCursor.getCount();

                if(mCursor.moveToFirst()) {
                    do{
                        if(!mCursor.isNull(2)) {
                            reviewList.add(mCursor.getString(2) + " - " + mCursor.getString(3));

                        }
                    }while (mCursor.moveToNext());
                }
                break;

        }
        // Closes whichever cursor the matching case opened.
        mCursor.close();

        ListView listview = (ListView) findViewById(R.id.listView);
        listview.setTextFilterEnabled(true);

        // When nothing matched, onBackPressed finishes the activity straight from onCreate, just
        // after the toast is shown.
        if (sel_row_nums > 0) {
            listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reviewList));
        }
        else {
            Toast.makeText(getApplicationContext(), "No SMS to Review", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        Button but_back = (Button)findViewById(R.id.button6);
        but_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
