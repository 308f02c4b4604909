/*
 * Builds the data screen as one scrolling column of cards for backup save and restore, CSV export,
 * the weekly voice report and the PIN lock. Buttons hand their work to MainActivity, Ui, Tts and
 * Lock through Runnables and form callbacks. Any change to shared state is saved through the one
 * Store and then followed by act.refresh(). That refresh is what updates the screen, because
 * labels and lock-dependent buttons are decided only once, when build runs. weekly assembles the
 * spoken text from Calc totals over the last seven days, and wide gives every card the same width
 * and margins.
 */
package com.cyranex.masrofy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * شاشة البيانات: نسخة احتياطية في ملف واحد، تصدير CSV، التقرير الصوتي،
 * وقفل التطبيق برقم سري. كل ده بيتم على التليفون وبدون إنترنت.
 */
public class ScreenData {

    /**
     * Reads data and settings a single time to pick the labels and buttons, so the transaction
     * count, the voice toggle text and the lock buttons stay stale until act.refresh() rebuilds
     * the screen.
     */
    public static View build(final MainActivity act) {
        final Ui ui = act.ui; final Store store = act.store; final Data data = store.data;
        ScrollView scroll = ui.screenScroll();
        LinearLayout p = ui.col(); p.setPadding(0, ui.dp(6), 0, ui.dp(26));
        scroll.addView(p, ui.lpFull());

        p.addView(act.header("بياناتك", new String[]{
            "نسخة احتياطية في ملف واحد تنقله لأي تليفون، وتصدير مصاريفك لملف تفتحه على الكمبيوتر.",
            "وتقرير صوتي بيتقري عليك آخر الأسبوع، وقفل برقم سري لو حد بيبص على تليفونك.",
            "كل ده بيتم على تليفونك، والتطبيق مش بيتصل بالنت خالص."}));
        p.addView(ui.spacer(6));

        // ---- النسخة الاحتياطية ----
        LinearLayout bCard = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        LinearLayout br = ui.row();
        br.addView(ui.iconBox("download", 38, Theme.greenSoft(), Theme.green()));
        br.addView(ui.hspacer(10));
        LinearLayout bt = ui.col();
        bt.addView(ui.tv("نسخة احتياطية بملف واحد", 14, Theme.text(), 700));
        bt.addView(ui.spacer(3));
        bt.addView(ui.tv("ملف واحد فيه كل حاجة: المصاريف والمحافظ والجمعيات والبيت. ابعته لنفسك على واتساب وارجعه على أي تليفون.", 11, Theme.muted(), 500));
        br.addView(bt, ui.lpWeight(1));
        bCard.addView(br);
        bCard.addView(ui.spacer(12));
        bCard.addView(ui.button("احفظ نسخة", true, new Runnable() { public void run() { act.saveBackup(); }}),
            ui.lpFull());
        bCard.addView(ui.spacer(8));
        // Restoring replaces what is on the phone, so openBackup runs only after the user accepts
        // ui.confirm. Cancelling leaves the data untouched.
        bCard.addView(ui.button("رجّع نسخة", false, new Runnable() { public void run() {
            ui.confirm("ترجع نسخة؟", "اللي على التليفون دلوقتي هيتشال ويحل محله اللي في الملف.", "رجّعها",
                new Runnable() { public void run() { act.openBackup(); } });
        }}), ui.lpFull());
        wide(p, ui, bCard);

        // ---- تصدير CSV ----
        LinearLayout cCard = ui.card();
        cCard.addView(ui.tv("تصدير المصاريف (CSV)", 14, Theme.text(), 700));
        cCard.addView(ui.spacer(3));
        cCard.addView(ui.tv("ملف بيفتح على إكسل أو جوجل شيتس: التاريخ والنوع والفئة والمبلغ والملاحظة.", 11, Theme.muted(), 500));
        cCard.addView(ui.spacer(12));
        // The count in the label is data.txns.size() taken while the screen is built, not when the
        // button is pressed.
        cCard.addView(ui.button("صدّر " + Fmt.ar(data.txns.size()) + " حركة", false, new Runnable() { public void run() { act.saveCsv(); }}),
            ui.lpFull());
        wide(p, ui, cCard);

        // ---- التقرير الصوتي ----
        LinearLayout rCard = ui.card();
        rCard.addView(ui.tv("تقرير صوتي كل جمعة", 14, Theme.text(), 700));
        rCard.addView(ui.spacer(3));
        rCard.addView(ui.tv("٣٠ ثانية بالصوت بتسمع فيها: صرفت كام، أكتر حاجة فين، وفلوسك تكفي لحد إمتى.", 11, Theme.muted(), 500));
        rCard.addView(ui.spacer(12));
        rCard.addView(ui.button("اسمع تقرير الأسبوع", true, new Runnable() { public void run() {
            Tts.speak(act, weekly(act));
        }}), ui.lpFull());
        rCard.addView(ui.spacer(8));
        // The label shows the action that a press will take, based on the current flag.
        rCard.addView(ui.button(data.settings.voiceReport ? "اقفله: مش عايزه كل جمعة" : "شغّله: كل جمعة", false,
            new Runnable() { public void run() {
                // Order matters here: flip the flag, persist it, then refresh so the label swaps.
                // Without refresh the old label would stay.
                data.settings.voiceReport = !data.settings.voiceReport; store.save(); act.refresh();
            }}), ui.lpFull());
        rCard.addView(ui.spacer(8));
        rCard.addView(ui.tv("الصوت بيطلع من محرك الصوت اللي على تليفونك. لو مش متسطب عربي، التطبيق هيقولك.", 10.5f, Theme.muted(), 400));
        wide(p, ui, rCard);

        // ---- القفل ----
        LinearLayout lCard = ui.card();
        lCard.addView(ui.tv("قفل برقم سري", 14, Theme.text(), 700));
        lCard.addView(ui.spacer(3));
        lCard.addView(ui.tv(Lock.isSet(data)
            ? "القفل شغال. التطبيق بيسأل على الرقم أول ما تفتحه."
            : "لو حد بيبص على تليفونك، حط رقم سري والتطبيق يقفل.", 11, Theme.muted(), 500));
        lCard.addView(ui.spacer(12));
        // Without a PIN only "set" is offered. With one, "change" and "remove" both appear, and
        // each asks for the current PIN.
        if (!Lock.isSet(data)) {
            lCard.addView(ui.button("حط رقم سري", false, new Runnable() { public void run() { setPin(act); }}), ui.lpFull());
        } else {
            lCard.addView(ui.button("غيّر الرقم السري", false, new Runnable() { public void run() { changePin(act); }}), ui.lpFull());
            lCard.addView(ui.spacer(8));
            lCard.addView(ui.button("شيل القفل", false, new Runnable() { public void run() {
                List<Ui.Field> fs = new ArrayList<>();
                fs.add(new Ui.Field("pin", "الرقم السري الحالي", "••••", 2, ""));
                ui.form("شيل القفل", fs, new Ui.FormCb() { public void done(LinkedHashMap<String,String> v) {
                    // A wrong current PIN only shows a toast and returns, so Lock.clear and the
                    // save never run.
                    if (!Lock.check(data, v.get("pin"))) { ui.toast("الرقم مش صح"); return; }
                    Lock.clear(data); store.save(); act.refresh();
                }});
            }}), ui.lpFull());
        }
        wide(p, ui, lCard);

        LinearLayout tip = ui.card();
        tip.addView(ui.tv("من شاشة إضافة مصروف", 13, Theme.text(), 700));
        tip.addView(ui.spacer(4));
        tip.addView(ui.tv("صورة الفاتورة وإدخال بالصوت موجودين جوه «إضافة مصروف»، عشان تسجل الحركة وانت لسه واقف عند الكاشير.", 11, Theme.muted(), 500));
        wide(p, ui, tip);
        return scroll;
    }

