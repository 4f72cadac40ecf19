/*
 * Shows the SMS cleanup screen as a Fragment, with six controls that each pick a category tag:
 * CLEANSPAM (two controls), CLEANOTP, CLEANADS, CLEANBANK and ERASEALL. Every click first checks
 * whether this app is the default SMS app. If another app holds that role, it asks the system to
 * switch; otherwise ShowDialog opens with the chosen tag. The dialog collects an age filter, then
 * either starts an EraseSMSJava run with the tag and filter, or opens ReviewActivity with both in
 * a bundle. onResume counts the messages whose sender is in the stored spam list and shows that
 * number in the activity's text view.
 */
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
import android.os.Handler;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

public class CleanActivity extends Fragment {
    SharedPreferences appPreferences;

    /**
     * Set on every click to the current default SMS package. On SDKs below 19 it is set to the
     * marker "INVALID", since that lookup does not exist there.
     */
    String defaultSmsApp = null;
    /**
     * Refilled from getPackageName on every click and compared against defaultSmsApp.
     */
    String myPackageName = null;

    Handler mHandler = new Handler();
    /**
     * Number of messages from stored spam senders, refreshed in onResume and shown as "N SMS".
     */
    int spam_row_nums = 0;

    public static CleanActivity newInstance() {
        CleanActivity fragment = new CleanActivity();
        return fragment;
    }

    public CleanActivity() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View FragView = inflater.inflate(R.layout.activity_clean, container, false);

        // The image button and button9 run the same gate and both open the dialog with CLEANSPAM.
        final ImageButton imgbut_del = (ImageButton) FragView.findViewById(R.id.imageButton);

        imgbut_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Telephony.Sms.getDefaultSmsPackage exists only from KitKat (API 19) on. Older
                // devices get the marker and go straight to the dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                }
                else {
                    defaultSmsApp = "INVALID";
                }

                myPackageName = getActivity().getPackageName();

                // The user is sent to change the default only when another app holds that role. If
                // this app is already the default, or the SDK is below 19, the dialog opens
                // instead. getDefaultSmsPackage can return null when no default is set, so equals
                // is never called on defaultSmsApp, and no default counts as another app's.
                if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();

