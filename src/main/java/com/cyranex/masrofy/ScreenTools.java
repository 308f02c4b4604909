/*
 * Builds three screens as static view factories that take the MainActivity: recurring-payment
 * tracking, a purchase-cost calculator and savings goals. Each one reads the shared a.ui, a.store
 * and a.store.data, and fills a padded column inside a ScrollView. Button callbacks change
 * store.data, then call store.save() and a.refresh() in that order, so the change is stored before
 * the screen is redrawn from it. The small helpers at the end keep labels, inputs and cards on the
 * same side margins.
 */
package com.cyranex.masrofy;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Driven-by-money tools: Subscriptions, Buy?, Goals. */
public class ScreenTools {
    /**
     * Text of the last purchase calculation, kept between builds of the buy screen; null means no
     * result card is drawn. It is static, so it outlives any one screen build and is cleared only
     * by the dismiss button.
     */
    public static String lastBuyResult = null;

    // --- SUBSCRIPTIONS ---
    public static View subs(final MainActivity a) {
        // First lists detected repeating payments that are not yet known, then every active
        // tracked one, flagging those Calc.isForgotten reports.
        Ui u = a.ui; final Store store = a.store; final Data d = store.data;
        final long now = a.now;
        ScrollView sv = u.screenScroll();
        LinearLayout p = u.col();
        p.setPadding(0, u.dp(6), 0, u.dp(26));
        sv.addView(p, u.lpFull());

        p.addView(a.header("الاشتراكات",
            new String[]{"مصروفي بيبص على مصاريفك ويلاقي اللي بتدفعه كل شهر بنفس الاسم ونفس المبلغ.",
                "لو اشتراك بقاله أكتر من شهرين من غير ما يتخصم، بيعلمك عليه عشان تقرر: لسه بستخدمه ولا تقفله.",
                "مفيش حاجة بتتقفل لوحدها. القرار ليك."}));
        p.addView(u.spacer(6));

        // suggestions
        List<Data.Recurring> found = Calc.detectRecurring(d);
        // A detected payment is suggested only when no stored recurring has the same title. Active
        // or inactive entries both count, and amounts are not compared. For example, a dismissed
        // entry with a given title hides a newly detected payment of that title at any amount.
        List<Data.Recurring> newOnes = new ArrayList<Data.Recurring>();
        for (Data.Recurring r : found) {
            boolean exists = false;
            for (Data.Recurring e : d.recurrings) if (e.title.equals(r.title)) exists = true;
            if (!exists) newOnes.add(r);
        }
        // With nothing new to suggest, the whole section, heading included, is left out.
        if (!newOnes.isEmpty()) {
            p.addView(label(u, "دفعات متكررة لقيتها"));
            for (int i = 0; i < newOnes.size(); i++) {
                final Data.Recurring r = newOnes.get(i);
                LinearLayout c = u.card();
                LinearLayout row = u.row();
                row.addView(u.iconBox("clock", 36, Theme.card2(), Theme.green()));
                row.addView(u.hspacer(10));
                LinearLayout col = u.col();
                col.addView(u.tv(r.title, 14f, Theme.text(), 700), u.lpWrap());
                col.addView(u.spacer(3));
                col.addView(u.tv("بتتكرر كل شهر تقريبًا · " + Fmt.egp(r.amount), 11f, Theme.muted(), 500),
                    u.lpWrap());
                row.addView(col, u.lpWeight(1));
                c.addView(row);
                c.addView(u.spacer(10));
                LinearLayout act = u.row();
                act.addView(u.button("مش اشتراك", false, new Runnable() { public void run() {
                    // recorded as an inactive recurring so its title is no longer suggested
                    Data.Recurring n = new Data.Recurring();
                    // A copy is stored instead of r itself. Its active flag is false, so the
                    // filter below skips it, while the title check above still matches it and
                    // keeps it from being suggested again.
                    n.id = r.id; n.title = r.title; n.catId = r.catId;
                    n.amount = r.amount; n.lastDate = r.lastDate; n.active = false;
                    d.recurrings.add(n);
                    store.save(); a.refresh();
                }}), u.lpWeight(1));
                act.addView(u.hspacer(8));
                act.addView(u.button("خليها متكررة", true, new Runnable() { public void run() {
                    // Stores the detected object as it is. It shows under the tracked list only if
                    // its active flag is set, since that list filters on active.
                    d.recurrings.add(r);
                    store.save(); a.refresh();
                }}), u.lpWeight(1));
                c.addView(act);
                addWide(p, u, c);
            }
        }

        // tracked subscriptions
        List<Data.Recurring> subsList = new ArrayList<Data.Recurring>();
        // Inactive entries, such as dismissed suggestions, never reach this list or its
        // empty-state card.
        for (Data.Recurring r : d.recurrings) if (r.active) subsList.add(r);
        p.addView(label(u, "اشتراكاتك المتكررة"));
        if (subsList.isEmpty()) {
            LinearLayout c = u.card(); c.setGravity(Gravity.CENTER);
            c.addView(u.tv("مفيش اشتراكات متأكد منها لسه", 13f, Theme.muted(), 500));
            addWide(p, u, c);
        }
        for (int i = 0; i < subsList.size(); i++) {
            final Data.Recurring r = subsList.get(i);
            // This one flag picks the card stroke, the icon tint, the subtitle wording and whether
            // the two action buttons are added.
            boolean forgotten = Calc.isForgotten(r, now);
            LinearLayout c = u.card(forgotten ? (Theme.dark ? 0x66E5A44C : 0x44E5A44C) : Theme.stroke());
            LinearLayout row = u.row();
            row.addView(u.iconBox("clock", 36, Theme.card2(), forgotten ? Theme.AMBER : Theme.green()));
            row.addView(u.hspacer(10));
            LinearLayout col = u.col();
            col.addView(u.tv(r.title, 14f, Theme.text(), 700), u.lpWrap());
            col.addView(u.spacer(3));
            String sub = forgotten
                ? "مش فاتحه من " + Fmt.ar(Calc.monthsSince(r.lastDate, now)) + " شهور · بيتخصم " + Fmt.egp(r.amount) + " كل شهر"
                : "آخر مرة اتخصم " + Fmt.dayMonth(r.lastDate) + " · " + Fmt.egp(r.amount) + " كل شهر";
            col.addView(u.tv(sub, 11f, forgotten ? Theme.AMBER : Theme.muted(), 500), u.lpWrap());
            row.addView(col, u.lpWeight(1));
            c.addView(row);
            if (forgotten) {
                c.addView(u.spacer(10));
                LinearLayout act = u.row();
                act.addView(u.button("لسه بستخدمه", false, new Runnable() { public void run() {
                    // Resetting lastDate to the current clock, not a.now, means the next build
                    // judges the entry against this fresh date and no longer flags it.
                    r.lastDate = System.currentTimeMillis(); store.save(); a.refresh();
                }}), u.lpWeight(1));
                act.addView(u.hspacer(8));
                act.addView(u.button("امسحه", true, new Runnable() { public void run() {
                    // Removes the entry from the stored list. After the refresh it is gone from
                    // the screen, and it can be suggested again if detection finds it.
                    d.recurrings.remove(r); store.save(); a.refresh();
                }}), u.lpWeight(1));
                c.addView(act);
            }
            addWide(p, u, c);
        }
        return sv;
    }

