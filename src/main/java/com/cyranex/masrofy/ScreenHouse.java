/*
 * Builds two scrollable screens from static methods. The first is a shared household budget screen
 * that reads and edits data.house and its members through Store. The second is a bill-splitting
 * screen whose amount and head count sit in two static fields, so they are kept across calls to
 * split. Every form or button callback first changes the data, then calls store.save() and then
 * act.refresh(); none of them edits the built views directly. houseText and splitText build the
 * plain text used both in the on-screen preview and by Share.whatsapp. label, wide and stat give
 * headings, cards and figures one shared layout.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ScreenHouse {
    /**
     * Bill total as returned by Fmt.parseMoney; being static, the value set by the form is read
     * back on every call to split, and zero hides the per-person amount and the message card.
     */
    public static long splitAmount;
    /**
     * Starts at 2; the form clamps it to at least 1 and the chips set values from 2 to 6.
     */
    public static int splitPeople = 2;

    // نافذة "البيت" — مصروف البيت المشترك
    public static View house(final MainActivity act) {
        final Ui ui = act.ui;
        final Store store = act.store;
        final Data data = store.data;
        long now = act.now;

        ScrollView sv = ui.screenScroll();
        LinearLayout root = ui.col(); root.setPadding(0, ui.dp(6), 0, ui.dp(26));
        sv.addView(root, ui.lpFull());

        root.addView(act.header("بيتنا", new String[] {
            "مصروف البيت اللي بيتقسم بينك وبين اللي ساكن معاك.",
            "كل واحد ليه نصيب في الشهر، وبتعلّم مين دفع. اللي دفع أكتر بيبان على طول.",
            "المشاركة بتبقى رسالة واتساب فيها التقسيم، أو ملف بيت تبعته للتليفون التاني وتفتحه هناك.",
            "مصاريفك الشخصية مش بتظهر لحد، دي بتفضل عندك."
        }));
        root.addView(ui.spacer(6));

        // total is what members have paid and assigned is the sum of their shares; when no monthly
        // figure is set (zero or less), assigned becomes the target, so shares of 1500 and 1000
        // with monthly 0 give a target of 2500.
        long total = 0, assigned = 0;
        for (Data.Member m : data.house.members) { total += m.paid; assigned += m.share; }
        long monthly = data.house.monthly > 0 ? data.house.monthly : assigned;

        // الكارت الكبير: المصروف ده كام والتقدم
        LinearLayout big = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        big.addView(ui.tv("مصروف البيت في الشهر", 12, Theme.muted(), 600));
        big.addView(ui.spacer(6));
        big.addView(ui.tv(monthly > 0 ? Fmt.egp(monthly) : "لسه محددش", 27, Theme.text(), 800));
        big.addView(ui.spacer(8));
        LinearLayout nums = ui.row();
        nums.addView(stat(ui, "اتجمع", Fmt.money(total), Theme.green()));
        nums.addView(stat(ui, "فاضل", Fmt.money(Math.max(0, monthly - total)),
            monthly > total ? Theme.AMBER : Theme.green()));
        // The per-person figure divides the monthly target evenly by head count using integer
        // division and ignores individual shares; an empty member list shows a dash so there is no
        // division by zero.
        nums.addView(stat(ui, "نصيب الفرد", data.house.members.isEmpty() ? "—"
            : Fmt.money(monthly / data.house.members.size()), Theme.text()));
        big.addView(nums, ui.lpFull());
        if (monthly > 0) {
            big.addView(ui.spacer(10));
            // Progress is in per-mille and capped at 1000, so 1800 collected of 2500 gives 720;
            // the bar turns green only at 1000, and the monthly > 0 guard keeps the division safe
            // from zero.
            int pct = (int) Math.min(1000, total * 1000 / monthly);
            big.addView(ui.bar(pct, pct >= 1000 ? Theme.green() : Theme.AMBER, 6));
        }
        big.addView(ui.spacer(12));
        big.addView(ui.button(monthly > 0 ? "غيّر مصروف البيت" : "حدد مصروف البيت", false, new Runnable(){ public void run(){
            List<Ui.Field> f = new ArrayList<Ui.Field>();
            // The stored value is formatted with Fmt.money, then the Arabic decimal separator is
            // swapped for a period and the Arabic thousands separator is dropped before it is
            // offered for editing; an unset target leaves the field empty.
            String def = data.house.monthly > 0 ? Fmt.money(data.house.monthly).replace('٫', '.').replace("٬", "") : "";
            f.add(new Ui.Field("m", "مصروف البيت في الشهر", "٠٠٠٠", 1, def));
            ui.form("مصروف البيت", f, new Ui.FormCb(){ public void done(LinkedHashMap<String,String> r){
                // The parsed value replaces monthly outright; entering zero makes the screen fall
                // back to the sum of shares again.
                data.house.monthly = Fmt.parseMoney(r.get("m")); store.save(); act.refresh();
            }});
        }}), ui.lpFull());
        wide(root, ui, big);

        // الأشخاص
        root.addView(label(ui, "اللي في البيت"));
        if (data.house.members.isEmpty()) {
            LinearLayout e = ui.card(); e.setGravity(Gravity.CENTER);
            e.addView(ui.tv("لسه مضفتش حد", 13, Theme.text(), 600));
            e.addView(ui.spacer(4));
            e.addView(ui.tv("ضيف اللي ساكن معاك ونصيبه في الشهر.", 11, Theme.muted(), 500));
            wide(root, ui, e);
        }
        for (int mi = 0; mi < data.house.members.size(); mi++) {
            final Data.Member m = data.house.members.get(mi);
            LinearLayout pc = ui.card();
            LinearLayout top = ui.row();
            // The avatar shows the first character of the name, or a placeholder when the name is
            // empty.
            String ini = m.name.length() > 0 ? m.name.substring(0, 1) : "؟";
            top.addView(ui.circle(ini, 34, Theme.card2(), Theme.green(), 14));
            top.addView(ui.hspacer(10));
            LinearLayout mid = ui.col();
            mid.addView(ui.tv(m.name, 14, Theme.text(), 700), ui.lpWrap());
            mid.addView(ui.spacer(3));
            mid.addView(ui.tv("نصيبه " + Fmt.egp(m.share) + " · دفع " + Fmt.egp(m.paid), 11, Theme.muted(), 500), ui.lpWrap());
            top.addView(mid, ui.lpWeight(1));
            // A member counts as settled only when the share is positive and paid covers it; a
            // zero share always takes the remaining-amount branch.
            boolean settled = m.paid >= m.share && m.share > 0;
            top.addView(ui.tv(settled ? "خلص" : "فاضل " + Fmt.money(m.share - m.paid), 11.5f,
                settled ? Theme.green() : Theme.AMBER, 700), ui.lpWrap());
            pc.addView(top);
            pc.addView(ui.spacer(10));
            LinearLayout acts = ui.row();
            acts.addView(ui.button("دفع", true, new Runnable(){ public void run(){
                List<Ui.Field> f = new ArrayList<Ui.Field>();
                f.add(new Ui.Field("amt", "دفع كام؟", "٠٠٠", 1, ""));
                ui.form("دفعة من " + m.name, f, new Ui.FormCb(){ public void done(LinkedHashMap<String,String> r){
                    long a = Fmt.parseMoney(r.get("amt"));
                    // A payment of zero or less is dropped before anything is changed or saved.
                    if (a <= 0) return;
                    // A payment both raises the member's paid total and records a transaction of
                    // type 0 in category "home", the same category the spent-this-month card
                    // queries. It goes into the first wallet, or "w_cash" when there are no
                    // wallets.
                    m.paid += a;
                    Data.Txn t = new Data.Txn();
                    t.id = Store.newId("t_"); t.amount = a; t.type = Data.T_EXPENSE; t.catId = "home";
                    t.walletId = data.wallets.isEmpty() ? "w_cash" : data.wallets.get(0).id;
                    t.note = "مساهمة " + m.name + " في البيت"; t.date = act.now;
                    data.txns.add(t); store.save(); act.refresh();
                }});
            }}), ui.lpWeight(1));
            acts.addView(ui.hspacer(8));
            acts.addView(ui.button("تعديل", false, new Runnable(){ public void run(){
                List<Ui.Field> f = new ArrayList<Ui.Field>();
                f.add(new Ui.Field("name", "الاسم", "مثلًا: مراتي", 0, m.name));
                f.add(new Ui.Field("share", "نصيبه في الشهر", "٠٠٠", 1, Fmt.money(m.share).replace('٫', '.').replace("٬", "")));
                ui.form("تعديل فرد", f, new Ui.FormCb(){ public void done(LinkedHashMap<String,String> r){
                    // A blank name keeps the old one, but the share is always overwritten; monthly
                    // is not recalculated here.
                    String nm = r.get("name"); if (nm != null && nm.trim().length() > 0) m.name = nm.trim();
                    m.share = Fmt.parseMoney(r.get("share")); store.save(); act.refresh();
                }});
            }}), ui.lpWeight(1));
            pc.addView(acts, ui.lpFull());
            wide(root, ui, pc);
        }
        wide(root, ui, ui.button("ضيف فرد في البيت", false, new Runnable(){ public void run(){
            List<Ui.Field> f = new ArrayList<Ui.Field>();
            f.add(new Ui.Field("name", "الاسم", "مثلًا: مراتي", 0, ""));
            f.add(new Ui.Field("share", "نصيبه في الشهر", "٠٠٠", 1, ""));
            ui.form("فرد جديد", f, new Ui.FormCb(){ public void done(LinkedHashMap<String,String> r){
                String nm = r.get("name");
                // A blank name cancels the add and leaves nothing to save.
                if (nm == null || nm.trim().length() == 0) return;
                Data.Member m = new Data.Member();
                m.id = Store.newId("m_"); m.name = nm.trim(); m.share = Fmt.parseMoney(r.get("share"));
                data.house.members.add(m);
                // monthly is filled from the sum of all shares only while it is unset; after that
                // it stays fixed. For example, a first member with share 1000 sets monthly to
                // 1000, a second with 800 leaves it at 1000, and the per-person figure becomes
                // 500.
                if (data.house.monthly <= 0) { long s=0; for (Data.Member x:data.house.members) s+=x.share; data.house.monthly = s; }
                store.save(); act.refresh();
            }});
        }}));

        // ماذا اُستهلك فعلا
        long inCat = Calc.spentInCategory(data, "home", Calc.startOfMonth(now), now);
        LinearLayout cs = ui.card();
        cs.addView(ui.tv("اللي اتصرف فعلاً على البيت", 13, Theme.text(), 700));
        cs.addView(ui.spacer(4));
        // The figure takes the warning colour only when a target exists and spending has gone past
        // it.
        cs.addView(ui.tv(Fmt.egp(inCat), 22, (monthly > 0 && inCat > monthly) ? Theme.AMBER : Theme.green(), 800));
        cs.addView(ui.spacer(2));
        cs.addView(ui.tv("الشهر ده", 11, Theme.muted(), 500));
        cs.addView(ui.spacer(4));
        cs.addView(ui.tv(monthly > 0 ? "من " + Fmt.egp(monthly) + " محددة للبيت" : "حدد مصروف البيت عشان تعرف إنت فين", 11, Theme.muted(), 500));
        wide(root, ui, cs);

        // التقسيم على واتساب وملف البيت
        LinearLayout sh = ui.card();
        sh.addView(ui.tv("التقسيم على واتساب", 13, Theme.text(), 700));
        sh.addView(ui.spacer(3));
        sh.addView(ui.tv("رسالة جاهزة فيها نصيب كل واحد ومين دفع.", 11, Theme.muted(), 500));
        sh.addView(ui.spacer(10));
        sh.addView(ui.button("ابعت التقسيم", false, new Runnable(){ public void run(){
            // The message text is rebuilt from the current data at the moment of the tap.
            Share.whatsapp(act, houseText(data));
        }}), ui.lpFull());
        sh.addView(ui.spacer(8));
        LinearLayout files = ui.row();
        files.addView(ui.button("احفظ البيت في ملف", false, new Runnable(){ public void run(){ act.saveHouse(); }}), ui.lpWeight(1));
        files.addView(ui.hspacer(8));
        files.addView(ui.button("افتح ملف بيت", false, new Runnable(){ public void run(){ act.openHouse(); }}), ui.lpWeight(1));
        sh.addView(files, ui.lpFull());
        sh.addView(ui.spacer(6));
        sh.addView(ui.tv("الملف بيتنقل بين التليفونين بأي طريقة تنقلك، ومفيش سيرفر ولا حساب.", 10.5f, Theme.muted(), 400));
        sh.addView(ui.spacer(8));
        sh.addView(ui.button("شهر جديد (صفّر المدفوع)", false, new Runnable(){ public void run(){
            ui.confirm("شهر جديد؟", "كل المدفوع بيترجع صفر، والنصيب بيفضل زي ما هو.", "ابدأ الشهر",
                new Runnable(){ public void run(){
                    // Only paid is reset; shares, monthly and the recorded transactions are left
                    // as they are, so the spent-this-month card does not change. This runs inside
                    // the Runnable passed to ui.confirm.
                    for (Data.Member mm : data.house.members) mm.paid = 0;
                    store.save(); act.refresh();
                }});
        }}), ui.lpFull());
        wide(root, ui, sh);

        return sv;
    }

    /**
     * Uses the same fallback as house, so the message and the screen agree on the target. Each
     * member line shows the share and what was paid, and adds the remainder only when it is
     * positive, so overpayment is never listed. The last line shows collected against the target.
     */
    public static String houseText(Data data) {
        long tot = 0, assigned = 0;
        for (Data.Member m : data.house.members) { tot += m.paid; assigned += m.share; }
        long monthly = data.house.monthly > 0 ? data.house.monthly : assigned;
        StringBuilder sb = new StringBuilder();
        sb.append("مصروف البيت الشهري: ").append(Fmt.egp(monthly)).append("\n");
        for (Data.Member m : data.house.members) {
            sb.append("• ").append(m.name).append(": نصيبه ").append(Fmt.egp(m.share))
              .append("، دفع ").append(Fmt.egp(m.paid));
            long d = m.share - m.paid;
            if (d > 0) sb.append("، فاضل ").append(Fmt.egp(d));
            sb.append("\n");
        }
        sb.append("اتجمع: ").append(Fmt.egp(tot)).append(" من ").append(Fmt.egp(monthly));
        return sb.toString();
    }

    // نافذة "تقسيم" — الحساب على واتساب
    public static View split(final MainActivity act) {
        final Ui ui = act.ui;
        ScrollView sv = ui.screenScroll();
        LinearLayout root = ui.col(); root.setPadding(0, ui.dp(6), 0, ui.dp(26));
        sv.addView(root, ui.lpFull());

        root.addView(act.header("تقسيم الفاتورة", new String[] {
            "اكتب مبلغ الفاتورة وعدد الناس، والتطبيق يقسمها.",
            "وبعدها تطلعلك رسالة واتساب جاهزة تبعتها للجروب على طول."
        }));
        root.addView(ui.spacer(6));

        int people = splitPeople;
        // Integer division: any remainder is left out of this figure and shown only in the text
        // from splitText.
        long share = people > 0 ? splitAmount / people : 0;

        LinearLayout big = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        big.addView(ui.tv("نصيب كل واحد", 12, Theme.muted(), 600));
        big.addView(ui.spacer(6));
        big.addView(ui.tv(splitAmount > 0 ? Fmt.egp(share) : "—", 30, Theme.text(), 800));
        big.addView(ui.spacer(6));
        big.addView(ui.tv(splitAmount > 0 ? Fmt.egp(splitAmount) + " على " + Fmt.ar(people) + " أفراد"
                : "ابدأ بالمبلغ", 11.5f, Theme.muted(), 500));
        big.addView(ui.spacer(12));
        big.addView(ui.button("المبلغ وعدد الناس", false, new Runnable(){ public void run(){
            List<Ui.Field> f = new ArrayList<Ui.Field>();
            f.add(new Ui.Field("amt", "مبلغ الفاتورة", "٠٠٠",
                1, splitAmount > 0 ? Fmt.money(splitAmount).replace('٫', '.').replace("٬", "") : ""));
            f.add(new Ui.Field("ppl", "على كام واحد؟", "٢", 2, "" + splitPeople));
            ui.form("تقسيم الفاتورة", f, new Ui.FormCb(){ public void done(LinkedHashMap<String,String> r){
                // The amount is overwritten even when it parses to zero, which then hides the
                // message card.
                splitAmount = Fmt.parseMoney(r.get("amt"));
                // A missing or non-numeric count falls back to 2, and anything below 1 is clamped
                // to 1.
                try { splitPeople = Math.max(1, Integer.parseInt(r.get("ppl"))); } catch (Exception e) { splitPeople = 2; }
                act.refresh();
            }});
        }}), ui.lpFull());
        wide(root, ui, big);

        // عدد الأفراد بسرعة
        root.addView(label(ui, "قسمها على كام؟"));
        List<View> cs = new ArrayList<View>();
        // Quick chips cover 2 to 6 and highlight the one equal to splitPeople; a count set through
        // the form outside that range highlights none.
        for (int n = 2; n <= 6; n++) {
            final int nn = n;
            TextView ch = Chips.chip(ui, Fmt.ar(n) + " أفراد", splitPeople == n);
            ui.click(ch, new Runnable(){ public void run(){ splitPeople = nn; act.refresh(); }});
            cs.add(ch);
        }
        LinearLayout sc = ui.card(); sc.addView(Chips.scroll(ui, cs));
        wide(root, ui, sc);

        if (splitAmount > 0) {
            LinearLayout msg = ui.card();
            msg.addView(ui.tv("الرسالة", 13, Theme.text(), 700));
            msg.addView(ui.spacer(6));
            msg.addView(ui.tv(splitText(splitAmount, splitPeople), 12, Theme.muted(), 400), ui.lpFull());
            msg.addView(ui.spacer(10));
            msg.addView(ui.button("ابعت على واتساب", true, new Runnable(){ public void run(){
                Share.whatsapp(act, splitText(splitAmount, splitPeople));
            }}), ui.lpFull());
            wide(root, ui, msg);
        }
        return sv;
    }

    /**
     * Splits with integer division and reports the remainder separately: 1000 over 3 gives 333
     * each with 1 left. The people > 0 guard makes a count of zero give 0 each, with the whole
     * amount as the remainder.
     */
    public static String splitText(long amount, int people) {
        long per = people > 0 ? amount / people : 0;
        long left = amount - per * people;
        StringBuilder sb = new StringBuilder();
        sb.append("الحساب: ").append(Fmt.egp(amount)).append(" على ").append(Fmt.ar(people)).append(" أفراد\n");
        sb.append("نصيب كل واحد: ").append(Fmt.egp(per));
        if (left > 0) sb.append(" (وفاضل ").append(Fmt.egp(left)).append(")");
        sb.append("\nمقسومة بمصروفي");
        return sb.toString();
    }

    /**
     * Section heading in the muted colour, padded 18dp at the sides to line up with the cards.
     */
    static TextView label(Ui ui, String s) {
        TextView t = ui.tv(s, 12, Theme.muted(), 600);
        t.setPadding(ui.dp(18), ui.dp(6), ui.dp(18), ui.dp(8));
        return t;
    }
    /**
     * Every card goes through here so all of them span the width with 16dp side margins and a 10dp
     * gap below.
     */
    static void wide(LinearLayout root, Ui ui, View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
        root.addView(v, lp);
    }
    /**
     * Zero width with weight 1 makes the three stats in one row share its width equally.
     */
    static View stat(Ui ui, String label, String val, int color) {
        LinearLayout col = ui.col(); col.setGravity(Gravity.CENTER);
        col.addView(ui.tv(label, 10.5f, Theme.muted(), 500));
        col.addView(ui.spacer(4));
        col.addView(ui.tv(val, 13, color, 700));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1; col.setLayoutParams(lp);
        return col;
    }
}
