/*
 * Builds the saving-group and occasion screens: list screens, detail screens and the forms that
 * create new records. Every screen method builds a fresh scroll view from the Data held by the
 * activity's Store. Click handlers change that Data in place, call st.save() and then either
 * a.refresh() or a.back(), so each screen is rebuilt from the saved state. Detail screens find
 * their record by id and fall back to the list screen when it is gone. Occasion totals are
 * computed by Calc over the transactions, and paying a group installment appends a new
 * transaction.
 */
package com.cyranex.masrofy;

import android.app.Dialog;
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

/** Jamaeyat (rotating saving groups) + Occasions. */
public class ScreenGroups {

    /* ==================== الجمعيات ==================== */
    public static View jamaeyat(MainActivity a) {
        final Ui ui = a.ui; final Store st = a.store; final Data d = st.data;
        ScrollView sc = ui.screenScroll();
        LinearLayout c = ui.col(); c.setPadding(0, ui.dp(6), 0, ui.dp(26)); sc.addView(c, ui.lpFull());
        c.addView(a.header("الجمعية", new String[]{
                "الجمعية: كل واحد بيدفع مبلغ كل شهر، وكل شهر واحد بياخد الكل.",
                "هنا بتعرف دورك الشهر ده، دفعت كام من كام، وهتستلم كام.",
                "وكمان مين دفع الشهر ده ومين لسه، عشان مفيش حد يزعل."
        }));
        c.addView(ui.spacer(6));
        // Placeholder card for an empty list; the loop below then runs zero times, so only this
        // card and the add button show.
        if (d.jamaeyat.isEmpty()) {
            LinearLayout e = ui.card(); e.setGravity(Gravity.CENTER);
            e.addView(ui.tv("مفيش جمعية مسجلة", 13.5f, Theme.muted(), 500));
            addWide(c, ui, e);
        }
        for (int i = 0; i < d.jamaeyat.size(); i++) {
            final Data.Jamaeya j = d.jamaeyat.get(i);
            LinearLayout box = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
            LinearLayout top = ui.row();
            top.addView(ui.tv(j.name + " · " + Fmt.ar(j.members.size()) + " أفراد", 15f, Theme.text(), 700));
            top.addView(ui.flexSpacer());
            top.addView(ui.pill("شغّالة", Theme.green(), Theme.greenSoft(), 0));
            box.addView(top); box.addView(ui.spacer(10));

            LinearLayout nums = ui.row();
            // Turns count from 1 starting at startMonth, so myTurn 1 is the start month itself and
            // myTurn 3 is two months after it.
            nums.addView(col(ui, "دورك", Fmt.monthYear(Calc.addMonths(j.startMonth, j.myTurn - 1))));
            nums.addView(col(ui, "دفعت", Fmt.ar(j.myPaid) + " من " + Fmt.ar(j.members.size())));
            nums.addView(col(ui, "كل شهر", Fmt.egp(j.monthly)));
            box.addView(nums); box.addView(ui.spacer(10));
            // Progress is on a 0..1000 scale for ui.bar; with 2 of 6 paid, 2*1000/6 gives 333 by
            // integer division. The zero check avoids dividing by zero for a group with no
            // members.
            int pct = j.members.size() == 0 ? 0 : j.myPaid * 1000 / j.members.size();
            box.addView(ui.bar(pct, Theme.green(), 6)); box.addView(ui.spacer(10));
            LinearLayout foot = ui.row();
            // Clamped at zero so a myPaid above the member count never shows a negative remainder.
            foot.addView(ui.tv("باقي " + Fmt.ar(Math.max(0, j.members.size() - j.myPaid)) + " دفعات",
                    11f, Theme.muted(), 500));
            foot.addView(ui.flexSpacer());
            // The payout is the monthly amount times the member count, so 500 with 6 members gives
            // 3000; every member is taken to pay the same amount.
            foot.addView(ui.tv("هتستلم " + Fmt.egp(j.monthly * j.members.size()), 11.5f, Theme.green(), 700));
            box.addView(foot);
            // Each card captures its own group and opens the detail screen by id, not by list
            // position.
            ui.click(box, new Runnable() { public void run() { a.open("jamaeyaDetail", j.id); } });
            addWide(c, ui, box);
        }
        View add = ui.button("+ جمعية جديدة", false, new Runnable() { public void run() {
            List<Ui.Field> fs = new ArrayList<Ui.Field>();
            fs.add(new Ui.Field("name", "اسم الجمعية", "مثلًا: جمعية الشغل", 0));
            fs.add(new Ui.Field("members", "عدد الأفراد", "٦", 2));
            fs.add(new Ui.Field("monthly", "كل واحد بيدفع كام؟", "٥٠٠", 1));
            fs.add(new Ui.Field("turn", "دورك رقم كام؟", "١", 2));
            ui.form("جمعية جديدة", fs, new Ui.FormCb() { public void done(LinkedHashMap<String, String> v) {
                Data.Jamaeya j = new Data.Jamaeya();
                j.id = Store.newId("j"); j.name = v.get("name").length() == 0 ? "جمعية" : v.get("name");
                // Unparseable input keeps the default of 2, and smaller values are raised to 2, so
                // a new group always has at least two members; "1" and "abc" both give 2.
                int mem = 2; try { mem = Integer.parseInt(v.get("members")); } catch (Exception e) { }
                if (mem < 2) mem = 2;
                j.monthly = Fmt.parseMoney(v.get("monthly"));
                int t = 1; try { t = Integer.parseInt(v.get("turn")); } catch (Exception e) { }
                // Clamps the turn into 1..mem; with 6 members, 9 becomes 6 and 0 becomes 1.
                j.myTurn = Math.max(1, Math.min(mem, t));
                // Fills numbered placeholder names from 1. Slot 0 is then relabelled as the user,
                // and it exists because mem is at least 2. The user's entry is always first
                // whatever myTurn is.
                for (int i = 0; i < mem; i++) j.members.add("فرد " + Fmt.ar(i + 1));
                j.members.set(0, "أنا");
                // Turn months are offsets from this start month, which is the month the group is
                // created.
                j.startMonth = Calc.startOfMonth(System.currentTimeMillis());
                // Adds the group, persists it, then refreshes so the list shows the new card.
                st.data.jamaeyat.add(j); st.save(); a.refresh();
            }});
        }});
        c.addView(add, wideLp(ui, 14));
        return sc;
    }

