/*
 * Builds two scrollable screens from the shared store: one lists wallets with their balances, the
 * other lists commitments tied to a person, with a progress bar for each. Each screen reads
 * a.store.data, stacks cards into a padded column inside a ScrollView and returns that view for
 * the activity to show. Buttons open forms or bottom sheets whose callbacks change that same data
 * object, then call st.save() before a.refresh(), so each change is stored before the screen is
 * rebuilt. Shared helpers at the end give cards and buttons the same 16dp side margins and split
 * the summary into equal-width columns.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** شاشة المحافظ + شاشة الالتزامات (مين عليه كام ومين ليه كام). */
public class ScreenMoney {

    public static View wallets(final MainActivity a) {
        // These are declared final so the anonymous Runnable and FormCb callbacks below can use
        // them.
        final Ui ui = a.ui; final Store st = a.store; final Data d = st.data;
        ScrollView sv = ui.screenScroll();
        LinearLayout col = ui.col();
        col.setPadding(0, ui.dp(6), 0, ui.dp(26));
        sv.addView(col, ui.lpFull());
        col.addView(a.header("المحافظ",
            new String[]{"كل محفظة ليها رصيدها لوحدها: كاش، بنك، أو محفظة إلكترونية زي فودافون كاش.",
                         "الرقم الكبير في الرئيسية بيجمع كل المحافظ مع بعض.",
                         "التحويل بين محفظتين مبيغيّرش الرقم الكبير، لأنه فلوس بتتنقل مش بتتصرف."}));
        col.addView(ui.spacer(6));

        // The tint is a translucent ARGB color whose alpha prefix changes with Theme.dark.
        LinearLayout total = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        total.setGravity(Gravity.CENTER);
        total.addView(ui.centered(ui.tv("إجمالي الكاش", 11.5f, Theme.muted(), 500)));
        total.addView(ui.spacer(4));
        total.addView(ui.centered(ui.tv(Fmt.egp(Calc.cash(d)), 26, Theme.text(), 800)));
        addWide(col, ui, total);

        for (int i = 0; i < d.wallets.size(); i++) {
            final Data.Wallet w = d.wallets.get(i);
            LinearLayout row = ui.card();
            LinearLayout r = ui.row();
            // Kind 1 maps to the chart icon and kind 2 to the phone icon; any other value,
            // including 0, falls back to the wallet icon, just as kindName falls back to cash.
            String ico = w.kind == 1 ? "chart" : w.kind == 2 ? "phone" : "wallet";
            r.addView(ui.iconBox(ico, 38, Theme.card2(), Theme.green()));
            r.addView(ui.hspacer(10));
            LinearLayout mid = ui.col();
            mid.addView(ui.tv(w.name, 14.5f, Theme.text(), 700));
            mid.addView(ui.spacer(3));
            mid.addView(ui.tv(kindName(w.kind), 11, Theme.muted(), 500));
            r.addView(mid, ui.lpWeight(1));
            // The balance is computed per row from the wallet id, so every card asks Calc
            // separately.
            r.addView(ui.tv(Fmt.egp(Calc.walletBalance(d, w.id)), 14, Theme.text(), 700), ui.lpWrap());
            row.addView(r);
            // w is final inside each iteration, so each card's click opens the sheet for its own
            // wallet.
            ui.click(row, new Runnable() { public void run() { walletSheet(a, w); } });
            addWide(col, ui, row);
        }

        col.addView(ui.button("+ محفظة جديدة", false, new Runnable() { public void run() {
            List<Ui.Field> f = new ArrayList<>();
            f.add(new Ui.Field("name", "اسم المحفظة", "مثلًا: بنك مصر", 0));
            f.add(new Ui.Field("open", "الرصيد الحالي", "٠", 1));
            ui.form("محفظة جديدة", f, new Ui.FormCb() { public void done(LinkedHashMap<String,String> v) {
                // A missing or empty name falls back to a default label, so this form never stores
                // a blank wallet name.
                String nm = v.get("name"); if (nm == null || nm.length() == 0) nm = "محفظة";
                Data.Wallet w = new Data.Wallet();
                // The id gets the "w" prefix and the opening balance comes from the money field;
                // kind is not set here, so it keeps whatever value Data.Wallet gives by default.
                w.id = Store.newId("w"); w.name = nm; w.opening = Fmt.parseMoney(v.get("open"));
                d.wallets.add(w); st.save(); a.refresh();
            }});
        }}), wideLp(ui, 14));
        return sv;
    }