                    // ACTION_CHANGE_DEFAULT, with this package as the extra, asks the system to
                    // prompt the user to make this app the default SMS app. From KitKat on, only
                    // the default SMS app may delete from the SMS provider, which is why every
                    // delete path passes this gate. The dialog is not opened afterwards, so the
                    // user taps again once the switch is made.
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                else {
                    try {
                        ShowDialog(view, "CLEANSPAM");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final Button but_spam = (Button) FragView.findViewById(R.id.button9);
        // Same gate as the image button. Only the tag handed to ShowDialog differs between the six
        // controls.
        but_spam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                }
                else {
                    defaultSmsApp = "INVALID";
                }

                myPackageName = getActivity().getPackageName();

                if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                else {
                    try {
                        ShowDialog(view, "CLEANSPAM");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final Button but_otp = (Button) FragView.findViewById(R.id.button10);
        // One-time-password messages: passes CLEANOTP to the shared dialog.
        but_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                }
                else {
                    defaultSmsApp = "INVALID";
                }

                myPackageName = getActivity().getPackageName();

                if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                else {
                    try {
                        ShowDialog(view, "CLEANOTP");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final Button but_ads = (Button) FragView.findViewById(R.id.button11);
        // Advertisement senders: passes CLEANADS to the shared dialog.
        but_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                }
                else {
                    defaultSmsApp = "INVALID";
                }

                myPackageName = getActivity().getPackageName();

                if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                else {
                    try {
                        ShowDialog(view, "CLEANADS");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final Button but_bank = (Button) FragView.findViewById(R.id.button12);
        // Bank-related messages: passes CLEANBANK to the shared dialog.
        but_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                }
                else {
                    defaultSmsApp = "INVALID";
                }

                myPackageName = getActivity().getPackageName();

                if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                else {
                    try {
                        ShowDialog(view, "CLEANBANK");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final Button but_all = (Button) FragView.findViewById(R.id.button13);
        // The broadest tag. The dialog titles ERASEALL as deleting inbox, sent and drafts, and
        // swaps in the system delete icon.
        but_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
                }
                else {
                    defaultSmsApp = "INVALID";
                }

                myPackageName = getActivity().getPackageName();

                if (!myPackageName.equals(defaultSmsApp) && !"INVALID".equals(defaultSmsApp))
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Proceed to use CleanSMS", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                    startActivity(intent);
                }
                else {
                    try {
                        ShowDialog(view, "ERASEALL");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return FragView;
    }

    /**
     * Builds one dialog for any of the five tags. It has an age filter list, a tag-specific title,
     * and Proceed, Review and Cancel buttons that all read the same captured tag and filter. With
     * a tag not named in the switches, the dialog keeps the generic title and Proceed does
     * nothing.
     */
    public void ShowDialog(View view, final String checkTag) throws Exception {
        AlertDialog.Builder cbuilder1;
        cbuilder1 = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog));
        cbuilder1.setTitle("Warning: Delete SPAM SMS");
        cbuilder1.setIcon(R.mipmap.ic_launcher);

        //Age filter options
        final String sOption[] = {"DUMMY"};
        final CharSequence[] items = {"All","Older than 7 Days", "Older than 30 Days"};

        //Setting ListView
        cbuilder1.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        sOption[0] = "DUMMY";
                        break;
                    }
                    case 1: {
                        sOption[0] = "7Days";
                        break;
                    }
                    case 2: {
                        sOption[0] = "30Days";
                        break;
                    }
                }
            }
        });

        // Overrides the title set above. A tag not listed here keeps "Warning: Delete SPAM SMS".
        switch (checkTag) {
            case "CLEANSPAM":
            {
                cbuilder1.setTitle("Delete All SPAM SMS?");
                break;
            }
            case "CLEANOTP":
            {
                cbuilder1.setTitle("Delete All OTP SMS?");
                break;
            }
            case "CLEANBANK":
            {
                cbuilder1.setTitle("Delete All Bank-related SMS?");
                break;
            }
            case "CLEANADS":
            {
                cbuilder1.setTitle("Delete All AD SMS?");
                break;
            }
            case "ERASEALL":
            {
                // Only erase-all replaces the launcher icon with the system delete icon, marking
                // it as the most destructive choice.
                cbuilder1.setIcon(android.R.drawable.ic_delete);
                cbuilder1.setTitle("Delete All SMS - Inbox, Sent & Draft?");
                break;
            }
        }

        cbuilder1.setPositiveButton("Proceed",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The filter is read at click time, so the age option last tapped is the
                        // one used. Each case builds an EraseSMSJava with the fragment's activity,
                        // its tag and that filter, then calls execute.
                        switch (checkTag) {
                            case "CLEANSPAM":
                            {
                                // Both branches pass the same values, since sOption[0] is "DUMMY"
                                // in the first. Choosing "Older than 7 Days" before Proceed gives
                                // EraseSMSJava(activity, "CLEANSPAM", "7Days").
                                if(sOption[0].equals("DUMMY")) {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANSPAM", "DUMMY");
                                    meraseSMS.execute();
                                }

                                else {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANSPAM",
                                            sOption[0]);
                                    meraseSMS.execute();
                                }
                                break;
                            }
                            case "CLEANOTP":
                            {
                                if(sOption[0].equals("DUMMY")) {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANOTP", "DUMMY");
                                    meraseSMS.execute();
                                }

                                else {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANOTP",
                                            sOption[0]);
                                    meraseSMS.execute();
                                }
                                break;
                            }
                            case "CLEANADS":
                            {
                                if(sOption[0].equals("DUMMY")) {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANADS", "DUMMY");
                                    meraseSMS.execute();
                                }

                                else {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANADS",
                                            sOption[0]);
                                    meraseSMS.execute();
                                }
                                break;
                            }
                            case "CLEANBANK":
                            {
                                if(sOption[0].equals("DUMMY")) {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANBANK", "DUMMY");
                                    meraseSMS.execute();
                                }

                                else {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "CLEANBANK",
                                            sOption[0]);
                                    meraseSMS.execute();
                                }
                                break;
                            }
                            // As the last case of the switch, it needs no break.
                            case "ERASEALL":
                            {
                                if(sOption[0].equals("DUMMY")) {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "ERASEALL", "DUMMY");
                                    meraseSMS.execute();
                                }

                                else {
                                    final EraseSMSJava meraseSMS = new EraseSMSJava(getActivity(), "ERASEALL",
                                            sOption[0]);
                                    meraseSMS.execute();
                                }
                            }
                        }
                    }
                });
        // Review deletes nothing. It hands the tag and the current filter to ReviewActivity under
        // var_BundTag and var_BundTag2, and var_BundEdit is always "DUMMY" from this dialog.
        cbuilder1.setNeutralButton("Review",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ReviewActivity.class);
                        Bundle var_Bundle = new Bundle();
                        var_Bundle.putString("var_BundEdit", "DUMMY");
                        var_Bundle.putString("var_BundTag", checkTag);
                        var_Bundle.putString("var_BundTag2", sOption[0]);
                        intent.putExtras(var_Bundle);
                        getActivity().startActivity(intent);
                    }
                });
        cbuilder1.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = cbuilder1.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without READ_SMS the whole block is skipped, the provider is never queried, and the
        // label keeps whatever it showed before.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr  = getActivity().getContentResolver();
            Uri url = Uri.parse("content://sms/");

            //Pulling List from SQLite
            SQLiteTablesJava st = new SQLiteTablesJava(getActivity().getApplicationContext());
            List<String> spamList = st.pullItems("addr");

            String [] q_proj = new String [] {"_id","thread_id","address"};

            // toArray fills the presized array, giving exactly one selection argument per stored
            // address in list order.
            String[] q_whereValues = new String[spamList.size()];
            spamList.toArray(q_whereValues);

            // Builds one "?" placeholder per address, so the addresses are bound as arguments
            // rather than written into the SQL text. Three stored addresses give "address IN
            // (?,?,?)" with those three as arguments. With none, the clause is "address IN ()" and
            // the argument array is empty.
            String q_where = "address IN (" + TextUtils.join(",", Collections.nCopies(q_whereValues.length, "?")) + ")";

            Cursor cursor = cr.query(url,q_proj,q_where,q_whereValues, null);
            // getCount is the number of matching messages, not of senders. Two texts from one
            // stored sender count as 2.
            spam_row_nums = cursor.getCount();
            // Looked up through the activity rather than FragView, so the view is found anywhere
            // in the activity's hierarchy.
            TextView sel_Msgs = (TextView) getActivity().findViewById(R.id.textView16);
            sel_Msgs.setText(spam_row_nums + " SMS");

            cursor.close();
        }

    }
}