    public static View jamaeyaDetail(final MainActivity a, String id) {
        final Ui ui = a.ui; final Store st = a.store;
        final Data.Jamaeya j = findJ(st.data, id);
        // A stale id, for example after the group was deleted, shows the list screen instead.
        if (j == null) return jamaeyat(a);
        ScrollView sc = ui.screenScroll();
        LinearLayout c = ui.col(); c.setPadding(0, ui.dp(6), 0, ui.dp(26)); sc.addView(c, ui.lpFull());
        c.addView(a.header(j.name, new String[]{
                "دي تفاصيل الجمعية: دورك، ودفعت كام، ومين دفع الشهر ده.",
                "دوس على اسم أي فرد عشان تعلم إنه دفع الشهر ده.",
                "زرار «دفعت شهري» بيسجل مصروف عليك ويحسبلك دفعة."
        }));
        c.addView(ui.spacer(6));

        LinearLayout box = ui.card();
        LinearLayout nums = ui.row();
        nums.addView(col(ui, "دورك", Fmt.monthYear(Calc.addMonths(j.startMonth, j.myTurn - 1))));
        nums.addView(col(ui, "دفعت", Fmt.ar(j.myPaid) + " من " + Fmt.ar(j.members.size())));
        nums.addView(col(ui, "هتستلم", Fmt.egp(j.monthly * j.members.size())));
        box.addView(nums);
        addWide(c, ui, box);

        c.addView(sectionLabel(ui, "مين دفع الشهر ده؟"));
        for (int i = 0; i < j.members.size(); i++) {
            final String m = j.members.get(i);
            // Paid status is looked up by member name string, so members with identical names
            // share one flag.
            final boolean paid = j.paidThisMonth.contains(m);
            LinearLayout row = ui.card();
            LinearLayout r = ui.row();
            // Shows the member's first character as the avatar, coloured by paid status.
            r.addView(ui.circle(m.substring(0, 1), 34, paid ? Theme.greenSoft() : Theme.card2(),
                    paid ? Theme.green() : Theme.text(), 14));
            r.addView(ui.hspacer(10));
            r.addView(ui.tv(m, 14, Theme.text(), 600));
            r.addView(ui.flexSpacer());
            r.addView(ui.tv(paid ? "دفع ✓" : "لسه", 12, paid ? Theme.green() : Theme.muted(), 600));
            row.addView(r);
            ui.click(row, new Runnable() { public void run() {
                // Tapping toggles this member between paid and unpaid for the current month, then
                // saves and rebuilds the screen.
                if (j.paidThisMonth.contains(m)) j.paidThisMonth.remove(m); else j.paidThisMonth.add(m);
                st.save(); a.refresh();
            }});
            addWide(c, ui, row);
        }

        c.addView(ui.button("دفعت شهري (" + Fmt.egp(j.monthly) + ")", true, new Runnable() { public void run() {
            // Stops once myPaid reaches the member count, because the user pays one installment
            // per member in the cycle.
            if (j.myPaid >= j.members.size()) { ui.toast("دفعت كل الأقساط"); return; }
            Data.Txn t = new Data.Txn();
            // Records the installment as a transaction under the "jamaeya" category with the group
            // name as its note. It is charged to the first wallet, or to an empty wallet id when
            // there are no wallets.
            t.id = Store.newId("t"); t.amount = j.monthly; t.type = Data.T_EXPENSE;
            t.catId = "jamaeya"; t.walletId = st.data.wallets.isEmpty() ? "" : st.data.wallets.get(0).id;
            t.note = j.name; t.date = System.currentTimeMillis();
            // Math.min is a second cap behind the early return, keeping myPaid within
            // 0..members.size().
            st.data.txns.add(t); j.myPaid = Math.min(j.members.size(), j.myPaid + 1);
            st.save(); ui.toast("اتسجلت دفعة"); a.refresh();
        }}), wideLp(ui, 16));
        c.addView(ui.button("امسح الجمعية", false, new Runnable() { public void run() {
            // Removes the group by object reference; transactions already recorded for it stay in
            // the list. a.back() then leaves the detail screen that no longer has a record.
            st.data.jamaeyat.remove(j); st.save(); a.back();
        }}), wideLp(ui, 10));
        return sc;
    }

