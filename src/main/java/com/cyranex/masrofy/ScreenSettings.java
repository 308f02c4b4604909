/*
 * Builds the settings screen as one scrolling column of cards, each card holding a title, a short
 * note and controls that act on the shared settings held in the activity's Store. Theme, Ramadan
 * and demo controls change fields on that data, persist them with store.save() and then call
 * a.refresh() to redraw. The tool and house buttons only hand a route key to a.open(), and the
 * reset button goes through a confirmation dialog first. Every card is added through addWide so
 * the spacing is the same all the way down, and version() supplies the number shown in the last
 * card.
 */
package com.cyranex.masrofy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScreenSettings{

  /**
   * Fallback version string, shown whenever the package manager gives no usable versionName.
   */
  public static final String VERSION = "1.0.0";

  // Reads the installed app's versionName at runtime, falling back to VERSION
  // if that fails or gives no usable name.
  public static String version(MainActivity act){
    try {
      PackageManager pm = act.getPackageManager();
      PackageInfo info = pm.getPackageInfo(act.getPackageName(), 0);
      String v = info.versionName;
      // An empty name and the literal "0.0.0" both count as unusable, and catching Throwable means
      // a failed package lookup also falls through to VERSION.
      if (v != null && v.length() > 0 && !v.equals("0.0.0")) return v;
    } catch (Throwable e) {}
    return VERSION;
  }

  /**
   * Assembles the whole screen from a.ui, a.store and the settings as they are at call time, and
   * returns the ScrollView as the screen's root. Labels and chip selection are fixed when the
   * screen is built, so each state-changing handler saves and then calls a.refresh() for the new
   * state to show.
   */
  public static View build(final MainActivity a){
    final Ui ui = a.ui;
    final Store store = a.store;
    // d is captured once here, so the demo handler reads store.data instead, because loading demo
    // data swaps store.data for a new object.
    final Data d = store.data;

    ScrollView scr = ui.screenScroll();
    LinearLayout col = ui.col();
    // The extra bottom padding keeps the last card clear of the screen edge when scrolled fully
    // down.
    col.setPadding(0, ui.dp(6), 0, ui.dp(28));
    scr.addView(col, ui.lpFull());

    col.addView(a.header("الإعدادات",
      new String[]{"من هنا بتغيّر شكل التطبيق بين ليلي ونهاري.",
        "وفي زرار التحديثات: التطبيق نفسه مش بيتصل بالنت خالص، والتحديث بيتحمّل من صفحة التطبيقات في المتصفح.",
        "وفي بيانات تجريبية لو عايز تشوف التطبيق مليان قبل ما تسجّل مصاريفك الحقيقية."}));
    col.addView(ui.spacer(6));

    // ---- Theme ----
    {
      LinearLayout cd = ui.card();
      cd.addView(ui.tv("الشكل", 14, Theme.text(), 700));
      cd.addView(ui.spacer(3));
      cd.addView(ui.tv("ليلي زي الماكيت، أو نهاري، أو زي إعدادات التليفون", 11, Theme.muted(), 500));
      cd.addView(ui.spacer(10));
      String[] labels = {"ليلي", "نهاري", "زي التليفون"};
      final List<View> chips = new ArrayList<View>();
      for (int i = 0; i < 3; i++) {
        // Index i maps to theme value i + 1, so the three labelled chips set 1, 2 and 3 and leave
        // 0 for the auto chip. For example, the second chip sets theme 2. The final copy lets the
        // anonymous Runnable capture it.
        final int val = i + 1;
        // A chip is drawn selected only if the stored theme equals its value, which is checked
        // once at build time.
        TextView ch = Chips.chip(ui, labels[i], d.settings.theme == val);
        ui.click(ch, new Runnable() { public void run() {
          // The theme is saved before applyThemeMode() and refresh(), so the mode is applied and
          // the screen redrawn from the value already persisted.
          d.settings.theme = val; store.save(); a.applyThemeMode(); a.refresh();
        }});
        chips.add(ch);
      }
      // Auto chip (theme = 0)
      TextView chAuto = Chips.chip(ui, "تلقائي", d.settings.theme == 0);
      ui.click(chAuto, new Runnable() { public void run() {
        d.settings.theme = 0; store.save(); a.applyThemeMode(); a.refresh();
      }});
      chips.add(chAuto);
      // Chips.scroll receives the chips in insertion order: the three labelled chips first, then
      // the auto chip.
      cd.addView(Chips.scroll(ui, chips));
      addWide(col, ui, cd);
    }

    // ---- Tools ----
    {
      LinearLayout cd = ui.card();
      cd.addView(ui.tv("أدوات", 14, Theme.text(), 700));
      cd.addView(ui.spacer(3));
      cd.addView(ui.tv("الاشتراكات المنسية، «قبل ما تشري»، الهدف بالعامية، وتقرير الشهر.", 11, Theme.muted(), 500));
      cd.addView(ui.spacer(10));
      LinearLayout row = ui.row();
      LinearLayout b1 = ui.button("الاشتراكات", false, new Runnable() { public void run() { a.open("subs", null); } });
      LinearLayout b2 = ui.button("قبل ما تشري", false, new Runnable() { public void run() { a.open("buy", null); } });
      LinearLayout b3 = ui.button("الهدف", false, new Runnable() { public void run() { a.open("goal", null); } });
      // Equal weights of 1 split the row width evenly among the buttons, with 6dp gaps between
      // them.
      row.addView(b1, ui.lpWeight(1)); row.addView(ui.hspacer(6));
      row.addView(b2, ui.lpWeight(1)); row.addView(ui.hspacer(6));
      row.addView(b3, ui.lpWeight(1));
      cd.addView(row, ui.lpFull());
      cd.addView(ui.spacer(8));
      LinearLayout row2 = ui.row();
      LinearLayout b4 = ui.button("الميزانية", false, new Runnable() { public void run() { a.open("budget", null); } });
      LinearLayout b5 = ui.button("المناسبات", false, new Runnable() { public void run() { a.open("occasions", null); } });
      row2.addView(b4, ui.lpWeight(1)); row2.addView(ui.hspacer(6));
      row2.addView(b5, ui.lpWeight(1));
      cd.addView(row2, ui.lpFull());
      cd.addView(ui.spacer(8));
      cd.addView(ui.button("تقرير الشهر", false, new Runnable() { public void run() { a.open("report", null); } }), ui.lpFull());
      addWide(col, ui, cd);
    }

    // ---- House & backup ----
    {
      LinearLayout cd = ui.card();
      cd.addView(ui.tv("البيت والبيانات", 14, Theme.text(), 700));
      cd.addView(ui.spacer(3));
      cd.addView(ui.tv("مصروف البيت المشترك، تقسيم الفاتورة، الإدخال بالصوت، والنسخة الاحتياطية والقفل.", 11, Theme.muted(), 500));
      cd.addView(ui.spacer(10));
      LinearLayout row = ui.row();
      LinearLayout b1 = ui.button("بيتنا", false, new Runnable() { public void run() { a.open("house", null); } });
      LinearLayout b2 = ui.button("تقسيم فاتورة", false, new Runnable() { public void run() { a.open("split", null); } });
      row.addView(b1, ui.lpWeight(1)); row.addView(ui.hspacer(6));
      row.addView(b2, ui.lpWeight(1));
      cd.addView(row, ui.lpFull());
      cd.addView(ui.spacer(8));
      LinearLayout row2 = ui.row();
      LinearLayout b3 = ui.button("بصوتك", false, new Runnable() { public void run() { a.open("voice", null); } });
      LinearLayout b4 = ui.button("بياناتك", false, new Runnable() { public void run() { a.open("data", null); } });
      row2.addView(b3, ui.lpWeight(1)); row2.addView(ui.hspacer(6));
      row2.addView(b4, ui.lpWeight(1));
      cd.addView(row2, ui.lpFull());
      addWide(col, ui, cd);
    }

    // ---- Ramadan / Eid mode ----
    {
      LinearLayout cd = ui.card();
      cd.addView(ui.tv("وضع رمضان والأعياد", 14, Theme.text(), 700));
      cd.addView(ui.spacer(3));
      cd.addView(ui.tv("الشهر ده مصاريفه غريبة بطبيعتها، فمش بنقارنه بشهر عادي عشان ميزعلكش بأرقام مضللة.",
        11, Theme.muted(), 500));
      cd.addView(ui.spacer(12));
      // The button label depends on the current flag, and a tap flips the flag, saves it and
      // refreshes so the label swaps.
      cd.addView(ui.button(d.settings.ramadan ? "اقفله" : "شغّله", false, new Runnable() { public void run() {
        d.settings.ramadan = !d.settings.ramadan; store.save(); a.refresh();
      }}), ui.lpFull());
      addWide(col, ui, cd);
    }

    // ---- Updates ----
    {
      LinearLayout cd = ui.card();
      LinearLayout ti = ui.row();
      ti.addView(ui.iconBox("download", 38, Theme.greenSoft(), Theme.green()));
      ti.addView(ui.hspacer(10));
      LinearLayout txt = ui.col();
      txt.addView(ui.tv("التحديثات", 14, Theme.text(), 700));
      txt.addView(ui.spacer(3));
      txt.addView(ui.tv("التطبيق مش بيتصل بالنت. التحديث بينزل على صفحة التطبيقات وتنزّله من المتصفح.", 11, Theme.muted(), 500));
      ti.addView(txt, ui.lpWeight(1));
      cd.addView(ti);
      cd.addView(ui.spacer(12));
      cd.addView(ui.button("افتح صفحة التطبيقات", false, new Runnable() { public void run() {
        a.openUrl(MainActivity.URL_UPDATES);
      }}), ui.lpFull());
      addWide(col, ui, cd);
    }

    // ---- Demo ----
    {
      LinearLayout cd = ui.card();
      // The title and button text both follow the demo flag, so one button either loads or clears
      // the demo data.
      cd.addView(ui.tv(d.settings.demo ? "بيانات تجريبية شغّالة" : "بيانات تجريبية", 14, Theme.text(), 700));
      cd.addView(ui.spacer(3));
      cd.addView(ui.tv("بيانات جاهزة عشان تشوف التطبيق شكله عامل إزاي. بتتمسح في أي وقت.", 11, Theme.muted(), 500));
      cd.addView(ui.spacer(12));
      cd.addView(ui.button(d.settings.demo ? "امسح البيانات التجريبية" : "حمّل بيانات تجريبية", false, new Runnable() { public void run() {
        // When demo data is active, clearAll() wipes everything. Otherwise, once the user agrees,
        // the whole data object is replaced by Store.seedDemo() and saved, so loading demo data
        // overwrites whatever was stored before.
        if (store.data.settings.demo) { store.clearAll(); }
        else ui.confirm("متأكد؟", "البيانات التجريبية هتاخد مكان كل بياناتك، ولما تمسحها كل حاجة هتتمسح.", "حمّل", new Runnable() { public void run() {
          store.data = Store.seedDemo(); store.save(); a.refresh();
        }});
        a.refresh();
      }}), ui.lpFull());
      addWide(col, ui, cd);
    }

    // ---- Reset ----
    {
      LinearLayout cd = ui.card();
      cd.addView(ui.tv("امسح كل حاجة", 14, Theme.text(), 700));
      cd.addView(ui.spacer(3));
      cd.addView(ui.tv("هيمسح كل المصاريف والمحافظ والالتزامات من التليفون. مفيش رجوع.", 11, Theme.muted(), 500));
      cd.addView(ui.spacer(12));
      cd.addView(ui.button("امسح كل البيانات", false, new Runnable() { public void run() {
        // clearAll() runs only from the confirm callback, so nothing is erased unless the user
        // accepts the dialog. The demo clear above has no such step.
        ui.confirm("متأكد؟", "كل حاجة هتتمسح من التليفون ومفيش رجوع.", "امسح", new Runnable() { public void run() {
          store.clearAll(); a.refresh();
        }});
      }}), ui.lpFull());
      addWide(col, ui, cd);
    }

    // ---- Version ----
    {
      LinearLayout cd = ui.card();
      // The version is looked up again on every build and passed through Fmt.ar before it is
      // displayed.
      cd.addView(ui.tv("مصروفي · نسخة " + Fmt.ar(version(a)), 13, Theme.text(), 700));
      cd.addView(ui.spacer(6));
      cd.addView(ui.tv("مفيش حساب. مفيش نت. مفيش إعلانات. مفيش تتبع.\nكل حاجة على تليفونك وبس، وتشتغل من غير نت خالص.",
        11.5f, Theme.muted(), 400));
      addWide(col, ui, cd);
    }

    return scr;
  }

  /**
   * Adds a card at full width and wrapped height, with 16dp side margins and a 10dp bottom margin
   * that spaces one card from the next.
   */
  static void addWide(LinearLayout col, Ui ui, View v) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
    col.addView(v, lp);
  }
}