    // --- BUY? ---
    public static View buy(final MainActivity a) {
        Ui u = a.ui; final Store store = a.store; final long now = a.now;
        ScrollView sv = u.screenScroll();
        LinearLayout p = u.col();
        p.setPadding(0, u.dp(6), 0, u.dp(26));
        sv.addView(p, u.lpFull());

        p.addView(a.header("قبل ما تشري",
            new String[]{"اكتب الحاجة وسعرها قبل ما تدفع، وأنا أقولك السعر ده معناها كام يوم من فلوسك.",
                "يعني بدل «٣٥٠ جنيه»، هتشوف «٣٥٠ جنيه = ٤ أيام من فلوسك»، والفلوس هتخلص يوم كام بدل كام.",
                "مش بنقول لك لأ. بنوريك التمن الحقيقي بس."}));
        p.addView(u.spacer(6));

        p.addView(label(u, "الحاجة إيه؟"));
        final EditText name = field(u, "مثلًا: جزمة");
        p.addView(name, wideLp(u, 0));
        p.addView(u.spacer(10));
        p.addView(label(u, "سعرها كام؟"));
        final EditText price = field(u, "٠");
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        p.addView(price, wideLp(u, 0));
        p.addView(u.spacer(14));

        p.addView(u.button("احسب", true, new Runnable() { public void run() {
            // A non-positive parsed price stops here with a toast, before any calculation runs.
            long amount = Fmt.parseMoney(price.getText().toString());
            if (amount <= 0) { u.toast("اكتب السعر الأول"); return; }
            // This guard keeps a zero average from reaching the divisions below.
            long dailyAvg = Calc.dailyAverage(store.data, System.currentTimeMillis());
            if (dailyAvg <= 0) {
                u.toast("سجّل مصاريفك الأول عشان أعرف معدلك"); return;
            }
            // Integer division truncates. For example, a price of 350 at a daily average of 100
            // gives 3 days. A price of 50 gives 0, which the message raises to 1 through Math.max.
            long days = amount / dailyAvg;
            long lastDayBefore = Calc.runwayDate(store.data, System.currentTimeMillis());
            // after purchase, remaining cash reduces days
            int remain = (int) Math.max(0, (Calc.cash(store.data) - amount) / dailyAvg);
            // remain is an int, but multiplying by the long 86400000L (milliseconds per day) does
            // the math in long, so it cannot overflow int.
            long lastDayAfter = System.currentTimeMillis() + remain * 86400000L;
            String nm = name.getText().toString().trim();
            // An empty or blank name falls back to a generic phrase. The result is stored in the
            // static field and is not drawn directly, so it appears only after the refresh.
            lastBuyResult = "لو اشتريت " + (nm.length() > 0 ? nm : "الحاجة دي")
                + " بـ" + Fmt.egp(amount) + "،\n"
                + "دي معناها " + Fmt.ar(Math.max(1, days)) + " يوم من فلوسك.\n"
                + "فلوسك كانت هتخلص " + Fmt.dayMonth(lastDayBefore)
                + "، وبعدها هتخلص " + Fmt.dayMonth(lastDayAfter) + ".";
            a.refresh();
        }}), wideLp(u, 0));

        // The result card and its dismiss button appear only while a result is stored.
        if (lastBuyResult != null) {
            p.addView(u.spacer(14));
            LinearLayout c = u.card(Theme.dark ? 0x66E5A44C : 0x44E5A44C);
            c.addView(u.tv(lastBuyResult, 14f, Theme.text(), 600));
            p.addView(c, wideLp(u, 0));
            p.addView(u.button("خلاص مش هشتري", false, new Runnable() { public void run() {
                lastBuyResult = null; a.refresh();
            }}), wideLp(u, 12));
        }
        return sv;
    }