    /**
     * Linear scan by id, returning null when nothing matches; callers fall back to the list screen
     * on null.
     */
    static Data.Jamaeya findJ(Data d, String id) { for (Data.Jamaeya j : d.jamaeyat) if (j.id.equals(id)) return j; return null; }

    /* ==================== المناسبات ==================== */
    public static View occasions(final MainActivity a) {
        final Ui ui = a.ui; Store st = a.store; final Data d = st.data;
        ScrollView sc = ui.screenScroll();
        LinearLayout c = ui.col(); c.setPadding(0, ui.dp(6), 0, ui.dp(26)); sc.addView(c, ui.lpFull());
        c.addView(a.header("المناسبات", new String[]{
                "المناسبة بتجمع مصاريفها لوحدها: فرح، سبوع، عزومة، أي حاجة.",
                "كل مصروف تربطه بمناسبة بيتحسب في إجماليها على طول.",
                "ولو حددت ميزانية للمناسبة، هتشوف وصلت لفين."
        }));
        c.addView(ui.spacer(6));
        if (d.occasions.isEmpty()) {
            LinearLayout e = ui.card(); e.setGravity(Gravity.CENTER);
            e.addView(ui.tv("مفيش مناسبات مسجلة", 13.5f, Theme.muted(), 500));
            addWide(c, ui, e);
        }
        for (int i = 0; i < d.occasions.size(); i++) {
            final Data.Occasion o = d.occasions.get(i);
            // Totals and counts come from Calc for each card, so every render recomputes them from
            // the transactions.
            long spent = Calc.spentOnOccasion(d, o.id); int n = Calc.occasionCount(d, o.id);
            LinearLayout box = ui.card();
            LinearLayout r = ui.row();
            r.addView(ui.iconBox("gift", 40, Theme.greenSoft(), Theme.green()));
            r.addView(ui.hspacer(10));
            LinearLayout mid = ui.col();
            mid.addView(ui.tv(o.name, 15, Theme.text(), 700));
            mid.addView(ui.spacer(3));
            mid.addView(ui.tv(ScreenHome.occKind(o.kind) + " · " + Fmt.ar(n) + " مصاريف", 11, Theme.muted(), 500));
            r.addView(mid, ui.lpWeight(1));
            r.addView(ui.tv(Fmt.egp(spent), 14, Theme.green(), 700), ui.lpWrap());
            box.addView(r);
            // The budget bar appears only for a positive target, which also keeps the division
            // below from dividing by zero.
            if (o.target > 0) {
                box.addView(ui.spacer(10));
                // Spending over budget is capped at 1000 so the bar shows full; spent 1500 against
                // a target of 1000 gives 1500, capped to 1000.
                box.addView(ui.bar((int) Math.min(1000, spent * 1000 / o.target), Theme.green(), 6));
                box.addView(ui.spacer(6));
                box.addView(ui.tv("من " + Fmt.egp(o.target), 10.5f, Theme.muted(), 500));
            }
            ui.click(box, new Runnable() { public void run() { a.open("occasionDetail", o.id); } });
            addWide(c, ui, box);
        }
        c.addView(ui.button("+ مناسبة جديدة", false, new Runnable() { public void run() { addOccasion(a); } }), wideLp(ui, 14));
        return sc;
    }

