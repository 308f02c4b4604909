/*
 * Builds the screen that lists money movements found in the device's text messages as cards the
 * user can confirm or dismiss. build fills the static current list once, from a copy of debugHits
 * when that is set or from SmsScan.read when SMS permission is granted. Later rebuilds reuse that
 * list until reset clears it. Each card's buttons record the hit's id in smsHandled, save the
 * store, remove the hit from current and call a.refresh, which rebuilds the screen. Without
 * permission or debugHits, only a card asking for permission is shown.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * شاشة «من الرسايل»: تقرأ رسايل البنك/المحفظة/فوري/الحوالات من جهاز المستخدم
 * وتحوّلها لمصروفات جاهزة للتأكيد.
 */
public class ScreenSms {
    /** عيّنة تجريبية للمعاينة بالموك. */
    public static java.util.List<SmsParser.Hit> debugHits = null;
    /**
     * Cached hits shared by every rebuild and trimmed by the card buttons. Null means the next
     * build scans again.
     */
    private static java.util.List<SmsParser.Hit> current = null;
    public static void reset() { current = null; }

    public static View build(MainActivity a) {
        final Ui u = a.ui; final Store st = a.store; Data d = st.data;
        // A non-null debugHits counts as permission, so the list and cards render even when
        // hasSms() is false.
        final boolean perm = a.hasSms() || debugHits != null; // الموك بيتخطى الإذن
        // Only the first build after reset fills the list. Later refreshes reuse it, so hits that
        // were confirmed or dismissed stay gone without a new scan.
        if (current == null) {
            // The copy lets card buttons remove items from current without changing debugHits.
            // With no permission and no debug sample, the list is empty.
            current = (debugHits != null) ? new java.util.ArrayList<>(debugHits)
                    : a.hasSms() ? SmsScan.read(a, d, 90, 300) : new java.util.ArrayList<>();
        }
        ScrollView sv = u.screenScroll(); LinearLayout c = u.col();
        c.setPadding(0, u.dp(6), 0, u.dp(26));
        sv.addView(c, u.lpFull());
        c.addView(a.header("من الرسايل", new String[]{
                "مصروفي بيقرا رسايل البنك، وإنستاباي، وفودافون كاش، واتصالات كاش، وفوري، ويحوّلها لمصاريف جاهزة.",
                "القراية بتحصل على تليفونك بس. مفيش رسالة بتطلع من الجهاز ومفيش سيرفر.",
                "كل حركة بتشوفها الأول: لو صح اضغط «سجّلها»، ولو مش مصروف اضغط «مش مصروف». ومش هتتسأل عنها تاني.",
                "لو مش عايز تسمح بالقراية، التطبيق بيفضل شغال عادي وتقدر تسجل كل حاجة بإيدك."}));

        c.addView(u.spacer(6));
        // Returns before the summary bar and cards are added, so none of the hits are rendered.
        if (!perm) { c.addView(permissionCard(a), wide(u, 0)); return sv; }

        // شريط: عدد الحركات اللي اتلقت
        LinearLayout bar = u.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        LinearLayout br = u.row();
        br.addView(u.iconBox("envelope", 38, Theme.greenSoft(), Theme.green()));
        br.addView(u.hspacer(10));
        LinearLayout bc = u.col();
        bc.addView(u.tv(current.isEmpty() ? "مفيش رسايل جديدة" : "لقيت " + Fmt.ar(current.size()) + " حركة في رسايلك", 14.5f, Theme.text(), 700), u.lpWrap());
        bc.addView(u.spacer(3));
        bc.addView(u.tv("آخر ٩٠ يوم · بتتسجل لما توافق بس", 11f, Theme.muted(), 500), u.lpWrap());
        br.addView(bc, u.lpWeight(1));
        // Clearing current before refresh makes the rebuilt screen run a fresh read.
        LinearLayout btnAgain = u.button("افحص تاني", false, new Runnable() { public void run() { reset(); a.refresh(); } });
        bar.addView(br);
        bar.addView(u.spacer(10));
        bar.addView(btnAgain, u.lpFull());
        c.addView(bar, wide(u, 0));

        if (current.isEmpty()) {
            LinearLayout em = u.card();
            em.setGravity(Gravity.CENTER);
            em.addView(u.tv("مفيش حركات جديدة في الرسايل", 13f, Theme.muted(), 500));
            em.addView(u.spacer(4));
            em.addView(u.tv("لو وصلك مصروف جديد، افحص تاني وهو هيظهر هنا", 11f, Theme.muted(), 500));
            c.addView(em, wide(u, 4));
        }
        // Cards appear in list order, each with a 4dp top margin from wide.
        for (int i = 0; i < current.size(); i++) c.addView(hitCard(a, current.get(i)), wide(u, 4));
        return sv;
    }

