/*
 * Builds the scrollable home screen as one vertical column of views, rebuilt from scratch on each
 * call to build. The data, the Ui helper and the clock value are all read from the MainActivity
 * once, and every card helper reads the same fields, so all figures on screen agree with one
 * moment in time. Cards are laid out in a fixed order, some only when their data exists. Taps
 * never edit data here: they route through MainActivity.open with a screen key and an optional id,
 * or open TxnSheet or Tts.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

// Home screen: hero net-worth ring, runway, jamaeya, SMS card, occasion,
// quick-add, insights, today's txns.
public class ScreenHome {
    /**
     * Returns the outer ScrollView, which holds a single column c that every section is appended
     * to in order, so moving a block means moving its addView call.
     */
    public static View build(final MainActivity a) {
        final Ui u = a.ui;
        Data d = a.store.data;
        // A single captured timestamp; the month name, runway, budget window, Friday check and
        // today's list all derive from it rather than from separate clock reads.
        long now = a.now;

        ScrollView scroll = u.screenScroll();
        LinearLayout c = u.col();
        c.setPadding(0, u.dp(6), 0, u.dp(24));
        // A ScrollView takes only one direct child, so every later section goes into c and never
        // into scroll.
        scroll.addView(c, u.lpFull());

        // header
        c.addView(header(a));
        c.addView(u.spacer(2));

        // hero circular gauge with the net number in the middle
        FrameLayout ringBox = new FrameLayout(a);
        RingView ring = new RingView(a);
        // ringProgress is computed by Calc from the same data and time; RingView only draws the
        // value it is given.
        ring.progress = Calc.ringProgress(d, now);
        int rs = u.dp(216);
        // The ring is a fixed 216dp square centred inside a 238dp tall frame, and the text column
        // below is overlaid on top of it in the same frame, so the number sits in the middle of
        // the ring.
        ringBox.addView(ring, new FrameLayout.LayoutParams(rs, rs, Gravity.CENTER));
        LinearLayout gc = u.col();
        gc.setGravity(Gravity.CENTER_HORIZONTAL);
        // Calendar.MONTH is zero based, so it indexes Fmt.MONTHS directly; January gives index 0.
        gc.addView(u.centered(u.tv("فاضلك في " + Fmt.MONTHS[Fmt.cal(now).get(Calendar.MONTH)], 12, Theme.muted(), 500)));
        gc.addView(u.spacer(2));
        // big number = wallet cash + what you're owed - what you owe
        gc.addView(u.centered(u.tv(Fmt.money(Calc.bigNumber(d)), 42, Theme.text(), 800)));
        gc.addView(u.spacer(2));
        gc.addView(u.centered(u.tv("جنيه مصري", 12, Theme.green(), 600)));
        // The overlay column is 210dp wide, slightly narrower than the 216dp ring, so long amounts
        // wrap inside the ring's width instead of spilling past it.
        ringBox.addView(gc, new FrameLayout.LayoutParams(u.dp(210), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ringBox.setLayoutParams(u.lpFull(u.dp(238)));
        c.addView(ringBox);

        TextView ringNote = u.tv("كاش + اللي ليك − اللي عليك", 11, Theme.muted(), 500);
        ringNote.setGravity(Gravity.CENTER);
        c.addView(ringNote, u.lpFull());
        c.addView(u.spacer(10));

        // runway card
        LinearLayout run = u.col();
        run.setBackground(u.box(Theme.dark ? 0xFF0B1714 : 0xFFEDF8F2, 16, Theme.dark ? 0x552ED89C : 0x440E9A6C, 1));
        run.setPadding(u.dp(14), u.dp(12), u.dp(14), u.dp(12));
        LinearLayout rv = u.row();
        // runwayDays has three outcomes used below: a negative value shows the prompt to start
        // logging expenses, zero says the money has run out at this pace, and a positive count
        // shows the days left.
        int days = Calc.runwayDays(d, now);
        String rt;
        if (days < 0) rt = "سجّل مصاريفك وأنا أقولك فلوسك تخلص إمتى";
        else if (days == 0) rt = "فلوسك خلصت بالسرعة دي";
        else rt = "بالسرعة دي فاضلك " + Fmt.ar(days) + " يوم";
        rv.addView(u.tv(rt, 14.5f, Theme.text(), 700));
        rv.addView(u.flexSpacer());
        rv.addView(u.tv("والشهر باقي " + Fmt.ar(Calc.daysLeftInMonth(now)), 11.5f, Theme.muted(), 500));
        rv.addView(u.hspacer(6));
        rv.addView(u.dot(Theme.green(), 6));
        run.addView(rv);
        // The approximate end date line only appears for a positive runway; for example 12 days
        // shows the count and then the date from runwayDate.
        if (days > 0) {
            run.addView(u.spacer(4));
            run.addView(u.tv("يعني تقريبًا لحد " + Fmt.dayMonth(Calc.runwayDate(d, now)), 11, Theme.muted(), 500));
        }
        // The runway card gets no top margin and a 16dp side margin, wider than the 14dp used for
        // the smaller cards further down.
        addBlock(u, c, run, 0, 16);

        // badges
        LinearLayout badges = u.row();
        badges.setGravity(Gravity.CENTER);
        badges.addView(badge(u, "بدون حساب خالص"));
        badges.addView(u.hspacer(8));
        badges.addView(badge(u, "مجاني بدون إعلانات"));
        c.addView(badges, u.lpFull());
        c.addView(u.spacer(12));

        // wallets summary line
        LinearLayout wr = u.row();
        wr.setPadding(u.dp(18), u.dp(2), u.dp(18), u.dp(6));
        StringBuilder sb = new StringBuilder("المحافظ: ");
        // Joins each wallet as name plus its balance, separated by a dot; with no wallets only the
        // label is shown. Balances come from Calc.walletBalance per wallet id, so the loop does
        // one lookup per wallet.
        for (int i = 0; i < d.wallets.size(); i++) {
            if (i > 0) sb.append(" · ");
            sb.append(d.wallets.get(i).name).append(" ").append(Fmt.money(Calc.walletBalance(d, d.wallets.get(i).id)));
        }
        wr.addView(u.tv(sb.toString(), 11.5f, Theme.muted(), 500));
        wr.addView(u.flexSpacer());
        wr.addView(u.link("تعديل ›", () -> a.open("wallets", null)));
        // Both the link and the whole row open the wallets screen, so a tap anywhere on the line
        // works.
        u.click(wr, () -> a.open("wallets", null));
        c.addView(wr);

        // jamaeya card
        if (!d.jamaeyat.isEmpty()) {
            addBlock(u, c, jamaeyaCard(a, d.jamaeyat.get(0)), 0, 14);
        }

        // SMS card
        addBlock(u, c, smsCard(a), 0, 14);

        // occasion card
        if (!d.occasions.isEmpty()) {
            addBlock(u, c, occasionCard(a, d.occasions.get(0)), 0, 14);
        }

        // quick add row
        c.addView(quickAdd(a), u.lpFull());
        c.addView(u.spacer(10));

        // smart alerts: next due installment, top budget, coffee count,
        // forgotten subscription, savings goal and month comparison
        Data.Commitment nx = Calc.nextCommitment(d);
        if (nx != null) { addBlock(u, c, commitmentCard(a, nx), 0, 14); }
        Data.Category tb = Calc.topBudget(d, now);
        if (tb != null) { addBlock(u, c, budgetCard(a, tb), 0, 14); }
        int cc = Calc.countInCategory(d, "coffee", Calc.startOfMonth(now), now);
        // The coffee card needs at least two coffee expenses since the start of the month; a
        // single one shows nothing.
        if (cc >= 2) { addBlock(u, c, coffeeCard(a, cc), 0, 14); }
        Data.Recurring fo = null;
        // Stops at the first recurring entry that Calc.isForgotten flags, so at most one forgotten
        // subscription card appears even if several qualify.
        for (Data.Recurring rc : d.recurrings) if (Calc.isForgotten(rc, now)) { fo = rc; break; }
        if (fo != null) { addBlock(u, c, forgotCard(a, fo), 0, 14); }
        if (!d.goals.isEmpty()) { addBlock(u, c, goalCard(a, d.goals.get(0)), 0, 14); }
        // The month comparison is skipped whenever the ramadan setting is on; when it runs,
        // compareCard may still return a hidden spacer.
        if (!d.settings.ramadan) { addBlock(u, c, compareCard(a), 0, 14); }

        // weekly voice report teaser, shown on Fridays
        if (d.settings.voiceReport && Fmt.cal(now).get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            LinearLayout vc = u.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
            LinearLayout vr = u.row();
            vr.addView(u.iconBox("star", 36, Theme.greenSoft(), Theme.green()));
            vr.addView(u.hspacer(10));
            LinearLayout vt = u.col();
            vt.addView(u.tv("تقرير الأسبوع جاهز", 13.5f, Theme.text(), 700));
            vt.addView(u.spacer(3));
            vt.addView(u.tv("٣٠ ثانية بالصوت: صرفت كام وأكتر حاجة فين.", 11, Theme.muted(), 500));
            vr.addView(vt, u.lpWeight(1));
            vc.addView(vr);
            vc.addView(u.spacer(10));
            vc.addView(u.button("اسمع التقرير", true, new Runnable() {
                // Speaks the text from ScreenData.weekly through Tts when the button is pressed;
                // nothing is generated until then.
                public void run() { Tts.speak(a, ScreenData.weekly(a)); }
            }), u.lpFull());
            addBlock(u, c, vc, 0, 14);
        }

        // today's transactions
        c.addView(todayHeader(a), u.lpFull());
        // Today's transactions come from Calc.txnsOnDay for the same now; an empty list shows a
        // prompt card with a link to add an expense instead.
        List<Data.Txn> today = Calc.txnsOnDay(d, now);
        if (today.isEmpty()) {
            LinearLayout ec = u.card();
            ec.setGravity(Gravity.CENTER);
            ec.addView(u.tv("لسه مفيش مصاريف النهاردة", 13.5f, Theme.muted(), 500));
            ec.addView(u.spacer(6));
            ec.addView(u.link("سجّل أول مصروف", new Runnable() {
                public void run() { a.open("add", null); }
            }));
            addBlock(u, c, ec, 6, 16);
        } else {
            for (final Data.Txn t : today) {
                // Each transaction row gets a 4dp top margin, so rows sit close together, unlike
                // the empty card's 6dp.
                addBlock(u, c, txnRow(a, t), 4, 16);
            }
        }

        return scroll;
    }

    /**
     * Adds v full width with wrap-content height, with equal side margins, the given top margin
     * and no bottom margin; top and side are in dp.
     */
    static void addBlock(Ui u, LinearLayout parent, View v, float top, float side) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(side), u.dp(top), u.dp(side), 0);
        parent.addView(v, lp);
    }

    /**
     * Header row: a small logo square and app name on one side, a flexible gap, then the info
     * button, the settings overflow button and a date pill.
     */
    static View header(final MainActivity a) {
        final Ui u = a.ui;
        LinearLayout h = u.row();
        h.setPadding(u.dp(16), u.dp(2), u.dp(14), u.dp(2));
        FrameLayout lb = new FrameLayout(a);
        lb.setBackground(u.box(Theme.green(), 10, 0, 0));
        lb.setLayoutParams(new LinearLayout.LayoutParams(u.dp(30), u.dp(30)));
        // The letter on the logo square switches colour with Theme.dark so it stays readable on
        // the green background.
        TextView dt = u.tv("م", 15, Theme.dark ? 0xFF06120E : 0xFFFFFFFF, 800);
        dt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        lb.addView(dt);
        h.addView(lb);
        h.addView(u.hspacer(8));
        TextView appName = u.tv("مصروفي", 19, Theme.text(), 800);
        appName.setSingleLine(true);
        h.addView(appName, u.lpWrap());
        h.addView(u.flexSpacer());

        // header actions: info (what's what), overflow (settings),
        // and the date.
        h.addView(u.iconBtn("info", Theme.muted(), 14, new Runnable() {
            public void run() {
                // Opens an explanatory dialog whose lines describe the big number, the ring, the
                // runway and the cards, in the same order the screen builds them.
                u.info("إيه اللي في الشاشة دي؟", new String[]{
                    "الرقم الكبير = كاش المحافظ + الفلوس اللي ليك − الفلوس اللي عليك. يعني رقم واحد حقيقي بدل ما تفتكر إن معاك أكتر من اللي معاك.",
                    "الدايرة حوالين الرقم بتوريك نسبة الفلوس اللي لسه فاضلة من ميزانية الشهر.",
                    "تحت الرقم: بالسرعة اللي بتصرف بيها، فاضلك كام يوم قبل ما الفلوس تخلص، والشهر باقي كام يوم.",
                    "بعد كده كارت الجمعية، وكارت المناسبة اللي بتجمع مصاريفها لوحدها.",
                    "أزرار سريعة: أكل، مواصلات، البيت، وتاني.",
                    "تحت: أقرب التزام عليك، والفئة اللي قربت تخلص ميزانيتها، ومصاريف النهاردة.",
                    "كل ده على تليفونك وبس. مفيش حساب ومفيش نت."
                });
            }
        }));
        h.addView(u.iconBtn("dots", Theme.muted(), 15, new Runnable() {
            public void run() { a.open("settings", null); }
        }));
        h.addView(u.hspacer(2));
        TextView date = u.pill(Fmt.dayMonth(a.now), Theme.muted(), Theme.card(), Theme.stroke());
        date.setSingleLine(true);
        h.addView(date, u.lpWrap());
        return h;
    }

    /**
     * A rounded pill with a green dot and a short label, used for the two badges under the runway
     * card.
     */
    static View badge(Ui u, String text) {
        LinearLayout b = u.row();
        b.setPadding(u.dp(11), u.dp(6), u.dp(11), u.dp(6));
        b.setBackground(u.box(Theme.card(), 30, Theme.stroke(), 1));
        b.addView(u.dot(Theme.green(), 6));
        b.addView(u.hspacer(6));
        b.addView(u.tv(text, 11, Theme.muted(), 500));
        return b;
    }

    /**
     * Jamaeya summary card; figures come straight from the Jamaeya fields, with members.size()
     * used as the number of payments.
     */
    static View jamaeyaCard(final MainActivity a, final Data.Jamaeya j) {
        final Ui u = a.ui;
        LinearLayout card = u.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        LinearLayout top = u.row();
        top.addView(u.tv("الجمعية", 11.5f, Theme.green(), 700));
        top.addView(u.flexSpacer());
        top.addView(u.pill("شغّالة دلوقتي", Theme.green(), Theme.greenSoft(), 0));
        card.addView(top);
        card.addView(u.spacer(8));
        LinearLayout nm = u.row();
        nm.addView(u.tv(j.name + " · " + Fmt.ar(j.members.size()) + " أفراد", 15.5f, Theme.text(), 700));
        card.addView(nm);
        card.addView(u.spacer(12));
        LinearLayout meta = u.row();
        // The turn month is startMonth moved forward by myTurn minus one, so a turn of 1 is the
        // start month and a turn of 3 is two months later.
        meta.addView(col(u, "دورك", Fmt.monthYear(Calc.addMonths(j.startMonth, j.myTurn - 1))), u.lpWeight(1));
        meta.addView(col(u, "دفعت", Fmt.ar(j.myPaid) + " من " + Fmt.ar(j.members.size())), u.lpWeight(1));
        meta.addView(col(u, "كل شهر", Fmt.egp(j.monthly)), u.lpWeight(1));
        card.addView(meta);
        card.addView(u.spacer(10));
        // Progress is passed in thousandths with integer division: 3 paid of 10 members gives 3000
        // / 10 = 300; an empty member list gives 0 instead of dividing by zero.
        card.addView(u.bar(j.members.size() == 0 ? 0 : j.myPaid * 1000 / j.members.size(), Theme.green(), 6));
        card.addView(u.spacer(10));
        LinearLayout ph = u.row();
        // Remaining payments are floored at zero, so paying more than the member count never shows
        // a negative number.
        ph.addView(u.tv("باقي " + Fmt.ar(Math.max(0, j.members.size() - j.myPaid)) + " دفعات", 11, Theme.muted(), 500));
        ph.addView(u.flexSpacer());
        // The payout shown is the monthly amount times the member count, for example 500 per month
        // with 10 members gives 5000.
        ph.addView(u.tv("هتستلم " + Fmt.egp(j.monthly * j.members.size()), 11.5f, Theme.green(), 700));
        card.addView(ph);
        u.click(card, new Runnable() {
            public void run() { a.open("jamaeyaDetail", j.id); }
        });
        return card;
    }

    /**
     * A centred label over value pair used for the three equal-weight columns of the jamaeya card.
     */
    static View col(Ui u, String label, String value) {
        LinearLayout c = u.col();
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        c.addView(u.tv(label, 10.5f, Theme.muted(), 500));
        c.addView(u.spacer(4));
        c.addView(u.tv(value, 12.5f, Theme.text(), 700));
        return c;
    }

    static View smsCard(final MainActivity a) {
        final Ui u = a.ui;
        // The card counts as read when the activity reports SMS access or ScreenSms.debugHits is
        // set; either one switches both text lines to the read wording.
        boolean read = a.hasSms() || ScreenSms.debugHits != null;
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        r.addView(u.iconBox("envelope", 38, Theme.greenSoft(), Theme.green()));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        t.addView(u.tv(read ? "من رسايل البنك" : "اقرا رسايل البنك", 14, Theme.text(), 700), u.lpWrap());
        t.addView(u.spacer(3));
        t.addView(u.tv(read ? "افحص رسايلك وأنا أسجل الحركات لوحدي" : "خلي مصروفي يسجل مصاريفك لوحده", 11, Theme.muted(), 500), u.lpWrap());
        r.addView(t, u.lpWeight(1));
        // The arrow icon is built with a null action, so only the card's own click handler
        // responds to taps.
        r.addView(u.iconBtn("back", Theme.muted(), 14, null), u.lpWrap());
        c.addView(r);
        u.click(c, new Runnable() {
            public void run() { a.open("sms", null); }
        });
        return c;
    }

    static View occasionCard(final MainActivity a, final Data.Occasion o) {
        final Ui u = a.ui;
        // Spent total and expense count are both derived by Calc from the occasion id, not stored
        // on the Occasion itself.
        long spent = Calc.spentOnOccasion(a.store.data, o.id);
        int count = Calc.occasionCount(a.store.data, o.id);
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        r.addView(u.iconBox("gift", 38, Theme.greenSoft(), Theme.green()));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        t.addView(u.tv(o.name, 14.5f, Theme.text(), 700));
        t.addView(u.spacer(3));
        t.addView(u.tv(occKind(o.kind) + " · " + Fmt.ar(count) + " مصاريف", 11, Theme.muted(), 500));
        r.addView(t, u.lpWeight(1));
        LinearLayout am = u.col();
        am.setGravity(Gravity.CENTER);
        am.addView(u.tv(Fmt.egp(spent), 13.5f, Theme.green(), 700), u.lpWrap());
        // The target line appears only for a positive target; zero or negative targets show just
        // the spent amount.
        if (o.target > 0) {
            am.addView(u.spacer(3));
            am.addView(u.tv("من " + Fmt.money(o.target), 10.5f, Theme.muted(), 500), u.lpWrap());
        }
        r.addView(am);
        c.addView(r);
        u.click(c, new Runnable() {
            public void run() { a.open("occasionDetail", o.id); }
        });
        return c;
    }

    /**
     * Maps the occasion kind code to its label; 0, 1 and 2 have their own labels and any other
     * value falls back to the generic one.
     */
    static String occKind(int k) {
        switch (k) {
            case Data.OCC_WEDDING: return "فرح";
            case Data.OCC_SOBOUA: return "سبوع";
            case Data.OCC_AZOUMA: return "عزومة";
            default: return "مناسبة";
        }
    }

    /**
     * Four equal tiles that open the add screen with a preset category key.
     */
    static View quickAdd(final MainActivity a) {
        final Ui u = a.ui;
        LinearLayout row = u.row();
        row.setPadding(u.dp(16), 0, u.dp(16), 0);
        // Each entry is category key, label and icon name, in that order; index 0 is the key
        // passed to the add screen.
        String[][] qa = {{"food", "أكل", "fork"}, {"transport", "مواصلات", "bus"},
                {"home", "البيت", "home"}, {"other", "تاني", "plus"}};
        for (int i = 0; i < qa.length; i++) {
            // Copied into a final local so each tile's click handler keeps its own category
            // instead of reading the loop index later.
            final String cat = qa[i][0];
            LinearLayout tile = u.col();
            tile.setGravity(Gravity.CENTER);
            tile.setPadding(u.dp(6), u.dp(12), u.dp(6), u.dp(11));
            tile.setBackground(u.box(Theme.card(), 14, Theme.stroke(), 1));
            // Only the fourth tile, index 3, gets the green icon colour; the others use the text
            // colour.
            tile.addView(new IconView(a, qa[i][2], i == 3 ? Theme.green() : Theme.text()),
                    u.lp(u.dp(20), u.dp(20)));
            tile.addView(u.spacer(7));
            tile.addView(u.tv(qa[i][1], 11, Theme.muted(), 500));
            u.click(tile, new Runnable() {
                public void run() { a.open("add", cat); }
            });
            // Zero width with weight 1 makes the tiles share the row equally; every tile after the
            // first gets an 8dp start gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            if (i > 0) lp.setMargins(u.dp(8), 0, 0, 0);
            row.addView(tile, lp);
        }
        return row;
    }

    // next installment due
    static View commitmentCard(final MainActivity a, final Data.Commitment co) {
        final Ui u = a.ui;
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        // The avatar shows the first character of the person's name, or a question mark when the
        // name is null or empty.
        r.addView(u.circle(co.person != null && co.person.length() > 0 ? co.person.substring(0, 1) : "؟", 38, Theme.card2(), Theme.text(), 15));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        // dir 0 reads as money owed by the user to the person; any other value reads as money owed
        // to the user, and the amount colour on the right follows the same split.
        t.addView(u.tv((co.dir == Data.DIR_OWE ? "عليا ل" : "ليا من ") + co.person, 14, Theme.text(), 700));
        t.addView(u.spacer(3));
        t.addView(u.tv(co.title + " · باقي " + Fmt.ar(co.remaining) + " أقساط", 11, Theme.muted(), 500));
        r.addView(t, u.lpWeight(1));
        r.addView(u.tv(Fmt.egp(co.monthly), 13.5f, co.dir == Data.DIR_OWE ? Theme.AMBER : Theme.green(), 700), u.lpWrap());
        c.addView(r);
        u.click(c, new Runnable() {
            public void run() { a.open("commitments", null); }
        });
        return c;
    }

    // budget usage of the top category (per mille)
    static View budgetCard(final MainActivity a, final Data.Category k) {
        final Ui u = a.ui;
        long spent = Calc.spentInCategory(a.store.data, k.id, Calc.startOfMonth(a.now), a.now);
        // Usage is in thousandths of the budget: spent 850 of a 1000 budget gives 850, shown as
        // 85٪ after dividing by ten. A zero or negative budget yields 0 instead of dividing.
        int pct = k.budget <= 0 ? 0 : (int) (spent * 1000 / k.budget);
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        r.addView(u.iconBox(k.icon, 38, Theme.card2(), k.color));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        t.addView(u.tv(k.name, 14, Theme.text(), 700));
        t.addView(u.spacer(3));
        t.addView(u.tv("صرفت " + Fmt.money(spent) + " من " + Fmt.money(k.budget), 11, Theme.muted(), 500));
        r.addView(t, u.lpWeight(1));
        // The percentage text switches to the warning colour from 800, that is 80 percent and
        // above.
        r.addView(u.tv(Fmt.ar(pct / 10) + "٪", 13.5f, pct >= 800 ? Theme.AMBER : Theme.green(), 700));
        c.addView(r);
        c.addView(u.spacer(9));
        // The bar has three colour bands: below 800 green, 800 to 999 the warning colour, and 1000
        // or more a third colour for an exceeded budget.
        c.addView(u.bar(pct, pct >= 1000 ? Theme.RED : (pct >= 800 ? Theme.AMBER : Theme.green()), 6));
        u.click(c, new Runnable() {
            public void run() { a.open("budget", null); }
        });
        return c;
    }

    // coffee count this month and what it cost
    static View coffeeCard(final MainActivity a, int count) {
        final Ui u = a.ui;
        // Spending is summed over the same month window used for the count in build, so the count
        // and amount match.
        long spent = Calc.spentInCategory(a.store.data, "coffee", Calc.startOfMonth(a.now), a.now);
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        r.addView(u.iconBox("cafe", 38, Theme.card2(), Theme.AMBER));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        t.addView(u.tv(Fmt.ar(count) + " قهوة الشهر ده", 14, Theme.text(), 700), u.lpWrap());
        t.addView(u.spacer(3));
        t.addView(u.tv("الحاجات الصغيرة اللي بتاكل الفلوس", 11, Theme.muted(), 500), u.lpWrap());
        r.addView(t, u.lpWeight(1));
        r.addView(u.tv(Fmt.egp(spent), 13.5f, Theme.AMBER, 700), u.lpWrap());
        c.addView(r);
        // No click handler is attached, so this card is informational only.
        return c;
    }

    // top category this month compared with last month
    static View compareCard(final MainActivity a) {
        final Ui u = a.ui;
        Data d = a.store.data;
        long s = Calc.startOfMonth(a.now);
        Data.Category top = Calc.topCategoryBetween(d, s, a.now);
        // Returns a hidden spacer instead of a card when there is no top category this month, so
        // addBlock still has a view to add; hidden, because addBlock's wrap-content height would
        // let a bare view take all the height left and push today's list out of sight.
        View none = u.spacer(0); none.setVisibility(View.GONE);
        if (top == null) return none;
        long cur = Calc.spentInCategory(d, top.id, s, a.now);
        long prev = Calc.spentInCategory(d, top.id, Calc.lastMonthStart(a.now), Calc.lastMonthEnd(a.now));
        // Also returns the hidden spacer when last month's spend in that category is zero or less,
        // so no comparison is made against nothing.
        if (prev <= 0) return none;
        // A positive difference means more spent than last month and uses the warning icon colour;
        // for example 1200 now against 1000 before shows +200. A negative difference prints its
        // absolute value after a minus sign.
        long diff = cur - prev;
        String txt;
        if (diff == 0) txt = top.name + " زي الشهر اللي فات بالظبط";
        else if (diff > 0) txt = top.name + " +" + Fmt.money(diff) + " عن الشهر اللي فات";
        else txt = top.name + " −" + Fmt.money(-diff) + " عن الشهر اللي فات";
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        r.addView(u.iconBox("chart", 38, Theme.card2(), diff > 0 ? Theme.AMBER : Theme.green()));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        t.addView(u.tv(txt, 13.5f, Theme.text(), 700), u.lpWrap());
        t.addView(u.spacer(3));
        t.addView(u.tv("مقارنة بنفسك، مش برقم مخترع", 11, Theme.muted(), 500), u.lpWrap());
        r.addView(t, u.lpWeight(1));
        c.addView(r);
        return c;
    }

    // forgotten subscription
    static View forgotCard(final MainActivity a, final Data.Recurring rc) {
        final Ui u = a.ui;
        LinearLayout c = u.card(Theme.dark ? 0x66E5A44C : 0x44E5A44C);
        LinearLayout r = u.row();
        r.addView(u.iconBox("clock", 38, Theme.card2(), Theme.AMBER));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        // The months count is taken from the subscription's lastDate to now by Calc.monthsSince.
        int months = Calc.monthsSince(rc.lastDate, a.now);
        t.addView(u.tv("اشتراك مش فاتحه من " + Fmt.ar(months) + " شهور", 13.5f, Theme.text(), 700), u.lpWrap());
        t.addView(u.spacer(3));
        t.addView(u.tv(rc.title + " · بيتخصم " + Fmt.egp(rc.amount) + " كل شهر", 11, Theme.muted(), 500), u.lpWrap());
        r.addView(t, u.lpWeight(1));
        c.addView(r);
        u.click(c, new Runnable() {
            public void run() { a.open("subs", null); }
        });
        return c;
    }

    // savings goal with the monthly amount needed
    static View goalCard(final MainActivity a, final Data.Goal g) {
        final Ui u = a.ui;
        LinearLayout c = u.card();
        LinearLayout r = u.row();
        r.addView(u.iconBox("star", 38, Theme.card2(), Theme.green()));
        r.addView(u.hspacer(10));
        LinearLayout t = u.col();
        t.addView(u.tv(g.name, 14, Theme.text(), 700), u.lpWrap());
        t.addView(u.spacer(3));
        // The monthly saving and the reach date both come from Calc, the date measured from now.
        t.addView(u.tv("تحوش " + Fmt.egp(Calc.goalMonthly(g)) + " كل شهر وتوصل " + Fmt.monthYear(Calc.goalDate(g, a.now)), 11, Theme.muted(), 500), u.lpWrap());
        r.addView(t, u.lpWeight(1));
        c.addView(r);
        c.addView(u.spacer(9));
        // Progress in thousandths, computed in long and capped at 1000, so saved 1500 against a
        // target of 1000 shows a full bar rather than 1500; a zero target gives 0.
        c.addView(u.bar(g.target <= 0 ? 0 : (int) Math.min(1000L, g.saved * 1000L / g.target), Theme.green(), 5));
        u.click(c, new Runnable() {
            public void run() { a.open("goal", null); }
        });
        return c;
    }

    /**
     * Section title for today's list, with a link that opens the full transaction list.
     */
    static View todayHeader(final MainActivity a) {
        final Ui u = a.ui;
        LinearLayout r = u.row();
        r.setPadding(u.dp(18), u.dp(6), u.dp(18), u.dp(6));
        r.addView(u.tv("النهاردة", 15, Theme.text(), 700));
        r.addView(u.flexSpacer());
        r.addView(u.link("كل المصاريف ›", new Runnable() {
            public void run() { a.open("all", null); }
        }));
        return r;
    }

    // txn types: 1 = income, 2 = transfer, otherwise expense
    static View txnRow(final MainActivity a, final Data.Txn t) {
        final Ui u = a.ui;
        Data d = a.store.data;
        // The category may be missing; the colour then falls back to muted, while the icon and
        // names are looked up through Data's helpers.
        Data.Category cat = d.cat(t.catId);
        int col = cat == null ? Theme.muted() : cat.color;
        LinearLayout row = u.card();
        LinearLayout r = u.row();
        // Transfers always use the wallet icon; every other type uses its category's icon.
        String icon = t.type == Data.T_TRANSFER ? "wallet" : d.catIcon(t.catId);
        r.addView(u.iconBox(icon, 38, Theme.card2(), col));
        r.addView(u.hspacer(10));
        LinearLayout labels = u.col();
        // A non-empty note wins as the title; otherwise transfers show the transfer label and
        // other types show the category name.
        String title = (t.note != null && t.note.length() > 0) ? t.note
                : (t.type == Data.T_TRANSFER ? "تحويل" : d.catName(t.catId));
        labels.addView(u.tv(title, 14, Theme.text(), 700));
        labels.addView(u.spacer(3));
        String sub = t.type == Data.T_TRANSFER ? ("تحويل · " + Fmt.clock(t.date)) : (d.catName(t.catId) + " · " + Fmt.clock(t.date));
        labels.addView(u.tv(sub, 11, Theme.muted(), 500));
        r.addView(labels, u.lpWeight(1));
        // Income is prefixed with plus, transfers get no sign and everything else gets a minus,
        // for example an expense of 50 reads as −50.
        String amt = (t.type == Data.T_INCOME ? "+" : (t.type == Data.T_TRANSFER ? "" : "−")) + Fmt.money(t.amount);
        r.addView(u.tv(amt, 14, t.type == Data.T_INCOME ? Theme.green() : Theme.text(), 700), u.lpWrap());
        row.addView(r);
        u.click(row, new Runnable() {
            // Tapping opens the transaction sheet by id, not by passing the Txn object.
            public void run() { TxnSheet.show(a, t.id); }
        });
        return row;
    }
}