    static void addOccasion(final MainActivity a) {
        final Ui ui = a.ui; final Store st = a.store;
        // A one-element array lets the chip click handlers change the selected kind from inside
        // anonymous classes.
        final int[] kind = { 0 };
        LinearLayout sheet = ui.col();
        sheet.addView(ui.tv("نوع المناسبة", 11.5f, Theme.muted(), 600));
        sheet.addView(ui.spacer(7));
        String[] ks = { "فرح", "سبوع", "عزومة", "تانية" };
        final List<TextView> tvs = new ArrayList<TextView>();
        for (int i = 0; i < ks.length; i++) {
            // The first chip starts selected to match the initial kind of 0.
            final TextView t = Chips.chip(ui, ks[i], i == 0);
            tvs.add(t);
            final int idx = i;
            ui.click(t, new Runnable() { public void run() {
                // Restyles every chip on each tap so exactly one appears selected, the one whose
                // index equals kind[0].
                kind[0] = idx; for (int j = 0; j < tvs.size(); j++) Chips.apply(ui, tvs.get(j), j == kind[0]);
            }});
        }
        // Copies the chips into a List<View> for Chips.scroll, since a List<TextView> is not a
        // List<View> in Java generics.
        List<View> cv = new ArrayList<View>(); for (TextView tv : tvs) cv.add(tv);
        sheet.addView(Chips.scroll(ui, cv));
        sheet.addView(ui.spacer(14));
        sheet.addView(ui.tv("اسم المناسبة", 11.5f, Theme.muted(), 600));
        sheet.addView(ui.spacer(7));
        final EditText nm = field(ui, "مثلًا: فرح هدى"); sheet.addView(nm, ui.lpFull());
        sheet.addView(ui.spacer(14));
        sheet.addView(ui.tv("ميزانية تقريبية (اختياري)", 11.5f, Theme.muted(), 600));
        sheet.addView(ui.spacer(7));
        final EditText tg = field(ui, "٠");
        // The budget field accepts digits and a decimal point.
        tg.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sheet.addView(tg, ui.lpFull());
        sheet.addView(ui.spacer(18));

        // The save handler is created before the dialog exists, so it reaches the dialog through
        // this slot, which is filled just before show().
        final Dialog[] dref = new Dialog[1];
        View save = ui.button("احفظ", true, new Runnable() { public void run() {
            Data.Occasion o = new Data.Occasion();
            o.id = Store.newId("o");
            // A blank or whitespace-only name falls back to a default label.
            o.name = nm.getText().toString().trim(); if (o.name.length() == 0) o.name = "مناسبة";
            // A target of 0 or less hides the budget bar on both the list and detail screens.
            o.kind = kind[0]; o.target = Fmt.parseMoney(tg.getText().toString());
            o.date = System.currentTimeMillis(); st.data.occasions.add(o);
            // Saves first, then closes the sheet and rebuilds the screen behind it; the null check
            // covers a dialog reference that was never set.
            st.save(); if (dref[0] != null) dref[0].dismiss(); a.refresh();
        }});
        sheet.addView(save, ui.lpFull());
        Dialog dl = ui.sheet("مناسبة جديدة", sheet); dref[0] = dl; dl.show();
    }

