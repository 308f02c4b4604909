/*
 * The start: runs Masrofy in its host, Robolectric. It fills the SMS inbox stand-in from
 * stubs/sms-inbox.txt, grants READ_SMS and RECORD_AUDIO as a user who allowed them when asked,
 * builds MainActivity, opens the route given as -Dscreen=NAME, prints the texts the screen shows
 * and writes its screenshot to target/screen-NAME.png. It is no test and the test run leaves it
 * out: mvn -q test -Dtest=Start -Dscreen=settings
 */
package com.cyranex.masrofy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h880dp-xhdpi")
public class Start {
    @Test public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        for (String line : Files.readAllLines(Paths.get("stubs/sms-inbox.txt"))) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split("\t", 3);
            ContentValues v = new ContentValues();
            v.put("address", f[1]); v.put("body", f[2]);
            v.put("date", System.currentTimeMillis() - Long.parseLong(f[0]) * 3600000L);
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECORD_AUDIO);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = System.getProperty("screen", "home");
        if (!screen.equals("home")) a.open(screen, null);
        shadowOf(Looper.getMainLooper()).idle();

        View root = a.getWindow().getDecorView();
        print(root);
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File out = new File("target/screen-" + screen + ".png");
        try (FileOutputStream o = new FileOutputStream(out)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