    /**
     * The PIN must be typed twice, and the first entry is checked before the match.
     */
    static void setPin(final MainActivity act) {
        final Ui ui = act.ui;
        List<Ui.Field> fs = new ArrayList<>();
        fs.add(new Ui.Field("pin", "رقم سري (٤ أرقام)", "••••", 2, ""));
        fs.add(new Ui.Field("again", "اكتبه تاني", "••••", 2, ""));
        ui.form("رقم سري", fs, new Ui.FormCb() { public void done(LinkedHashMap<String,String> v) {
            String a = v.get("pin"), b = v.get("again");
            // Only a minimum length is enforced. "12" is rejected, while "123456" passes as long
            // as both entries are equal.
            if (a == null || a.length() < 4) { ui.toast("الرقم لازم ٤ أرقام على الأقل"); return; }
            if (!a.equals(b)) { ui.toast("الرقمين مش زي بعض"); return; }
            // Sets Lock.open to true before refreshing. changePin and the remove path leave that
            // flag alone.
            Lock.setPin(act.store.data, a); act.store.save(); Lock.open = true; act.refresh();
        }});
    }

    /**
     * The old PIN must pass Lock.check first. The new PIN gets the same four-character minimum but
     * no second entry to confirm it.
     */
    static void changePin(final MainActivity act) {
        final Ui ui = act.ui;
        List<Ui.Field> fs = new ArrayList<>();
        fs.add(new Ui.Field("old", "الرقم الحالي", "••••", 2, ""));
        fs.add(new Ui.Field("pin", "الرقم الجديد", "••••", 2, ""));
        ui.form("غيّر الرقم السري", fs, new Ui.FormCb() { public void done(LinkedHashMap<String,String> v) {
            if (!Lock.check(act.store.data, v.get("old"))) { ui.toast("الرقم الحالي مش صح"); return; }
            String p = v.get("pin");
            if (p == null || p.length() < 4) { ui.toast("الرقم الجديد لازم ٤ أرقام على الأقل"); return; }
            Lock.setPin(act.store.data, p); act.store.save(); act.refresh();
        }});
    }