    public static View occasionDetail(final MainActivity a, String id) {
        final Ui ui = a.ui; final Store st = a.store;
        final Data.Occasion o = st.data.occ(id);
        // A missing occasion, for example one removed elsewhere, shows the list screen instead.
        if (o == null) return occasions(a);
        ScrollView sc = ui.screenScroll();
        LinearLayout c = ui.col(); c.setPadding(0, ui.dp(6), 0, ui.dp(26)); sc.addView(c, ui.lpFull());
        c.addView(a.header(o.name, new String[]{
                "دي كل مصاريف المناسبة دي، ومجموعها لحد دلوقتي.",
                "زرار «ضيف مصروف» بيفتح شاشة المصروف والمناسبة مختارة جاهزة.",
                "لو حددت ميزانية، الشريط بيوريك وصلت لفين."
        }));
        c.addView(ui.spacer(6));
        long spent = Calc.spentOnOccasion(st.data, o.id);
        LinearLayout box = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C); box.setGravity(Gravity.CENTER);
        box.addView(ui.centered(ui.tv(ScreenHome.occKind(o.kind), 11.5f, Theme.muted(), 500)));
        box.addView(ui.spacer(4));
        box.addView(ui.centered(ui.tv(Fmt.egp(spent), 26, Theme.text(), 800)));
        if (o.target > 0) {
            box.addView(ui.spacer(8));
            // The same capped 0..1000 budget progress as the list card, guarded by target > 0.
            box.addView(ui.bar((int) Math.min(1000, spent * 1000 / o.target), Theme.green(), 6));
            box.addView(ui.spacer(6));
            box.addView(ui.centered(ui.tv("من " + Fmt.egp(o.target), 11, Theme.muted(), 500)));
            box.addView(ui.spacer(3));
            // The remaining budget is clamped at zero once spending passes the target.
            box.addView(ui.centered(ui.tv("باقي " + Fmt.egp(Math.max(0, o.target - spent)), 11, Theme.muted(), 500)));
        }
        addWide(c, ui, box);