    static void walletSheet(final MainActivity a, final Data.Wallet w) {
        final Ui ui = a.ui; final Store st = a.store;
        LinearLayout b = ui.col();
        // The balance is read once when the sheet opens and does not update while the sheet stays
        // open.
        b.addView(ui.tv(Fmt.egp(Calc.walletBalance(st.data, w.id)), 26, Theme.text(), 800));
        b.addView(ui.spacer(3));
        b.addView(ui.tv(kindName(w.kind) + " · " + w.name, 12, Theme.muted(), 500));
        b.addView(ui.spacer(16));
        LinearLayout r = ui.row();
        r.addView(ui.button("تعديل الاسم", false, new Runnable() { public void run() {
            List<Ui.Field> f = new ArrayList<>();
            f.add(new Ui.Field("name", "اسم المحفظة", "", 0, w.name));
            ui.form("تعديل المحفظة", f, new Ui.FormCb() { public void done(LinkedHashMap<String,String> v) {
                // The name is written straight onto the wallet object held in the list, so no
                // lookup by id is needed before saving; an empty name falls back to the default
                // label, as in the create form.
                String nm = v.get("name"); if (nm == null || nm.length() == 0) nm = "محفظة";
                w.name = nm; st.save(); a.refresh();
            }});
        }}), ui.lpWeight(1));
        b.addView(r);
        b.addView(ui.spacer(10));
        b.addView(ui.button("امسح المحفظة", false, new Runnable() { public void run() {
            // This keeps at least one wallet in the list; payCommitment charges wallets.get(0) and
            // leaves the wallet id empty when the list is empty.
            if (st.data.wallets.size() <= 1) { ui.toast("لازم تفضل محفظة واحدة"); return; }
            st.data.wallets.remove(w); st.save(); a.refresh();
        }}), ui.lpFull());
        ui.sheet(w.name, b).show();
    }

    /* ================= الالتزامات ================= */