    static View permissionCard(final MainActivity a) {
        final Ui u = a.ui; LinearLayout p = u.card();
        p.addView(u.iconBox("envelope", 44, Theme.greenSoft(), Theme.green()));
        p.addView(u.spacer(12));
        p.addView(u.tv("خليني أقرا رسايل البنك وأسجل مصاريفك لوحدي", 15.5f, Theme.text(), 700));
        p.addView(u.spacer(8));
        p.addView(u.tv("لو سمحت لي، هقرا رسايل البنك والمحافظ اللي على التليفون.", 12.5f, Theme.muted(), 400));
        p.addView(u.spacer(6));
        p.addView(u.tv("هطلع منها المصاريف بس، وهسيب كل رسالة تانية في حالها.", 12.5f, Theme.muted(), 400));
        p.addView(u.spacer(6));
        p.addView(u.tv("مفيش أي رسالة بتطلع من تليفونك. التطبيق أصلاً مفيهوش نت.", 12.5f, Theme.muted(), 400));
        p.addView(u.spacer(6));
        p.addView(u.tv("ولو مش مرتاح، ارفض عادي. التطبيق هيشتغل زي ما هو، وتقدر تسجل كل مصروف بإيدك.", 12.5f, Theme.muted(), 400));
        p.addView(u.spacer(14));
        p.addView(u.button("اسمح لي أقرا الرسايل", true, 16.5f, new Runnable() { public void run() { a.askSms(); } }), u.lpFull());
        return p;
    }

    static View hitCard(final MainActivity a, final SmsParser.Hit h) {
        final Ui u = a.ui; final Store st = a.store;
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        // A dir of 0 means an expense and any other value means income. This same test picks the
        // label, colour, sign and saved type.
        r.addView(u.tv(h.dir == SmsParser.OUT ? "مصروف" : "دخل", 11f, h.dir == SmsParser.OUT ? Theme.AMBER : Theme.green(), 700));
        r.addView(u.hspacer(6));
        r.addView(u.pill(h.source, Theme.muted(), Theme.card2(), 0));
        r.addView(u.flexSpacer());
        r.addView(u.tv((h.dir == SmsParser.OUT ? "−" : "+") + Fmt.money(h.amount), 16f, Theme.text(), 800), u.lpWrap());
        c.addView(r);
        c.addView(u.spacer(8));
        LinearLayout mid = u.row();
        LinearLayout mc = u.col();
        mc.addView(u.tv(h.title, 13f, Theme.text(), 600), u.lpWrap());
        mc.addView(u.spacer(3));
        mc.addView(u.tv(Fmt.dayMonth(h.date) + " · " + st.data.catName(h.category), 10.5f, Theme.muted(), 500), u.lpWrap());
        mid.addView(mc, u.lpWeight(1));
        c.addView(mid);
        c.addView(u.spacer(6));
        TextView body = u.tv(Fmt.arabize(h.body), 10.5f, Theme.muted(), 400);
        body.setMaxLines(2); body.setEllipsize(android.text.TextUtils.TruncateAt.END);
        c.addView(body, u.lpFull());
        c.addView(u.spacer(10));
        LinearLayout btns = u.row();
        final LinearLayout bOk = u.button("سجّلها", true, new Runnable() { public void run() {
            Data.Txn t = new Data.Txn();
            t.id = Store.newId("t"); t.amount = h.amount;
            // Income gets an empty category id; only expenses keep the hit's category.
            t.type = h.dir == SmsParser.OUT ? Data.T_EXPENSE : Data.T_INCOME;
            t.catId = h.dir == SmsParser.OUT ? h.category : "";
            // Saves to the first wallet, or to an empty wallet id when there are no wallets.
            t.walletId = st.data.wallets.isEmpty() ? "" : st.data.wallets.get(0).id;
            t.note = h.title; t.date = h.date;
            // The id goes into smsHandled in the same save as the new transaction, so both are
            // persisted together.
            st.data.txns.add(t); st.data.smsHandled.add(h.id); st.save();
            // Removing h from the cached list, which is not null, makes the rebuild drop this card
            // without rescanning.
            current.remove(h); u.toast("اتسجلت من الرسالة"); a.refresh();
        }});
        // Dismissing follows the confirm path but adds no transaction; it only marks the id
        // handled, saves and drops the card.
        btns.addView(u.button("مش مصروف", false, new Runnable() { public void run() {
            st.data.smsHandled.add(h.id); st.save(); current.remove(h); a.refresh();
        }}), u.lpWeight(1));
        btns.addView(u.hspacer(8));
        btns.addView(bOk, u.lpWeight(1));
        c.addView(btns);
        return c;
    }

    /**
     * Layout params for full-width cards of wrapped height. Margins are 16dp on each side, 10dp at
     * the bottom and a caller-chosen top. For example, wide(u, 4) gives a 4dp top margin.
     */
    static LinearLayout.LayoutParams wide(Ui u, float top) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(16), u.dp(top), u.dp(16), u.dp(10));
        return lp;
    }
}
