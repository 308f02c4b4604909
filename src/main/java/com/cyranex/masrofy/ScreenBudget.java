/*
 * Builds the scrollable budget screen. It starts with a summary card of total budget, amount spent
 * and amount left across all categories, then adds one card per category comparing this month's
 * spending with that category's monthly budget. Tapping a category card opens a form. The form's
 * result overwrites that category's budget, saves the store and refreshes the activity so the
 * screen is rebuilt with the new figures. stat and addWide are layout helpers used by both kinds
 * of card.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ScreenBudget {
    public static View build(final MainActivity a) {
        final Ui ui = a.ui; final Data d = a.store.data; final long now = a.now;
        ScrollView sv = ui.screenScroll(); LinearLayout col = ui.col();
        col.setPadding(0, ui.dp(6), 0, ui.dp(26)); sv.addView(col, ui.lpFull());
        col.addView(a.header("الميزانية", new String[]{"لكل فئة ميزانية شهرية: أكل، مواصلات، البيت، قهوة، وأي حاجة تانية.", "الشريط بيوريك صرفت كام من الميزانية، والرقم بيتصفّر أول كل شهر.", "الدايرة في الرئيسية بتتحسب من إجمالي الميزانيات: نسبة اللي لسه فاضل من الشهر."}));
        col.addView(ui.spacer(6));

        long totalBudget = Calc.budgetTotal(d); long spentBudget = Calc.spentOnBudgets(d, now);
        LinearLayout sum = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        LinearLayout st = ui.row();
        st.addView(stat(ui, "الميزانية", Fmt.egp(totalBudget), Theme.text()));
        st.addView(stat(ui, "صرفت", Fmt.egp(spentBudget), Theme.AMBER));
        // The amount left is clamped at zero, so overspending shows 0 rather than a negative
        // figure.
        st.addView(stat(ui, "فاضل", Fmt.egp(Math.max(0, totalBudget - spentBudget)), Theme.green()));
        sum.addView(st); sum.addView(ui.spacer(10));
        // The bar takes tenths of a percent, capped at 1000. A total of zero or less gives 0 and
        // avoids dividing by zero. For example, 750 spent of a 1000 budget gives 750, a
        // three-quarter bar.
        sum.addView(ui.bar((int)(totalBudget <= 0 ? 0 : Math.min(1000, spentBudget * 1000 / totalBudget)), Theme.green(), 6));
        addWide(col, ui, sum);

        for (int i = 0; i < d.cats.size(); i++) { final Data.Category c = d.cats.get(i);
            long spent = Calc.spentInCategory(d, c.id, Calc.startOfMonth(now), now);
            LinearLayout row = ui.card(); LinearLayout top = ui.row();
            top.addView(ui.iconBox(c.icon, 36, Theme.card2(), c.color)); top.addView(ui.hspacer(10));
            LinearLayout holder = ui.col();
            holder.addView(ui.tv(c.name, 14, Theme.text(), 700)); holder.addView(ui.spacer(3));
            if (c.budget > 0) {
                // Per mille of the budget, not capped. For example, 1200 spent of 1000 gives 1200,
                // shown as 120% in red. Values from 800 to 999 are amber and lower values are
                // green. The budget > 0 guard keeps this from dividing by zero.
                int raw = (int) (spent * 1000 / c.budget);
                holder.addView(ui.tv("صرفت " + Fmt.money(spent) + " من " + Fmt.money(c.budget), 11, Theme.muted(), 500));
                top.addView(holder, ui.lpWeight(1));
                // The integer division truncates, so 857 is shown as 85%.
                top.addView(ui.tv(Fmt.ar(raw / 10) + "٪", 13, raw >= 1000 ? Theme.RED : raw >= 800 ? Theme.AMBER : Theme.green(), 700));
            } else {
                holder.addView(ui.tv("من غير ميزانية · صرفت " + Fmt.money(spent), 11, Theme.muted(), 500));
                top.addView(holder, ui.lpWeight(1));
                top.addView(ui.tv("حدد", 12.5f, Theme.green(), 600));
            }
            row.addView(top);
            if (c.budget > 0) {
                // This is the same value as before, recomputed because the earlier raw is scoped
                // to the first branch.
                row.addView(ui.spacer(9)); int raw = (int) (spent * 1000 / c.budget);
                row.addView(ui.bar(raw, raw >= 1000 ? Theme.RED : raw >= 800 ? Theme.AMBER : Theme.green(), 5));
            }
            // The category object is captured, so editing changes it in place.
            ui.click(row, new Runnable() { public void run() { editBudget(a, c); } });
            addWide(col, ui, row);
        }
        return sv;
    }

    /** تعديل ميزانية فئة */
    static void editBudget(final MainActivity a, final Data.Category c) {
        final Ui ui = a.ui; final Store s = a.store;
        List<Ui.Field> fs = new ArrayList<Ui.Field>();
        fs.add(new Ui.Field("budget", "ميزانية " + c.name + " في الشهر", "٠", 1,
                c.budget > 0 ? Fmt.money(c.budget).replace('\u066b', '.') : ""));
        ui.form("ميزانية " + c.name, fs, new Ui.FormCb() {
            public void done(LinkedHashMap<String,String> v) {
                c.budget = Fmt.parseMoney(v.get("budget"));
                // The store is saved before the refresh, so the rebuilt screen reflects what was
                // persisted.
                s.save(); a.refresh();
            }
        });
    }

    static View stat(Ui ui, String label, String value, int color) {
        LinearLayout col = ui.col(); col.setGravity(Gravity.CENTER);
        col.addView(ui.tv(label, 10.5f, Theme.muted(), 500)); col.addView(ui.spacer(4));
        col.addView(ui.tv(value, 13, color, 700));
        // Zero width with weight 1 splits the row evenly among the three stats.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1; col.setLayoutParams(lp); return col;
    }

    static void addWide(LinearLayout parent, Ui ui, View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each card gets 16dp side margins and 10dp below it as spacing from the next card.
        lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
        parent.addView(v, lp);
    }
}
