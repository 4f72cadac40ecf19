/*
 * Deletes SMS rows from the system SMS provider in the background. Two tags choose the filter:
 * mCheckTag picks what to match (exact address, address substring, body substring, the spam-table
 * strings, or the fixed OTP, AD- and BANK patterns) and whether an age cutoff applies, and mOptTag
 * carries the match text or the age choice. The constructor shows a blocking progress dialog.
 * doInBackground runs a single delete and reports the count by toast. onPostExecute then dismisses
 * the dialog and calls refreshData, which asks the user to hand the default SMS role back to the
 * package saved under Pref_Default_Msging if this app still holds it.
 */
package com.torlevo.cleansms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EraseSMSJava extends AsyncTask<Void, Integer, Long>{
    Activity mActivity;
    /**
     * mCheckTag selects the switch case in doInBackground. mOptTag is either the user's match text
     * (the Option cases) or, for the upper-case cases, "DUMMY", "7Days" or any other value, which
     * choose no cutoff, a 7-day cutoff or a 30-day cutoff.
     */
    String mCheckTag,mOptTag;
    private Context context;
    private ProgressDialog dialog;
    String defaultSmsApp=null;
    SharedPreferences appPreferences;
    /**
     * Package name that MainActivity saved as the previous default SMS app; it is read once in the
     * constructor and falls back to "Check" when nothing is stored.
     */
    String Pref_Default_Msging;

    public EraseSMSJava(Activity activity,String CheckTag,String OptTag){
        mActivity = activity;
        context = activity;
        // The dialog is created and shown in the constructor, so the task must be built on the UI
        // thread. It is not cancelable, which holds the user on this screen until onPostExecute
        // dismisses it.
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Deleting Messages... Please wait!");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if(!dialog.isShowing())
            dialog.show();
        mCheckTag=CheckTag;
        mOptTag=OptTag;

        appPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        Pref_Default_Msging = appPreferences.getString("Pref_Default_Msging", "Check");
    }

    protected void onPreExecute(Void... params) {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {
        String q_where = null;
        String[] q_whereValues;

        ContentResolver cr = mActivity.getContentResolver();
        // Every delete targets the combined SMS provider URI rather than a single box such as the
        // inbox.
        Uri url = Uri.parse("content://sms/");

        int num_deleted = 0;

        // Both cutoffs are epoch milliseconds derived from the same instant. For example, if now
        // is day N at 10:00 local time, the 7-day cutoff is day N-7 at 10:00, and the "date <"
        // clauses match rows older than that.
        Date myDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        long date_7Days_Old = calendar.getTimeInMillis();
        calendar.setTime(myDate);
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        long date_30Days_Old = calendar.getTimeInMillis();

        // A tag not listed here leaves num_deleted at 0, so the toast reports 0 messages. Every
        // listed case reads mOptTag, so it must be non-null.
        switch (mCheckTag){
            case "Option1":
                String q_where1 = "address = ? OR address = ?";
                // Exact address match against both the upper-cased text and the text as typed. For
                // example, "bank" matches rows stored as "BANK" or "bank" but not "Bank".
                String[] q_whereValues1 = new String[]{mOptTag.toUpperCase(), mOptTag};
                num_deleted = cr.delete(url, q_where1, q_whereValues1);
                break;
            case "Option17":
                // Same match as Option1, limited to messages older than 7 days; Option130 below
                // uses the 30-day cutoff instead.
                q_where1 = "(address = ? OR address = ?) AND date < '"+date_7Days_Old+"'";
                q_whereValues1 = new String[]{mOptTag.toUpperCase(), mOptTag};
                num_deleted = cr.delete(url, q_where1, q_whereValues1);
                break;
            case "Option130":
                q_where1 = "(address = ? OR address = ?) AND date < '"+date_30Days_Old+"'";
                q_whereValues1 = new String[]{mOptTag.toUpperCase(), mOptTag};
                num_deleted = cr.delete(url, q_where1, q_whereValues1);
                break;
            case "Option2":
                String q_where2 = "address LIKE ?";
                // Wrapping the text in % turns LIKE into a substring test, so "AB" matches an
                // address such as "XABY". SQLite's LIKE ignores ASCII case by default, so no
                // upper-case copy is bound here.
                String editText_Like1 = "%"+mOptTag+"%";
                String[] q_whereValues2 = new String[]{editText_Like1};
                num_deleted = cr.delete(url, q_where2, q_whereValues2);
                break;
            case "Option27":
                q_where2 = "date < '"+date_7Days_Old+"' AND address LIKE ?";
                editText_Like1 = "%"+mOptTag+"%";
                q_whereValues2 = new String[]{editText_Like1};
                num_deleted = cr.delete(url, q_where2, q_whereValues2);
                break;
            case "Option230":
                q_where2 = "date < '"+date_30Days_Old+"' AND address LIKE ?";
                editText_Like1 = "%"+mOptTag+"%";
                q_whereValues2 = new String[]{editText_Like1};
                num_deleted = cr.delete(url, q_where2, q_whereValues2);
                break;

            case "Option3":
                // Same substring test as Option2, applied to the message text instead of the
                // sender address.
                String q_where3 = "body LIKE ?";
                String editText_Like2 = "%"+mOptTag+"%";
                String[] q_whereValues3 = new String[]{editText_Like2};
                num_deleted = cr.delete(url, q_where3, q_whereValues3);
                break;
            case "Option37":
                q_where3 = "date < '"+date_7Days_Old+"' AND body LIKE ?";
                editText_Like2 = "%"+mOptTag+"%";
                q_whereValues3 = new String[]{editText_Like2};
                num_deleted = cr.delete(url, q_where3, q_whereValues3);
                break;
            case "Option330":
                q_where3 = "date < '"+date_30Days_Old+"' AND body LIKE ?";
                editText_Like2 = "%"+mOptTag+"%";
                q_whereValues3 = new String[]{editText_Like2};
                num_deleted = cr.delete(url, q_where3, q_whereValues3);
                break;

            case "ERASEALL":
                // "DUMMY" means no age limit and deletes every SMS row; "7Days" spares the last
                // week; any other value spares the last 30 days.
                if (mOptTag.equals("DUMMY")){
                    num_deleted = cr.delete(url, null, null);
                }else{
                    if (mOptTag.equals("7Days")){
                        q_where = "date < '"+date_7Days_Old+"'";
                    }else{
                        q_where = "date < '"+date_30Days_Old+"'";
                    }
                    num_deleted = cr.delete(url, q_where, null);
                }
                break;

            case "CLEANSPAM":
                SQLiteTablesJava ht = new SQLiteTablesJava(mActivity.getApplicationContext());
                List<String> spamList = ht.pullItems("addr");

                // The strings from pullItems("addr") become the bound values, one "?" each. Three
                // entries give "address IN (?,?,?)", bound in list order. The age choice in
                // mOptTag works as in ERASEALL.
                q_whereValues = new String[spamList.size()];
                spamList.toArray(q_whereValues);
                if (mOptTag.equals("DUMMY")){
                    q_where = "address IN (" + TextUtils.join(",",
                            Collections.nCopies(q_whereValues.length, "?")) + ")";
                }else{
                    if (mOptTag.equals("7Days")){
                        q_where = "date < '"+date_7Days_Old+"' AND address IN (" + TextUtils.join(",",
                                Collections.nCopies(q_whereValues.length, "?")) + ")";
                    }else{
                        q_where = "date < '"+date_30Days_Old+"' AND address IN (" + TextUtils.join(",",
                                Collections.nCopies(q_whereValues.length, "?")) + ")";
                    }
                }
                num_deleted = cr.delete(url, q_where, q_whereValues);
                break;
            // The remaining cases use fixed patterns: "OTP" anywhere in the body, "AD-" anywhere
            // in the address, and "BANK" anywhere in the body. Each offers the same three age
            // choices as ERASEALL.
            case "CLEANOTP":
                String otp_Like = "%OTP%";
                String[] q_whereValues4 = new String[]{otp_Like};
                if (mOptTag.equals("DUMMY")){
                    q_where = "body LIKE ?";
                }else{
                    if (mOptTag.equals("7Days")){
                        q_where = "date < '"+date_7Days_Old+"' AND body LIKE ?";
                    }else{
                        q_where = "date < '"+date_30Days_Old+"' AND body LIKE ?";
                    }
                }
                num_deleted = cr.delete(url, q_where, q_whereValues4);
                break;
            case "CLEANADS":
                String ads_Like = "%AD-%";
                String[] q_whereValues5 = new String[]{ads_Like};
                if (mOptTag.equals("DUMMY")){
                    q_where = "address LIKE ?";
                }else{
                    if (mOptTag.equals("7Days")){
                        q_where = "date < '"+date_7Days_Old+"' AND address LIKE ?";
                    }else{
                        q_where = "date < '"+date_30Days_Old+"' AND address LIKE ?";
                    }
                }
                num_deleted = cr.delete(url, q_where, q_whereValues5);
                break;
            case "CLEANBANK":
                String bank_Like = "%BANK%";
                String[] q_whereValues6 = new String[]{bank_Like};
                if (mOptTag.equals("DUMMY")){
                    q_where = "body LIKE ?";
                }else{
                    if (mOptTag.equals("7Days")){
                        q_where = "date < '"+date_7Days_Old+"' AND body LIKE ?";
                    }else{
                        q_where = "date < '"+date_30Days_Old+"' AND body LIKE ?";
                    }
                }
                num_deleted = cr.delete(url, q_where, q_whereValues6);
                break;
        }

        // The count is copied into a final local so the Runnable can capture it. Toasts must be
        // shown from the UI thread, so runOnUiThread is used rather than a direct call from this
        // worker thread. The Thread object serves only as a Runnable, and no new thread is
        // started.
        final int num_deleted_show = num_deleted;
        mActivity.runOnUiThread(new Thread() {
            public void run() {
                Toast.makeText(mActivity, num_deleted_show + " Messages Deleted!", Toast.LENGTH_SHORT).show();
            }
        });
        try {
            // The two-second pause keeps the progress dialog up while the toast is on screen,
            // because onPostExecute, which dismisses it, runs only after this method returns.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 3L;
    }

    @Override
    protected void onPostExecute(Long result) {
        // Runs on the UI thread, which is why refreshData can show a toast and start an activity
        // right after the dialog closes.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        refreshData();
        super.onPostExecute(result);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void refreshData() {
        String myPackageName = mActivity.getPackageName();
        ContentResolver cr = mActivity.getContentResolver();
        Uri url = Uri.parse("content://sms/");
        Cursor cursor = cr.query(url, null, null, null, null);
        cursor.getCount();
        cursor.close();

        SQLiteTablesJava ht = new SQLiteTablesJava(mActivity.getApplicationContext());
        List<String> spamList = ht.pullItems("addr");
        String[] q_proj = {"_id", "thread_id", "address"};

        String[] q_whereValues = new String[spamList.size()];
        spamList.toArray(q_whereValues);

        String q_where = "address IN (" + TextUtils.join(",",
                Collections.nCopies(q_whereValues.length, "?")) + ")";

        cursor = cr.query(url, q_proj, q_where, q_whereValues, null);
        cursor.getCount();
        cursor.close();

        if (mCheckTag.equals("erase")){
        }else if (mCheckTag.equals("clean")){

        }

        // Before KitKat the marker "INVALID" is used, which never equals a package name, so the
        // prompt below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(mActivity.getApplicationContext());
        }else{
            defaultSmsApp = "INVALID";
        }
        // While this app still holds the SMS role, the system dialog opens to hand it to the
        // package saved as Pref_Default_Msging. If that preference was never stored, "Check" is
        // sent instead.
        if (myPackageName.equals(defaultSmsApp)){
            Toast.makeText(mActivity, "Please revert to SMS App", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Pref_Default_Msging);
            mActivity.startActivity(intent);
        }
    }
}
