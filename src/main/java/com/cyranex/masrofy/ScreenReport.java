/*
 * Builds the monthly report screen as one vertical column inside a scroll view. The cards are: a
 * summary of this month's spending, income and net; a comparison with last month; one card per
 * category spent on, largest first; the single heaviest spending day; and a WhatsApp share button.
 * Every figure comes from Calc over the store's data, with the month window running from the start
 * of the month up to the activity's now. text builds a plain-text version of the same summary, and
 * wide, label and stat are the layout helpers the cards go through.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScreenReport {
  public static View build(final MainActivity a) {
    final Ui ui = a.ui;
    final Data d = a.store.data;
    // now is read once, so every range below ends at the same instant and the totals agree with
    // one another.
    final long now = a.now;
    long monthStart = Calc.startOfMonth(now);
    long prevStart = Calc.lastMonthStart(now);
    long prevEnd = Calc.lastMonthEnd(now);

    ScrollView sv = ui.screenScroll();
    LinearLayout w = ui.col();
    w.setPadding(0, ui.dp(6), 0, ui.dp(26));
    sv.addView(w, ui.lpFull());

    w.addView(a.header("تقرير الشهر", new String[] {
        "ملخص الشهر: صرفت كام، جالك كام، وفاضل إيه.",
        "وتحتهم كل فئة صرفت عليها قد إيه، ومقارنة بالشهر اللي فات.",
        "لو وضع رمضان شغال، بنوقف المقارنة عشان الشهر ده مش زي الشهور.",
        "تقدر تبعت التقرير على واتساب كلام."
    }));
    w.addView(ui.spacer(6));

    /* الملخص:صرفت كام، دخل كام، صافي. */
    long spent = Calc.spentThisMonth(d, now);
    long income = Calc.incomeBetween(d, monthStart, now);
    long prevSpent = Calc.spentBetween(d, prevStart, prevEnd);
    LinearLayout sum = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
    sum.addView(ui.tv("الشهر ده", 12, Theme.muted(), 600));
    sum.addView(ui.spacer(6));
    sum.addView(ui.tv(Fmt.egp(spent), 30, Theme.text(), 800));
    sum.addView(ui.spacer(10));
    LinearLayout stats = ui.row();
    stats.addView(stat(ui, "دخل", Fmt.money(income), Theme.green()));
    // Net can go negative: income 5000 and spent 6200 give -1200, which is shown in amber instead
    // of green.
    long net = income - spent;
    stats.addView(stat(ui, "الصافي", Fmt.money(net),
        net >= 0 ? Theme.green() : Theme.AMBER));
    stats.addView(stat(ui, "حركات", Fmt.ar(Calc.monthTxns(d, now).size()),
        Theme.text()));
    sum.addView(stats, ui.lpFull());
    wide(w, ui, sum);

    /* مقارنة بالشهر السابق. وضع رمضان بيوقف المقارنة. */
    LinearLayout cm = ui.card();
    cm.addView(ui.tv("مقارنة بالشهر اللي فات", 13, Theme.text(), 700));
    cm.addView(ui.spacer(6));
    // The Ramadan check comes before the last-month check, so Ramadan mode hides the comparison
    // even when last month has spending.
    if (d.settings.ramadan) {
      cm.addView(ui.tv("وضع رمضان شغال، فمفيش مقارنة بشهر عادي. "
          + "الشهر ده مصاريفه غريبة بطبيعتها.", 12, Theme.muted(), 400));
    } else if (prevSpent <= 0) {
      cm.addView(ui.tv("الشهر اللي فات مكنش فيه حركات مسجلة، "
          + "فمفيش مقارنة لسه.", 12, Theme.muted(), 400));
    } else {
      long diff = spent - prevSpent;
      boolean up = diff > 0;
      // An equal total picks the "exactly the same" wording, and the guard below adds no amount to
      // it.
      String line = up ? "صرفت أكتر بـ " : diff == 0
          ? "صرفت زي الشهر اللي فات بالظبط"
          : "صرفت أقل بـ ";
      if (diff != 0) line += Fmt.egp(Math.abs(diff));
      // Only a rise is amber; an equal or lower month is green.
      cm.addView(ui.tv(line, 15, up ? Theme.AMBER : Theme.green(), 700));
      cm.addView(ui.spacer(4));
      cm.addView(ui.tv("الشهر اللي فات صرفت " + Fmt.egp(prevSpent),
          11, Theme.muted(), 500));
    }
    wide(w, ui, cm);

    /* صرفت على إيه: الفئات اللي صرفت عليها هذا الشهر، الأعلى أولا. */
    java.util.List<Data.Category> used = new java.util.ArrayList<Data.Category>();
    for (Data.Category c : d.cats) {
      if (Calc.spentInCategory(d, c.id, monthStart, now) > 0) used.add(c);
    }
    // Sorts by this month's total, largest first, recomputing both totals on each comparison;
    // Collections.sort is stable, so tied categories keep their order from d.cats.
    java.util.Collections.sort(used, new java.util.Comparator<Data.Category>() {
      public int compare(Data.Category a, Data.Category b) {
        long sa = Calc.spentInCategory(d, a.id, monthStart, now);
        long sb = Calc.spentInCategory(d, b.id, monthStart, now);
        return sa < sb ? 1 : sa > sb ? -1 : 0;
      }
    });
    w.addView(label(ui, "صرفت على إيه"));
    if (used.isEmpty()) {
      LinearLayout em = ui.card();
      em.setGravity(Gravity.CENTER);
      em.addView(ui.tv("مفيش مصاريف الشهر ده لسه", 13, Theme.muted(), 500));
      em.addView(ui.spacer(4));
      em.addView(ui.link("سجّل أول مصروف", new Runnable() {
        public void run() { a.open("add", null); }
      }));
      wide(w, ui, em);
    }
    for (int i = 0; i < used.size(); i++) {
      final Data.Category c = used.get(i);
      long amt = Calc.spentInCategory(d, c.id, monthStart, now);
      // pct is in tenths of a percent of the month's spending, and the spent > 0 check avoids
      // division by zero. For example, 750 of 3000 gives 250, shown as 25٪, and the bar gets 250
      // of 1000; 1000 of 3000 gives 333, shown as 33٪.
      int pct = spent > 0 ? (int) ((amt * 1000) / spent) : 0;
      LinearLayout cr = ui.card();
      LinearLayout top = ui.row();
      top.addView(ui.iconBox(c.icon, 34, Theme.card2(), c.color));
      top.addView(ui.hspacer(10));
      LinearLayout info = ui.col();
      info.addView(ui.tv(c.name, 13.5f, Theme.text(), 700), ui.lpWrap());
      info.addView(ui.spacer(3));
      info.addView(ui.tv(Fmt.ar(pct / 10) + "٪ من الشهر", 10.5f, Theme.muted(), 500),
          ui.lpWrap());
      top.addView(info, ui.lpWeight(1f));
      top.addView(ui.tv(Fmt.egp(amt), 13, Theme.text(), 700), ui.lpWrap());
      cr.addView(top);
      cr.addView(ui.spacer(8));
      // The bar value is capped at 1000, a full bar.
      cr.addView(ui.bar(Math.min(1000, pct), c.color, 5f));
      wide(w, ui, cr);
    }

    /* أكتر يوم صرفت فيه. */
    long bestDay = 0, bestAmt = 0;
    java.util.List<Data.Txn> mt = Calc.monthTxns(d, now);
    for (Data.Txn t : mt) {
      if (t.type != Data.T_EXPENSE) continue;
      long ds = Calc.startOfDay(t.date);
      long dayTotal = 0;
      for (Data.Txn u : mt) {
        if (u.type == Data.T_EXPENSE && Calc.startOfDay(u.date) == ds)
          dayTotal += u.amount;
      }
      // The strict comparison keeps the first day in mt's order when two days tie for the top
      // total.
      if (dayTotal > bestAmt) { bestAmt = dayTotal; bestDay = ds; }
    }
    // The card only appears when some day's expense total is above zero.
    if (bestAmt > 0) {
      LinearLayout bd = ui.card();
      bd.addView(ui.tv("أكتر يوم صرفت فيه", 13, Theme.text(), 700));
      bd.addView(ui.spacer(4));
      bd.addView(ui.tv(Fmt.egp(bestAmt) + " في يوم " + Fmt.dayMonth(bestDay),
          16, Theme.AMBER, 700));
      wide(w, ui, bd);
    }

    /* ابعت التقرير على واتساب. */
    LinearLayout wa = ui.card();
    wa.addView(ui.tv("ابعت التقرير", 13, Theme.text(), 700));
    wa.addView(ui.spacer(3));
    wa.addView(ui.tv("كلام جاهز تبعته على واتساب.", 11, Theme.muted(), 500));
    wa.addView(ui.spacer(10));
    wa.addView(ui.button("ابعت على واتساب", false, new Runnable() {
      // The message is built when the button is tapped, from the same data object and the same now
      // that were captured when the screen was built.
      public void run() { Share.whatsapp(a, text(d, now)); }
    }), ui.lpFull());
    wide(w, ui, wa);

    return sv;
  }

  /* كلام جاهز للواتساب. */
  public static String text(Data d, long now) {
    long monthStart = Calc.startOfMonth(now);
    long spent = Calc.spentThisMonth(d, now);
    long income = Calc.incomeBetween(d, monthStart, now);
    StringBuilder s = new StringBuilder();
    s.append("تقرير شهر ").append(Fmt.MONTHS[Fmt.cal(now).get(
        java.util.Calendar.MONTH)]).append(" من مصروفي\n");
    s.append("صرفت: ").append(Fmt.egp(spent)).append("\n");
    if (income > 0) s.append("دخل: ").append(Fmt.egp(income)).append("\n");
    Data.Category top = Calc.topCategoryBetween(d, monthStart, now);
    if (top != null) {
      long amt = Calc.spentInCategory(d, top.id, monthStart, now);
      s.append("أكتر حاجة: ").append(top.name).append(" بـ ")
          .append(Fmt.egp(amt)).append("\n");
    }
    // As on screen, Ramadan mode leaves out the comparison, and it also needs some spending last
    // month.
    if (!d.settings.ramadan) {
      long prev = Calc.spentBetween(d, Calc.lastMonthStart(now),
          Calc.lastMonthEnd(now));
      if (prev > 0) {
        long diff = spent - prev;
        s.append(diff > 0 ? "أكتر من الشهر اللي فات بـ " : diff == 0
            ? "زي الشهر اللي فات بالظبط"
            : "أقل من الشهر اللي فات بـ ");
        if (diff != 0) s.append(Fmt.egp(Math.abs(diff)));
        s.append("\n");
      }
    }
    int days = Calc.runwayDays(d, now);
    // The runway line comes last and has no trailing newline.
    if (days > 0) {
      s.append("بالسرعة دي فلوسك تكفي ")
          .append(Fmt.ar(days)).append(" يوم");
    }
    return s.toString();
  }

  /**
   * Section heading placed above the cards, with its own horizontal padding instead of card
   * margins.
   */
  static TextView label(Ui ui, String t) {
    TextView tv = ui.tv(t, 12, Theme.muted(), 600);
    tv.setPadding(ui.dp(18), ui.dp(6), ui.dp(18), ui.dp(8));
    return tv;
  }

  /**
   * Makes a card full width with 16dp side margins and a 10dp gap below it; every card on the
   * screen is added this way.
   */
  static void wide(LinearLayout w, Ui ui, View v) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
    w.addView(v, lp);
  }

  static View stat(Ui ui, String label, String value, int color) {
    LinearLayout c = ui.col();
    c.setGravity(Gravity.CENTER);
    c.addView(ui.tv(label, 10.5f, Theme.muted(), 500));
    c.addView(ui.spacer(4));
    c.addView(ui.tv(value, 13, color, 700));
    // A zero width with weight 1 lets the three stats in the summary row split the width equally.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        0, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.weight = 1f;
    c.setLayoutParams(lp);
    return c;
  }
}
