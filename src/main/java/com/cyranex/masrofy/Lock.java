/*
 * Stores a numeric PIN as a salted SHA-256 hex digest in d.settings, checks entered PINs against
 * it, and builds the lock screen. setPin writes a new salt first and then hashes the trimmed PIN
 * with it. check repeats that hash with the stored salt and compares the two strings. The static
 * open flag is shared state: a correct PIN, clear, or wiping all data sets it to true.
 */
package com.cyranex.masrofy;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.security.MessageDigest;

public final class Lock {
  public static boolean open;

  // new random salt
  public static String newSalt() {
    return Long.toHexString(System.nanoTime() ^ (long) (Math.random() * 1e18));
  }

  public static String hash(String pin, String salt) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      // The salt and PIN are joined with a colon before hashing, and check must rebuild exactly
      // the same string.
      byte[] d = md.digest((salt + ":" + pin).getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) {
        String h = Integer.toHexString(b & 0xff);
        // Pads single hex digits, so byte 0x0a gives "0a" and the 32-byte digest always becomes 64
        // characters.
        if (h.length()==1) sb.append('0');
        sb.append(h);
      }
      return sb.toString();
    } catch (Throwable t) { return ""; }
  }

  public static boolean isSet(Data d) {
    // A null or empty hash means no PIN, which is also the state clear leaves behind.
    return d.settings.pinHash!=null && d.settings.pinHash.length()>0;
  }

  public static boolean check(Data d, String pin) {
    if (!isSet(d) || pin==null) return false;
    // Both check and setPin trim the PIN, so " 1234 " matches a stored "1234".
    return hash(pin.trim(), d.settings.pinSalt).equals(d.settings.pinHash);
  }

  public static void setPin(Data d, String pin) {
    d.settings.pinSalt = newSalt();
    d.settings.pinHash = hash(pin.trim(), d.settings.pinSalt);
  }

  public static void clear(Data d) {
    d.settings.pinHash = ""; d.settings.pinSalt = ""; open = true;
  }

  public static View screen(final MainActivity activity) {
    final Ui ui = activity.ui;
    ScrollView scroll = ui.screenScroll();
    LinearLayout col = ui.col();
    col.setGravity(Gravity.CENTER);
    col.setPadding(ui.dp(22), ui.dp(60), ui.dp(22), ui.dp(20));
    scroll.addView(col, ui.lpFull());

    col.addView(ui.iconBox("lock", 64, Theme.greenSoft(), Theme.green()), ui.lpWrap());
    col.addView(ui.spacer(16));
    TextView t = ui.tv("مصروفي مقفول", 20, Theme.text(), 800);
    t.setGravity(Gravity.CENTER); col.addView(t);
    col.addView(ui.spacer(6));
    TextView tx = ui.tv("اكتب الرقم السري اللي عملته", 12.5f, Theme.muted(), 500);
    tx.setGravity(Gravity.CENTER); col.addView(tx);
    col.addView(ui.spacer(18));

    final EditText pin = new EditText(activity);
    pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    pin.setGravity(Gravity.CENTER); pin.setHint("••••"); pin.setTextSize(20f);
    pin.setTextColor(Theme.text()); pin.setHintTextColor(Theme.muted());
    pin.setBackground(ui.box(Theme.card(), 14, Theme.stroke(), 1));
    pin.setPadding(ui.dp(14), ui.dp(12), ui.dp(14), ui.dp(12));
    col.addView(pin, ui.lpFull());
    col.addView(ui.spacer(12));
    final TextView err = ui.tv("", 11.5f, Theme.AMBER, 600); err.setGravity(Gravity.CENTER);
    col.addView(err); col.addView(ui.spacer(10));

    col.addView(ui.button("افتح", true, new Runnable() { public void run() {
      // Sets open before refresh runs; a wrong PIN shows the error and empties the field.
      if (check(activity.store.data, pin.getText().toString())) { open = true; activity.refresh(); }
      else { err.setText("الرقم مش صح، جرب تاني"); pin.setText(""); }
    }}), ui.lpFull());

    col.addView(ui.spacer(16));
    TextView forgot = ui.link("نسيت الرقم السري؟", new Runnable() { public void run() {
      ui.confirm("نسيت الرقم؟",
        "مفيش طريقة نفتح القفل من غير الرقم. لو مسحت البيانات هتبدأ من الأول، وكل المصاريف اللي سجلتها هتتمسح.",
        "امسح وابدأ من جديد", new Runnable() { public void run() {
          // Erases the stored data, sets open, then refreshes.
          activity.store.clearAll(); open = true; activity.refresh();
        }});
    }});
    forgot.setGravity(Gravity.CENTER); col.addView(forgot);
    return scroll;
  }
}
