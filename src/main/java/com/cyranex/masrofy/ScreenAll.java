/*
 * Builds the current month's screen: a summary card with amount spent, income and net, plus a
 * button to the full report, followed by the month's transactions under day headings. Totals and
 * the list come from Calc, and each row is built by ScreenHome.txnRow.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class ScreenAll {
    public static View build(final MainActivity act) {
        final Ui u = act.ui;
        final Data d = act.store.data;
        final long now = act.now;

        ScrollView sc = u.screenScroll();
        LinearLayout col = u.col();
        col.setPadding(0, u.dp(6), 0, u.dp(26));
        sc.addView(col, u.lpFull());

        col.addView(act.header("مصاريف الشهر", new String[]{
            "كل حركات الشهر الحالي: مصاريف ودخل وتحويلات، مرتبة من الأحدث للأقدم.",
            "دوس على أي حركة تشوف تفاصيلها أو تمسحها."}));
        col.addView(u.spacer(6));

        // summary strip
        long spent = Calc.spentThisMonth(d, now);
        // Income is counted from the start of the month up to now.
        long inc = Calc.incomeBetween(d, Calc.startOfMonth(now), now);
        LinearLayout sum = u.card();
        LinearLayout st = u.row();
        st.addView(stat(u, "صرفت", Fmt.egp(spent), Theme.AMBER));
        st.addView(stat(u, "دخل", Fmt.egp(inc), Theme.green()));
        // The net is income minus spending and is negative when spending is larger.
        st.addView(stat(u, "الصافي", Fmt.egp(inc - spent), Theme.text()));
        sum.addView(st);
        sum.addView(u.spacer(10));
        sum.addView(u.button("تقرير الشهر كامل", false, new Runnable() { public void run() { act.open("report", null); }}), u.lpFull());
        addWide(col, u, sum);

        // list
        List<Data.Txn> list = Calc.monthTxns(d, now);
        if (list.isEmpty()) {
            LinearLayout empty = u.card();
            empty.setGravity(Gravity.CENTER);
            empty.addView(u.tv("لسه مفيش حركات الشهر ده", 13, Theme.muted(), 500));
            addWide(col, u, empty);
        }
        // A heading is added whenever a transaction's day word differs from the previous one, so
        // consecutive transactions on the same day share one heading. Grouping therefore depends
        // on the list's order.
        String lastDay = "";
        for (Data.Txn t : list) {
            String day = Fmt.dayWord(t.date);
            if (!day.equals(lastDay)) {
                TextView h = u.tv(day, 12, Theme.muted(), 600);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(u.dp(18), u.dp(8), u.dp(18), u.dp(6));
                h.setLayoutParams(lp);
                col.addView(h);
                lastDay = day;
            }
            addWide(col, u, ScreenHome.txnRow(act, t));
        }
        return sc;
    }

    /**
     * The zero width with weight 1 makes the three stats split the row equally.
     */
    static View stat(Ui u, String k, String v, int c) {
        LinearLayout col = u.col();
        col.setGravity(Gravity.CENTER);
        col.addView(u.tv(k, 10.5f, Theme.muted(), 500));
        col.addView(u.spacer(4));
        col.addView(u.tv(v, 13, c, 700));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        col.setLayoutParams(lp);
        return col;
    }

    /**
     * Adds v at full width with 16dp side margins and 8dp below, the spacing shared by the cards
     * and rows.
     */
    static void addWide(LinearLayout col, Ui u, View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(16), 0, u.dp(16), u.dp(8));
        col.addView(v, lp);
    }
}
