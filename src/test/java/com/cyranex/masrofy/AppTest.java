package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs MainActivity as the app starts and drives it the way a user does: taps, forms, results. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    MainActivity a;
    ActivityController<MainActivity> run;

    @Before public void launch() throws Exception {
        // static state that the screens keep between builds
        Lock.open = false; MainActivity.pendingPhoto = null; ScreenAdd.presetOccasion = null;
        ScreenSms.reset(); ScreenVoice.reset(); ScreenTools.lastBuyResult = null;
        ScreenHouse.splitAmount = 0; ScreenHouse.splitPeople = 2; Theme.dark = true;
        Field e = Tts.class.getDeclaredField("engine"); e.setAccessible(true); e.set(null, null);
        run = Robolectric.buildActivity(MainActivity.class).setup();
        a = run.get();
    }

    Data d() { return a.store.data; }

    /** A new activity over what was saved, as when the app is opened again. */
    void relaunch() { a = Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /** What the user sees: the latest dialog while it shows, else the activity. */
    View screen() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog g = ShadowDialog.getLatestDialog();
        return g != null && g.isShowing() ? g.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    List<String> texts() { List<String> out = new ArrayList<>(); collect(screen(), out, null); return out; }

    boolean shows(String s) { for (String t : texts()) if (t.contains(s)) return true; return false; }

    void see(String s) { assertTrue("not shown: " + s + " in " + texts(), shows(s)); }

    /** The first visible text equal to s. */
    View view(String s) {
        List<View> found = all(v -> v instanceof TextView && s.contentEquals(((TextView) v).getText()));
        assertTrue("no " + s + " in " + texts(), !found.isEmpty());
        return found.get(0);
    }

    /** Taps the first visible text equal to s, through the clickable view that holds it. */
    void tap(String s) { click(view(s)); }

    /** Taps the icon button drawn with the given icon key. */
    void tapIcon(String key) { click(all(v -> v instanceof IconView && key.equals(((IconView) v).key)).get(0)); }

    /** The first view of that class on what shows. */
    <T extends View> T find(Class<T> c) { return c.cast(all(c::isInstance).get(0)); }

    void click(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the text fields of what shows, in order. */
    void fill(String... values) {
        List<View> found = all(v -> v instanceof EditText);
        for (int i = 0; i < values.length; i++) ((EditText) found.get(i)).setText(values[i]);
    }

    /** Fills the open form and saves it. */
    void form(String... values) { fill(values); tap("حفظ"); }

    /** The user allows the permission the app just asked for. */
    void allow(String permission, int req) {
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(permission, asked[0]);
        shadowOf(a.getApplication()).grantPermissions(asked);
        a.onRequestPermissionsResult(req, asked, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    void close() { ShadowDialog.getLatestDialog().dismiss(); }

    String toast() { return ShadowToast.getTextOfLatestToast(); }

    Intent started() { return shadowOf(a).getNextStartedActivity(); }

    /** The picker or camera answers the intent the app started for a result. */
    void answer(Intent data) {
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file the document picker hands back, holding text. */
    Uri file(String name, String text) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return Uri.fromFile(f);
    }

    static Data.Txn txn(Data d, int type, long amount, String cat, long date, String note) {
        Data.Txn t = new Data.Txn();
        t.id = Store.newId("t"); t.type = type; t.amount = amount; t.catId = cat; t.date = date; t.note = note;
        t.walletId = d.wallets.get(0).id; d.txns.add(t);
        return t;
    }

    /** The visible views on what shows that pick takes, in screen order. */
    List<View> all(Predicate<View> pick) {
        List<View> found = new ArrayList<>();
        collect(screen(), new ArrayList<>(), v -> { if (pick.test(v)) found.add(v); });
        return found;
    }

    private static void collect(View v, List<String> out, Consumer<View> visit) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (visit != null) visit.accept(v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, visit);
    }
}