    // --- GOAL ---
    public static View goal(final MainActivity a) {
        Ui u = a.ui; final Store store = a.store; final Data d = store.data;
        final long now = a.now;
        ScrollView sv = u.screenScroll();
        LinearLayout p = u.col();
        p.setPadding(0, u.dp(6), 0, u.dp(26));
        sv.addView(p, u.lpFull());

        p.addView(a.header("الهدف",
            new String[]{"اكتب اللي عايزه بكلامك: «عايز موتوسيكل بـ٢٥ ألف» و«بعد كام شهر».",
                "وأنا أحوّلها لرقم واحد: تحوش كام كل شهر، وتوصله إمتى.",
                "مفيش تعقيد ولا نسب فايدة. رقم بسيط تقدر تمشي عليه."}));
        p.addView(u.spacer(6));

        // The empty-state card is shown only when no goal exists. The new-goal button is added
        // below it either way.
        if (d.goals.isEmpty()) {
            LinearLayout c = u.card(); c.setGravity(Gravity.CENTER);
            c.addView(u.tv("مفيش هدف لسه", 13.5f, Theme.muted(), 500));
            c.addView(u.spacer(4));
            c.addView(u.tv("حدد هدف واحد وبسيط، وأنا أحسبلك الشهري", 11f, Theme.muted(), 500));
            addWide(p, u, c);
        }

        for (int i = 0; i < d.goals.size(); i++) {
            final Data.Goal g = d.goals.get(i);
            // The monthly amount and the target date shown on the card both come from Calc, using
            // the goal's own fields.
            long month = Calc.goalMonthly(g);
            LinearLayout c = u.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
            c.addView(u.tv(g.name, 15f, Theme.text(), 700));
            c.addView(u.spacer(8));
            c.addView(u.tv("تحوش " + Fmt.egp(month) + " كل شهر", 13f, Theme.green(), 700));
            c.addView(u.spacer(4));
            c.addView(u.tv("وتوصل " + Fmt.monthYear(Calc.goalDate(g, now)) + " · الهدف " + Fmt.egp(g.target),
                11.5f, Theme.muted(), 500));
            c.addView(u.spacer(10));
            // Progress in thousandths of the target, capped at 1000. For example, saved 2500 of
            // 10000 gives 250. A target of zero or less gives 0, which also avoids dividing by
            // zero.
            int pct = g.target <= 0 ? 0 : (int) Math.min(1000, g.saved * 1000 / g.target);
            c.addView(u.bar(pct, Theme.green(), 6));
            c.addView(u.spacer(8));
            c.addView(u.tv("حوشت " + Fmt.egp(g.saved) + " من " + Fmt.egp(g.target), 11f, Theme.muted(), 500));
            c.addView(u.spacer(10));
            LinearLayout act = u.row();
            act.addView(u.button("زود اللي حوشته", false, new Runnable() { public void run() {
                List<Ui.Field> f = new ArrayList<Ui.Field>();
                f.add(new Ui.Field("amount", "زوّد كام؟", "٠", 1));
                u.form("تحوش للهدف", f, new Ui.FormCb() { public void done(LinkedHashMap<String, String> v) {
                    // The parsed amount is added to the running total, and the bar is redrawn from
                    // it after the refresh.
                    g.saved += Fmt.parseMoney(v.get("amount"));
                    store.save(); a.refresh();
                }});
            }}), u.lpWeight(1));
            act.addView(u.hspacer(8));
            act.addView(u.button("امسح الهدف", false, new Runnable() { public void run() {
                // Deletes the goal with no confirmation step.
                d.goals.remove(g); store.save(); a.refresh();
            }}), u.lpWeight(1));
            c.addView(act);
            addWide(p, u, c);
        }

        p.addView(u.button("+ هدف جديد", true, new Runnable() { public void run() {
            List<Ui.Field> f = new ArrayList<Ui.Field>();
            f.add(new Ui.Field("name", "عايز إيه؟", "مثلًا: موتوسيكل", 0));
            f.add(new Ui.Field("target", "بكام؟", "٠", 1));
            f.add(new Ui.Field("months", "بعد كام شهر؟", "٦", 2));
            u.form("هدف جديد", f, new Ui.FormCb() { public void done(LinkedHashMap<String, String> v) {
                Data.Goal g = new Data.Goal();
                g.id = Store.newId("g");
                // An empty name is stored as a default label.
                g.name = v.get("name").length() == 0 ? "هدف" : v.get("name");
                g.target = Fmt.parseMoney(v.get("target"));
                // Months must be at least 1: "0" becomes 1. Text that does not parse, such as
                // "abc", falls back to 6.
                try { g.months = Math.max(1, Integer.parseInt(v.get("months"))); } catch (Exception e) { g.months = 6; }
                store.data.goals.add(g);
                store.save(); a.refresh();
            }});
        }}), wideLp(u, 12));
        return sv;
    }

