/*
 * Main screen that gates the cleaning flow on the default SMS role. While another app holds the
 * role, the button reads START and asks the system to make this app the default; once this app
 * holds it, the button reads CONTINUE and opens SpamActivity. Before the role changes, onCreate
 * saves the current default package under Pref_Default_Msging so that Back, the Quit item and the
 * EXIT relaunch can ask for it back. Each onResume checks READ_SMS, requests it if missing, and
 * posts mUpdateUITimerTask once to show the default app's label, the total SMS count and the count
 * of messages from spam-table addresses.
 */
package com.torlevo.cleansms;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    String shareText = "Hi Friend, Clean SMS is Awesome. Try it: https://play.google.com/store/apps/details?id=com.torlevo.cleansms";
    /**
     * Re-read from Telephony before every decision, because the user can change the default SMS
     * app outside this screen.
     */
    String defaultSmsApp=null;
    SharedPreferences appPreferences;
    /**
     * sp_Count mirrors the stored count used by the permission flow; row_nums and spam_row_nums
     * hold the last counts shown by the timer task.
     */
    int sp_Count, row_nums=0, spam_row_nums=0;
    String Pref_Default_Msging;
    Handler mHandler = new Handler();
    Boolean mOnCreate = true;
    String myPackageName = null;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the READ_SMS request.
     */
    private static final int READ_SMS_PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mOnCreate = true;
        myPackageName = getPackageName();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The saved previous default, which the EXIT branch and Back ask to restore.
        Pref_Default_Msging = PreferenceManager.getDefaultSharedPreferences(this).getString("Pref_Default_Msging", "Check");
        // On an EXIT relaunch, the activity finishes if this app is not the default; otherwise the
        // user is sent to the system dialog to restore the saved default. finish() does not return
        // early, so the rest of onCreate still runs.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            }else{
                defaultSmsApp = "INVALID";
            }
            if (!myPackageName.equals(defaultSmsApp)){
                finish();
            }else{
                if (!defaultSmsApp.equals("INVALID")){
                    Toast.makeText(MainActivity.this, "Restore Default Messaging App before Exit!", Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Pref_Default_Msging);
                    startActivity(intent);
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Snackbar's Contact action hands off to MailListener.
                Snackbar.make(view, "E-Mail: contact@mailhost.example", Snackbar.LENGTH_LONG)
                        .setAction("Contact", new MailListener()).show();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        }else{
            defaultSmsApp = "INVALID";
        }
        // This block runs only while another app is the default, so this app's own package is
        // never saved. The key is written only if absent, because getString returns any stored
        // value: a first run with default P stores P, and if the user later picks Q by hand, P is
        // kept.
        if (!myPackageName.equals(defaultSmsApp)){
            //Store Settings
            appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putString("Pref_Default_Msging", appPreferences.getString("Pref_Default_Msging", defaultSmsApp));
            editor.commit();
            Pref_Default_Msging = appPreferences.getString("Pref_Default_Msging", "Check");
        }

        // When another app is the default, the button does nothing below KitKat ("INVALID") and on
        // KitKat and later asks the system to make this app the default. When this app is already
        // the default, it opens SpamActivity.
        final Button but_main = (Button) findViewById(R.id.button);
        but_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
                }else{
                    defaultSmsApp = "INVALID";
                }
                if (!myPackageName.equals(defaultSmsApp)){
                    if (!"INVALID".equals(defaultSmsApp)){
                        Toast.makeText(getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent (MainActivity.this, SpamActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }else if(id == R.id.action_search){
            Intent intent = new Intent (this, SearchMainActivity.class);
            startActivity(intent);
        }else if (id == R.id.action_settings) {

        }else if (id == R.id.action_help){
            Intent intent = new Intent (this, HelpActivity.class);
            startActivity(intent);
        }else if (id == R.id.action_quit) {
            // Quit relies on the EXIT handling in onCreate; CLEAR_TOP removes any activities above
            // MainActivity in the task.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        }else{
            defaultSmsApp = "INVALID";
        }
        if (!myPackageName.equals(defaultSmsApp)){
            finish();
        }else{
            if (!defaultSmsApp.equals("INVALID")){
                Toast.makeText(MainActivity.this, "Restore Default Messaging App before Exit!", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Pref_Default_Msging);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // READ_SMS is requested when missing, and the timer is posted either way; the task's own
        // permission check skips the counts until access is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            getPermissionToReadSMS();
        }
        // The Runnable does not repost itself, so the screen refreshes once per resume, once per
        // grant, and once per call to getPermissionToReadSMS when access is already held.
        mHandler.postDelayed(mUpdateUITimerTask, 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        }else{
            defaultSmsApp = "INVALID";
        }
        myPackageName = getPackageName();
        final Button but_main = (Button) findViewById(R.id.button);
        // The label reflects the role: START when another app (or "INVALID") is the default,
        // CONTINUE when this app is.
        if (!myPackageName.equals(defaultSmsApp)){
            but_main.setText("START");
            if (!"INVALID".equals(defaultSmsApp)){
                if (myPackageName.equals(defaultSmsApp) && !mOnCreate) {
                    mOnCreate = false;
                    Toast.makeText(this, "Please revert to Default SMS App", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Pref_Default_Msging);
                    startActivity(intent);
                }else if (myPackageName.equals(defaultSmsApp)) {
                    Toast.makeText(this, "Default Messaging App is not CleanSMS", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Pref_Default_Msging);
                    startActivity(intent);
                }
            }
        }else{
            but_main.setText("CONTINUE");
        }
    }

    /**
     * Refreshes the status views from the SMS provider and the spam table. It runs on the main
     * thread because mHandler was created there during activity construction.
     */
    private final Runnable mUpdateUITimerTask = new Runnable() {
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            }else{
                defaultSmsApp = "INVALID";
            }
            final TextView def_SMS = (TextView) findViewById(R.id.textView8);
            // Known package names map to friendly labels; any other package name is shown as is,
            // and no default app at all shows as "NA".
            switch (defaultSmsApp == null ? "INVALID" : defaultSmsApp){
                case "INVALID":
                    def_SMS.setText("NA");
                    break;
                case "com.torlevo.cleansms":
                    def_SMS.setText("CleanSMS");
                    break;
                case "com.android.mms":
                    def_SMS.setText("Messaging");
                    break;
                case "com.google.android.apps.messaging":
                    def_SMS.setText("Messaging");
                    break;
                case "com.android.messaging":
                    def_SMS.setText("Messaging");
                    break;
                case "com.google.android.talk":
                    def_SMS.setText("Hangouts");
                    break;
                default:
                    def_SMS.setText(defaultSmsApp);
                    break;
            }

            // The counts need READ_SMS; without it the count views keep their previous text and
            // only the progress bar is hidden.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                ContentResolver cr = getContentResolver();
                Uri url = Uri.parse("content://sms/");
                Cursor cursor = cr.query(url, null, null, null, null);
                row_nums = cursor.getCount();
                cursor.close();

                SQLiteTablesJava ht = new SQLiteTablesJava(getApplicationContext());
                List<String> spamList = ht.pullItems("addr");
                String[] q_proj = {"_id", "thread_id", "address"};

                String[]q_whereValues = new String[spamList.size()];
                spamList.toArray(q_whereValues);

                // One placeholder per spam-table string: entries {"A","B"} give "address IN
                // (?,?)", bound to A and B, and the count covers SMS rows whose address exactly
                // equals one of them.
                String q_where = "address IN (" + TextUtils.join(",",
                        Collections.nCopies(q_whereValues.length, "?")) + ")";

                cursor = cr.query(url, q_proj, q_where, q_whereValues, null);
                spam_row_nums = cursor.getCount();

                final TextView tot_Msgs = (TextView) findViewById(R.id.textView4);
                final TextView sel_Msgs = (TextView) findViewById(R.id.textView5);
                tot_Msgs.setText(row_nums+" SMS");
                sel_Msgs.setText(spam_row_nums+" SMS");
                cursor.close();
            }
            // The progress bar is hidden after the first run, whether or not the counts were
            // loaded.
            ProgressBar spi_Bar = (ProgressBar) findViewById(R.id.progressBar);
            spi_Bar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The rationale toast appears only when the system reports one is due, which is after an
     * earlier denial without "don't ask again". The permission is then always requested; if it is
     * already granted, the screen is simply refreshed.
     */
    public void getPermissionToReadSMS(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_SMS)) {
                Toast.makeText(this, "Please allow CleanSMS to access SMS!", Toast.LENGTH_SHORT).show();
                //Store Settings
                appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = appPreferences.edit();
                // Writes sp_Count+1 only when no count is stored yet; otherwise it rewrites the
                // stored value. With nothing stored and sp_Count at 0, 1 is saved and sp_Count
                // becomes 1, and later calls keep it at 1.
                editor.putInt("sp_Count", appPreferences.getInt("sp_Count", sp_Count+1));
                editor.commit();
                sp_Count = appPreferences.getInt("sp_Count", 0);
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_SMS},
                    READ_SMS_PERMISSIONS_REQUEST);
        }else{
            mHandler.postDelayed(mUpdateUITimerTask, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_SMS_PERMISSIONS_REQUEST: {
                // An empty grantResults, which the system delivers when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks!", Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(mUpdateUITimerTask, 1000);
                }else {
                    // A denial before any rationale was shown (sp_Count 0) only warns. Once
                    // sp_Count is at least 1, the app relaunches with EXIT, whose onCreate
                    // handling finishes when another app is the SMS default.
                    if (sp_Count < 1) {
                        Toast.makeText(this, "CleanSMS needs SMS Access!", Toast.LENGTH_LONG).show();
                    }else {
                        //Store Settings
                        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = appPreferences.edit();
                        // Rewrites the stored count unchanged and reloads it into sp_Count.
                        editor.putInt("sp_Count", appPreferences.getInt("sp_Count", 0));
                        editor.commit();
                        sp_Count = appPreferences.getInt("sp_Count", 0);
                        Toast.makeText(getApplicationContext(), "Please grant SMS access for CleanSMS!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }
                }
                return;
            }
        }
    }

    /**
     * The Snackbar's action: it opens a mail composer through a mailto URI addressed to the
     * contact address shown in the Snackbar.
     */
    private class MailListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "contact@mailhost.example", null));
            startActivity(emailIntent);
        }
    }
}