    /**
     * Every figure covers the window from now minus seven days up to now, measured against
     * act.now. Optional sentences are added only when they have content, and the closing sentence
     * is always appended.
     */
    public static String weekly(MainActivity act) {
        Data d = act.store.data;
        // The week in milliseconds is 7 × 86,400,000 = 604,800,000, and it is kept in long
        // arithmetic alongside now.
        long now = act.now, week = 7L * 86400000L;
        long spent = Calc.spentBetween(d, now - week, now);
        long inc = Calc.incomeBetween(d, now - week, now);
        Data.Category c = Calc.topCategoryBetween(d, now - week, now);
        int days = Calc.runwayDays(d, now);
        StringBuilder s = new StringBuilder();
        s.append("تقرير الأسبوع من مصروفي. صرفت ").append(Fmt.egp(spent)).append(" في آخر سبع أيام. ");
        // Income is mentioned only when it is positive, so a week with no income skips this
        // sentence.
        if (inc > 0) s.append("ودخل عليك ").append(Fmt.egp(inc)).append(". ");
        if (c != null) {
            // The top category's total is fetched again over the same window so its amount can be
            // spoken.
            long cs = Calc.spentInCategory(d, c.id, now - week, now);
            s.append("أكتر حاجة كانت ").append(c.name).append(" بـ ").append(Fmt.egp(cs)).append(". ");
        }
        // Zero or negative runway days drop the sentence. For example, with no income, no top
        // category and days of 0, the report is only the opening spend sentence plus the closing
        // line.
        if (days > 0) s.append("ولو ماشي على نفس السرعة، فلوسك تكفي حوالي ").append(Fmt.ar(days)).append(" يوم. ");
        if (d.settings.ramadan) s.append("ومحتسبناش مقارنة بشهر عادي، إحنا في شهر غير الشهور. ");
        s.append("كله تمام، كمل كده.");
        return s.toString();
    }

    /**
     * Each card fills the width, with 16dp side margins and a 10dp gap below it.
     */
    static void wide(LinearLayout p, Ui ui, View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
        p.addView(v, lp);
    }
}
