/*
 * Runs the app's main screen on the Robolectric host with a fake SMS store, a default SMS app and
 * a granted READ_SMS, prints four on-screen values and saves a PNG of the drawn window.
 */
package com.torlevo.cleansms;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephony;

import java.io.FileOutputStream;
import java.time.Duration;

import telephony.SmsStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone's part (the SMS store, a default SMS app, the user's Allow for
 * READ_SMS), starts MainActivity, prints what the main screen shows and writes
 * target/cleansms-main.png. Run with: mvn -q test -Dtest=StartCleanSms
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCleanSms {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // Permission and default package are set before setup so MainActivity's first reads
        // already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper for a second lets posted work finish before the labels are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Default SMS App: " + text(main, R.id.textView8));
        System.out.println("Total SMS: " + text(main, R.id.textView4));
        System.out.println("SMS from Spam Senders: " + text(main, R.id.textView5));
        System.out.println("Button: " + ((Button) main.findViewById(R.id.button)).getText());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; real pixels come from the NATIVE
        // graphics mode declared on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist and throws otherwise;
        // try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/cleansms-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/cleansms-main.png");
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