    /**
     * A full-width heading with 18 dp side margins, slightly wider than the 16 dp used for cards.
     */
    static TextView label(Ui u, String s) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(18), u.dp(4), u.dp(18), u.dp(7));
        TextView t = u.tv(s, 11.5f, Theme.muted(), 600); t.setLayoutParams(lp); return t;
    }
    /**
     * A text input styled to match the theme, aligned right and laid out right-to-left to suit the
     * Arabic hints.
     */
    static EditText field(Ui u, String hint) {
        EditText e = new EditText(u.a);
        e.setTextSize(15);
        e.setTextColor(Theme.text());
        e.setHint(hint);
        e.setHintTextColor(Theme.muted());
        e.setTypeface(Theme.font(u.a, 500));
        e.setBackground(u.box(Theme.card(), 12, Theme.stroke(), 1));
        e.setPadding(u.dp(12), u.dp(11), u.dp(12), u.dp(11));
        e.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        e.setLayoutDirection(android.util.LayoutDirection.RTL);
        return e;
    }
    /**
     * Adds a card at full width with 16 dp side margins and a 10 dp gap below it.
     */
    static void addWide(LinearLayout p, Ui u, View c) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(16), 0, u.dp(16), u.dp(10));
        p.addView(c, lp);
    }
    /**
     * Full-width layout params where t is the top margin in dp. Zero keeps a view flush with the
     * one above it.
     */
    static LinearLayout.LayoutParams wideLp(Ui u, float t) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(16), u.dp(t), u.dp(16), 0);
        return lp;
    }
}