    public static View commitments(final MainActivity a) {
        final Ui ui = a.ui; final Data d = a.store.data;
        ScrollView sv = ui.screenScroll();
        LinearLayout col = ui.col();
        col.setPadding(0, ui.dp(6), 0, ui.dp(26));
        sv.addView(col, ui.lpFull());
        col.addView(a.header("الالتزامات",
            new String[]{"كل قسط أو دين مربوط بشخص: عليا لفلان، أو ليا من فلان.",
                         "الرقم الكبير في الرئيسية بيزيد باللي ليك، وبيقل باللي عليك.",
                         "لما تدفع قسط، اضغط «دفعت قسط» فهيتسجل مصروف وهينقص من الباقي."}));
        col.addView(ui.spacer(6));

        // ملخص
        LinearLayout sum = ui.card();
        LinearLayout sr = ui.row();
        sr.addView(statCol(ui, "عليك", Fmt.egp(Calc.iOwe(d)), Theme.AMBER));
        sr.addView(statCol(ui, "ليك", Fmt.egp(Calc.owedToMe(d)), Theme.green()));
        // Net is owed-to-me minus I-owe; for example 500 owed to me and 800 owed by me gives -300.
        sr.addView(statCol(ui, "الصافي", Fmt.egp(Calc.owedToMe(d) - Calc.iOwe(d)), Theme.text()));
        sum.addView(sr);
        addWide(col, ui, sum);

        // The empty card is only a placeholder, so the add buttons still appear below it.
        if (d.commitments.isEmpty()) {
            LinearLayout empty = ui.card();
            empty.setGravity(Gravity.CENTER);
            empty.addView(ui.tv("مفيش التزامات مسجلة", 13.5f, Theme.muted(), 500));
            addWide(col, ui, empty);
        }

        for (int i = 0; i < d.commitments.size(); i++) {
            final Data.Commitment c = d.commitments.get(i);
            LinearLayout card = ui.card();
            LinearLayout top = ui.row();
            // The avatar shows the first character of the person's name, or "؟" when the name is
            // null or empty.
            String init = (c.person == null || c.person.length() == 0) ? "؟" : c.person.substring(0, 1);
            top.addView(ui.circle(init, 40, Theme.card2(), Theme.text(), 15));
            top.addView(ui.hspacer(10));
            LinearLayout mid = ui.col();
            String dirTxt = c.dir == Data.DIR_OWE ? "عليا ل" + c.person : "ليا من " + c.person;
            mid.addView(ui.tv(dirTxt, 14.5f, Theme.text(), 700));
            mid.addView(ui.spacer(3));
            mid.addView(ui.tv(c.title + " · باقي " + Fmt.ar(c.remaining) + " من " + Fmt.ar(c.total), 11, Theme.muted(), 500));
            top.addView(mid, ui.lpWeight(1));
            LinearLayout right = ui.col();
            right.setGravity(Gravity.CENTER);
            right.addView(ui.tv(Fmt.egp(c.monthly), 13.5f, c.dir == Data.DIR_OWE ? Theme.AMBER : Theme.green(), 700), ui.lpWrap());
            right.addView(ui.spacer(3));
            right.addView(ui.tv("كل شهر", 10.5f, Theme.muted(), 500), ui.lpWrap());
            top.addView(right);
            card.addView(top);

            // شريط التقدم
            card.addView(ui.spacer(10));
            // Progress is measured in thousandths, not percent: total 12 with 3 remaining gives
            // 9*1000/12 = 750. A zero total yields 0, which avoids dividing by zero.
            int percent = c.total == 0 ? 0 : (c.total - c.remaining) * 1000 / c.total;
            card.addView(ui.bar(percent, c.dir == Data.DIR_OWE ? Theme.AMBER : Theme.green(), 5));
            card.addView(ui.spacer(10));
            LinearLayout acts = ui.row();
            // Only the label depends on dir; both buttons call payCommitment, which takes care of
            // the direction.
            acts.addView(ui.button(c.dir == Data.DIR_OWE ? "دفعت قسط" : "استلمت", true, new Runnable() {
                public void run() { payCommitment(a, c); } }), ui.lpWeight(1));
            acts.addView(ui.hspacer(8));
            acts.addView(ui.button("تفاصيل", false, new Runnable() {
                public void run() { commitmentSheet(a, c); } }), ui.lpWeight(1));
            card.addView(acts);
            // The done marker is added while the pay button stays visible; payCommitment refuses
            // any further payment once remaining reaches 0.
            if (c.remaining <= 0) { card.addView(ui.spacer(8)); card.addView(ui.tv("خلصت ✓", 12, Theme.green(), 600)); }
            addWide(col, ui, card);
        }

        LinearLayout btns = ui.row();
        btns.addView(ui.button("+ التزام عليا", false, new Runnable() {
            public void run() { addCommitment(a, Data.DIR_OWE); } }), ui.lpWeight(1));
        btns.addView(ui.hspacer(8));
        btns.addView(ui.button("+ فلوس ليا", false, new Runnable() {
            public void run() { addCommitment(a, Data.DIR_OWED); } }), ui.lpWeight(1));
        col.addView(btns, wideLp(ui, 16));
        return sv;
    }

    static void addCommitment(final MainActivity a, final int dir) {
        final Ui ui = a.ui; final Store st = a.store;
        List<Ui.Field> f = new ArrayList<>();
        f.add(new Ui.Field("title", "الالتزام إيه؟", "مثلًا: قسط التلاجة", 0));
        // The person prompt changes with dir so it asks who is paid or who owes.
        f.add(new Ui.Field("person", dir == Data.DIR_OWE ? "لمين؟" : "مين اللي عليه؟", "الاسم", 0));
        f.add(new Ui.Field("monthly", "القسط كام؟", "٠", 1));
        f.add(new Ui.Field("count", "باقي كام قسط؟", "١", 2));
        ui.form(dir == Data.DIR_OWE ? "التزام عليا" : "فلوس ليا", f, new Ui.FormCb() {
            public void done(LinkedHashMap<String,String> v) {
                Data.Commitment c = new Data.Commitment();
                c.id = Store.newId("c"); c.title = v.get("title"); c.person = v.get("person");
                c.dir = dir; c.monthly = Fmt.parseMoney(v.get("monthly"));
                int cnt = 1;
                // A blank count becomes "1", and a value that does not parse (or a missing field,
                // which throws inside the try) leaves cnt at 1.
                try { cnt = Integer.parseInt(v.get("count").isEmpty() ? "1" : v.get("count")); } catch (Exception e) {}
                // Values of zero or below are clamped to 1, so "0" gives one installment; total is
                // set equal to remaining, so every new commitment starts with no progress.
                c.remaining = Math.max(1, cnt); c.total = c.remaining;
                st.data.commitments.add(c); st.save(); a.refresh();
            }});
    }

