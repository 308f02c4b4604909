/*
 * Builds the voice-entry screen, in which the user speaks a spending amount and the app turns it
 * into an expense record. The static fields keep what was heard, the parsed amount and whether
 * listening is in progress, so the state survives each rebuild triggered by a.refresh(). Pressing
 * the speak button sets listening, then Voice.listen hands back the text, which is stored and
 * parsed by Words.amount before the screen is rebuilt. Saving builds a Data.Txn, guesses its
 * category from the text, stores it and clears the state with reset(). Without microphone
 * permission, only an explanation card with permission and manual-entry buttons is shown.
 */
package com.cyranex.masrofy;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** تسجيل معاملة بالصوت. */
public class ScreenVoice {

    /**
     * Static fields are shared by every build() call; amount -1 means nothing has been parsed yet,
     * and only a value above zero offers the save button.
     */
    public static String heard;
    public static long amount = -1;
    public static boolean listening;

    /**
     * Called after saving and by the try-again button, so the next build shows only the speak
     * tile.
     */
    public static void reset() { heard = null; amount = -1; listening = false; }

    /**
     * The whole view tree is rebuilt from the static fields on each call, so any state change must
     * be followed by a.refresh() to show up.
     */
    public static View build(final MainActivity a) {
        final Ui ui = a.ui;
        final Data data = a.store.data;
        ScrollView sc = ui.screenScroll();
        LinearLayout col = ui.col();
        col.setPadding(0, ui.dp(6), 0, ui.dp(26));
        sc.addView(col, ui.lpFull());

        col.addView(a.header("بصوتك", new String[]{
                "بتتكلم والتطبيق يسجل المصروف بدل ما تكتب.",
                "قول مثلًا: «خمسة وعشرين جنيه أكل» وهو هيفهم المبلغ.",
                "التطبيق نفسه مش بيدخل النت. اللي بيسمعك خدمة الكلام اللي في تليفونك.",
                "ولو مش عايز تسمح بالميكروفون، تقدر تكتب المصروف بإيدك عادي.",
        }));

        col.addView(ui.spacer(6));

        // Returns early, so the speak tile and result card are never built until the microphone is
        // granted.
        if (!a.hasMic()) {
            // مفيش إذن ميكروفون لسه — نشرح ونطلبه
            LinearLayout h = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
            h.addView(ui.tv("عايز تسجل بصوتك؟", 15.5f, Theme.text(), 700));
            h.addView(ui.spacer(8));
            h.addView(ui.tv("لو سمحت لي بالميكروفون، هسمعك وأحوّل كلامك لمصروف.", 12.5f, Theme.muted(), 400));
            h.addView(ui.spacer(6));
            h.addView(ui.tv("مش بسمع حاجة غير وانت ضاغط الزرار.", 12.5f, Theme.muted(), 400));
            h.addView(ui.spacer(6));
            h.addView(ui.tv("التطبيق نفسه مش بيدخل النت. اللي بيسمعك خدمة في تليفونك.", 12.5f, Theme.muted(), 400));
            h.addView(ui.spacer(14));
            h.addView(ui.button("اسمح لي بالميكروفون", true, 16.5f, () -> a.askMic()), ui.lpFull());
            h.addView(ui.spacer(8));
            h.addView(ui.button("أكتب بإيدي أحسن", false, () -> a.open("add", null)), ui.lpFull());
            wide(col, ui, h);
            return sc;
        }

        // البلاطة الكبيرة — دوس واتكلم
        LinearLayout bp = ui.card(Theme.dark ? 0x552ED89C : 0x330E9A6C);
        bp.setGravity(Gravity.CENTER);
        bp.addView(ui.tv(listening ? "بسمعك…" : "اضغط واتكلم", 13, Theme.muted(), 600));
        bp.addView(ui.spacer(14));
        bp.addView(ui.button(listening ? "…" : "اتكلم", true, () -> {
            // Refreshing before listen() starts makes the tile show the listening label and the
            // "…" button while recognition runs.
            listening = true; a.refresh();
            Voice.listen(a, text -> {
                listening = false;
                heard = text;
                // A result of zero or less falls through to the message saying the amount was not
                // understood.
                amount = Words.amount(text);
                a.refresh();
            });
        }), ui.lpFull());
        wide(col, ui, bp);

        if (heard != null) {
            LinearLayout res = ui.card();
            res.addView(ui.tv("سمعت منك", 12, Theme.muted(), 600));
            res.addView(ui.spacer(6));
            res.addView(ui.tv(heard, 14, Theme.text(), 600), ui.lpFull());
            res.addView(ui.spacer(10));
            if (amount > 0) {
                res.addView(ui.tv(Fmt.egp(amount), 24, Theme.green(), 800));
                res.addView(ui.spacer(10));
                res.addView(ui.button("سجّلها", true, () -> {
                    Data.Txn t = new Data.Txn();
                    // Type 0 is the case that Share.csv writes as an expense, since it is neither
                    // 1 nor 2.
                    t.id = Store.newId("t_"); t.amount = amount; t.type = Data.T_EXPENSE;
                    t.catId = guess(data, heard);
                    // When the wallet list is empty, the record is attached to the fixed id
                    // "w_cash" instead of the first wallet.
                    t.walletId = data.wallets.isEmpty() ? "w_cash" : data.wallets.get(0).id;
                    t.note = Words.note(heard); t.date = a.now;
                    // The record is saved before reset() clears heard and amount, and back()
                    // leaves the screen after the toast.
                    data.txns.add(t); a.store.save(); reset();
                    ui.toast("اتسجلت"); a.back();
                }), ui.lpFull());
            } else {
                res.addView(ui.tv("مفهمتش المبلغ. جرّب تقول الرقم لوحده، أو اكتبها بإيدك.", 12, Theme.AMBER, 500));
                res.addView(ui.spacer(10));
                res.addView(ui.button("أكتبها بإيدي", false, () -> a.open("add", null)), ui.lpFull());
            }
            res.addView(ui.spacer(8));
            res.addView(ui.button("جرّب تاني", false, () -> { reset(); a.refresh(); }), ui.lpFull());
            wide(col, ui, res);
        }
        return sc;
    }

    // تخمين الفئة من الكلام: أول كلمة معروفة تظهر في النص بتحدد الفئة
    static String guess(Data d, String text) {
        String t = text == null ? "" : text;
        String[] words = {"أكل", "اكل", "قهوة", "قهوه", "مواصلات", "تاكسي", "بنزين", "بيت", "لبس", "دوا", "صيدلية", "فاتورة"};
        String[] ids = {"food", "food", "coffee", "coffee", "transport", "transport", "transport", "home", "clothes", "health", "health", "home"};
        for (int i = 0; i < words.length; i++) if (t.contains(words[i])) return ids[i];
        return "other";
    }

    /**
     * Every card goes through here so that all cards share 16dp side margins and a 10dp gap below.
     */
    static void wide(LinearLayout col, Ui ui, View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ui.dp(16), 0, ui.dp(16), ui.dp(10));
        col.addView(v, lp);
    }
}