        c.addView(sectionLabel(ui, "مصاريف المناسبة"));
        List<Data.Txn> lst = new ArrayList<Data.Txn>();
        // Selects expenses whose eventId matches this occasion; calling equals on o.id does not
        // throw when eventId is null.
        for (Data.Txn t : st.data.txns) if (o.id.equals(t.eventId)) lst.add(t);
        if (lst.isEmpty()) {
            LinearLayout e = ui.card(); e.setGravity(Gravity.CENTER);
            e.addView(ui.tv("لسه مفيش مصاريف على المناسبة", 13, Theme.muted(), 500));
            addWide(c, ui, e);
        }
        for (int i = 0; i < lst.size(); i++) {
            final Data.Txn t = lst.get(i);
            LinearLayout row = ui.card();
            LinearLayout r = ui.row();
            r.addView(ui.iconBox(st.data.catIcon(t.catId), 36, Theme.card2(), Theme.green()));
            r.addView(ui.hspacer(10));
            LinearLayout mid = ui.col();
            // Uses the note as the title when it is non-empty, otherwise the category name.
            mid.addView(ui.tv(t.note.length() > 0 ? t.note : st.data.catName(t.catId), 13.5f, Theme.text(), 700));
            mid.addView(ui.spacer(3));
            mid.addView(ui.tv(st.data.catName(t.catId) + " · " + Fmt.dayMonth(t.date), 10.5f, Theme.muted(), 500));
            r.addView(mid, ui.lpWeight(1));
            r.addView(ui.tv(Fmt.money(t.amount), 13.5f, Theme.text(), 700), ui.lpWrap());
            row.addView(r);
            // Tapping a row opens the transaction sheet for that transaction id.
            ui.click(row, new Runnable() { public void run() { TxnSheet.show(a, t.id); } });
            addWide(c, ui, row);
        }
        c.addView(ui.button("+ ضيف مصروف للمناسبة", true, new Runnable() { public void run() {
            // Passes the occasion id through a static field on ScreenAdd before opening the add
            // screen, so that screen can preselect this occasion.
            ScreenAdd.presetOccasion = o.id; a.open("add", null);
        }}), wideLp(ui, 14));
        return sc;
    }

    /* ---- local helpers ---- */
    static EditText field(Ui ui, String hint) {
        // Styled text input with a rounded card background; the text is right-aligned with RTL
        // direction to match the Arabic interface.
        EditText e = new EditText(ui.a); e.setTextSize(14); e.setTextColor(Theme.text());
        e.setHint(hint); e.setHintTextColor(Theme.muted()); e.setTypeface(Theme.font(ui.a, 500));
        e.setBackground(ui.box(Theme.card2(), 12, Theme.stroke(), 1));
        e.setPadding(ui.dp(12), ui.dp(10), ui.dp(12), ui.dp(10));
        e.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); e.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return e;
    }
    static View col(Ui ui, String label, String value) {
        LinearLayout l = ui.col(); l.setGravity(Gravity.CENTER);
        l.addView(ui.tv(label, 10.5f, Theme.muted(), 500)); l.addView(ui.spacer(4));
        l.addView(ui.tv(value, 12.5f, Theme.text(), 700));
        // A width of 0 with weight 1 makes sibling columns share the row's width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT); lp.weight = 1;
        l.setLayoutParams(lp);
        return l;
    }
    static TextView sectionLabel(Ui ui, String s) {
        // The side margins line the label up with the cards added by addWide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ui.dp(18), ui.dp(4), ui.dp(18), ui.dp(8));
        TextView t = ui.tv(s, 12, Theme.muted(), 600); t.setLayoutParams(lp); return t;
    }
    static void addWide(LinearLayout c, Ui ui, View v) {
        // Full width with 16dp side margins and a 10dp gap below each card, so stacked cards are
        // evenly spaced.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10)); c.addView(v, lp);
    }
    static LinearLayout.LayoutParams wideLp(Ui ui, float top) {
        // The top margin is given in dp by the caller, and there is no bottom margin; buttons use
        // this to set their gap above.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ui.dp(16), ui.dp(top), ui.dp(16), 0); return lp;
    }
}