    static void payCommitment(MainActivity a, Data.Commitment c) {
        Ui ui = a.ui; Store st = a.store;
        // A paid-off commitment records no transaction and is left unchanged.
        if (c.remaining <= 0) { ui.toast("ده خلص خلاص"); return; }
        Data.Txn t = new Data.Txn();
        t.id = Store.newId("t"); t.amount = c.monthly;
        // dir 0 gives a type 0 transaction in the "install" category; any other dir gives type 1
        // with an empty category id.
        t.type = (c.dir == Data.DIR_OWE) ? Data.T_EXPENSE : Data.T_INCOME;
        t.catId = (c.dir == Data.DIR_OWE) ? "install" : "";
        // The amount always goes to the first wallet in the list, or to an empty wallet id when no
        // wallet exists.
        t.walletId = st.data.wallets.isEmpty() ? "" : st.data.wallets.get(0).id;
        // The transaction is stamped with the current time in milliseconds.
        t.note = c.title + " · " + c.person; t.person = c.person; t.date = System.currentTimeMillis();
        st.data.txns.add(t);
        // One installment is removed per payment, with a floor of 0; the transaction is added
        // before the count drops and both are stored by the single save() after them.
        c.remaining = Math.max(0, c.remaining - 1);
        st.save();
        ui.toast(c.dir == Data.DIR_OWE ? "اتسجل القسط" : "اتسجل الاستلام");
        a.refresh();
    }

    static void commitmentSheet(final MainActivity a, final Data.Commitment c) {
        final Ui ui = a.ui; final Store st = a.store;
        LinearLayout b = ui.col();
        b.addView(ui.tv(c.title, 17, Theme.text(), 700));
        b.addView(ui.spacer(10));
        b.addView(TxnSheet.line(ui, "مع مين", c.person));
        b.addView(TxnSheet.line(ui, "النوع", c.dir == Data.DIR_OWE ? "عليا" : "ليا"));
        b.addView(TxnSheet.line(ui, "القسط", Fmt.egp(c.monthly)));
        b.addView(TxnSheet.line(ui, "باقي", Fmt.ar(c.remaining) + " من " + Fmt.ar(c.total)));
        // The full amount still due comes from Calc.commitmentLeft, not from the installment count
        // shown on the line above.
        b.addView(TxnSheet.line(ui, "الباقي كله", Fmt.egp(Calc.commitmentLeft(c))));
        b.addView(ui.spacer(14));
        b.addView(ui.button("امسح الالتزام", false, new Runnable() { public void run() {
            // Only the commitment is removed; transactions that payCommitment already added stay
            // in txns.
            st.data.commitments.remove(c); st.save(); a.refresh(); } }), ui.lpFull());
        ui.sheet("تفاصيل الالتزام", b).show();
    }

    /* ---------- أدوات مساعدة ---------- */

    static View statCol(Ui ui, String label, String amount, int color) {
        LinearLayout c = ui.col(); c.setGravity(Gravity.CENTER);
        c.addView(ui.tv(label, 11, Theme.muted(), 500));
        c.addView(ui.spacer(4));
        c.addView(ui.tv(amount, 13.5f, color, 700));
        // A width of 0, WRAP_CONTENT height and weight 1 make the three stat columns split
        // the row width equally.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.weight = 1; c.setLayoutParams(p);
        return c;
    }

    static void addWide(LinearLayout col, Ui ui, View v) {
        // MATCH_PARENT width with 16dp side and 10dp bottom margins gives every card the same
        // inset and spacing.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
        col.addView(v, p);
    }

    /**
     * Only the top margin varies, and there is no bottom margin; it is used for the buttons at the
     * foot of each screen.
     */
    static LinearLayout.LayoutParams wideLp(Ui ui, float topDp) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(ui.dp(16), ui.dp(topDp), ui.dp(16), 0);
        return p;
    }

    /**
     * Kind 1 is a bank account and kind 2 an e-wallet; 0 and any unknown value are shown as cash.
     */
    static String kindName(int k) {
        if (k == 1) return "حساب بنك";
        if (k == 2) return "محفظة إلكترونية";
        return "كاش";
    }
}
