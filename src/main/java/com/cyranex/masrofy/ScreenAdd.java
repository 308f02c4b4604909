/*
 * Builds the new-transaction form as one scrolling column of chip rows and text inputs. Each user
 * choice lives in a one-element final array that the click handlers overwrite and the save handler
 * reads later. The type chips call a shared Runnable that shows or hides the category, occasion
 * and target-wallet sections; it is assigned only after every section exists, and it runs once
 * before the view is returned. Saving checks the amount and, for transfers, that the two wallets
 * differ. It then appends a new Txn, persists through the store, uses up the pending receipt photo
 * and navigates back.
 */
package com.cyranex.masrofy;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Quick add screen: amount, type (expense/income/transfer), category, wallet(s), note, occasion, date, photo. */
public class ScreenAdd {
    /** When opening from an occasion, pre-attach the transaction to it. */
    public static String presetOccasion;

    /**
     * presetCat may be null. The static presetOccasion is read once here and then cleared, so
     * every build consumes whatever preset was waiting.
     */
    public static View build(final MainActivity act, String presetCat) {
        final Ui u = act.ui;
        final Store st = act.store;
        final Data d = st.data;

        // Selections are held in one-element arrays because the anonymous Runnables below can only
        // capture effectively final locals, yet they must change the value that the save handler
        // reads.
        final int[] type = {Data.T_EXPENSE}; // 0 expense, 1 income, 2 transfer
        // The fallback chain is presetCat, then the first category's id, then "other". With no
        // categories, "other" matches no chip, so no category chip starts highlighted.
        final String[] catSel = {presetCat != null ? presetCat : (d.cats.size() > 0 ? d.cats.get(0).id : "other")};
        // With no wallets both ids are "", and with exactly one wallet toW equals fromW. In both
        // cases a transfer is refused by the distinct-wallet check on save.
        final String[] fromW = {d.wallets.size() > 0 ? d.wallets.get(0).id : ""};
        final String[] toW = {d.wallets.size() > 1 ? d.wallets.get(1).id : fromW[0]};
        final String[] evSel = {presetOccasion != null ? presetOccasion : ""};
        // Cleared straight away so that a later build opened without an occasion does not inherit
        // this one.
        presetOccasion = null;
        // The date starts from the activity's now value, not from the system clock.
        final long[] when = {act.now};

        ScrollView sc = u.screenScroll();
        LinearLayout col = u.col();
        col.setPadding(0, u.dp(6), 0, u.dp(28));
        sc.addView(col, u.lpFull());

        col.addView(act.header("حركة جديدة", new String[]{
            "هنا بتسجّل مصروف، أو دخل، أو تحويل بين محافظ.",
            "اختار المبلغ والفئة والمحفظة. لو الحركة تابعة لمناسبة (فرح، سبوع، عزومة) اختارها وهتتحسب عليها لوحدها.",
            "بعد الحفظ الرقم الكبير في الرئيسية بيتحدّث على طول، ومعدل الصرف بيتحسب من الحركة دي."}));
        col.addView(u.spacer(4));

        // ---- Type ----
        final List<TextView> tChips = new ArrayList<>();
        List<View> tViews = new ArrayList<>();
        String[] tNames = {"مصروف", "دخل", "تحويل"};
        // upd[0] stays null until the visibility Runnable is assigned near the end of build, which
        // is why the type handler checks it before running it.
        final Runnable[] upd = new Runnable[1];
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            // Only index 0 (expense) starts selected, matching the initial type[0] of 0.
            TextView c = Chips.chip(u, tNames[i], i == 0);
            tChips.add(c);
            u.click(c, new Runnable() { public void run() {
                type[0] = idx;
                // Every type chip is restyled so that exactly one shows as selected.
                for (int j = 0; j < tChips.size(); j++) Chips.apply(u, tChips.get(j), j == type[0]);
                if (upd[0] != null) upd[0].run();
            }});
            tViews.add(c);
        }
        col.addView(Chips.scroll(u, tViews));

        col.addView(u.spacer(12));

        // ---- Amount card ----
        LinearLayout amtCard = u.card();
        amtCard.setGravity(Gravity.CENTER);
        amtCard.setPadding(u.dp(16), u.dp(14), u.dp(16), u.dp(14));
        amtCard.addView(u.centered(u.tv("المبلغ", 11.5f, Theme.muted(), 500)));
        final EditText amt = new EditText(act);
        amt.setTextSize(34); amt.setTextColor(Theme.text());
        amt.setTypeface(Theme.font(act, 800)); amt.setBackgroundColor(Color.TRANSPARENT);
        amt.setHint("٠"); amt.setHintTextColor(Theme.muted());
        amt.setGravity(Gravity.CENTER); amt.setPadding(0, u.dp(2), 0, u.dp(2));
        // Only digits and a decimal point are offered; the text is not parsed until save, through
        // Fmt.parseMoney.
        amt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amt.setLayoutParams(u.lpFull());
        amtCard.addView(amt);
        amtCard.addView(u.centered(u.tv("جنيه", 11.5f, Theme.muted(), 500)));
        LinearLayout.LayoutParams cap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cap.setMargins(u.dp(16), 0, u.dp(16), 0);
        col.addView(amtCard, cap);

        col.addView(u.spacer(14));

        // ---- Category ----
        final LinearLayout secCat = u.col();
        secCat.addView(sectionLabel(u, "الفئة"));
        final List<TextView> cChips = new ArrayList<>();
        List<View> cViews = new ArrayList<>();
        for (int i = 0; i < d.cats.size(); i++) {
            final Data.Category cc = d.cats.get(i);
            TextView ch = Chips.chip(u, cc.name, cc.id.equals(catSel[0]));
            cChips.add(ch);
            u.click(ch, new Runnable() { public void run() {
                catSel[0] = cc.id;
                // Selection styling matches by position: chip j is compared with d.cats.get(j).
                // This holds because the chips were built in list order.
                for (int j = 0; j < cChips.size(); j++) Chips.apply(u, cChips.get(j), d.cats.get(j).id.equals(catSel[0]));
            }});
            cViews.add(ch);
        }
        secCat.addView(Chips.scroll(u, cViews));
        secCat.addView(u.spacer(14));
        col.addView(secCat);

        // ---- Wallets ----
        col.addView(sectionLabel(u, "من محفظة"));
        final List<TextView> fwChips = new ArrayList<>();
        List<View> fwViews = new ArrayList<>();
        for (int i = 0; i < d.wallets.size(); i++) {
            final Data.Wallet w = d.wallets.get(i);
            TextView ch = Chips.chip(u, w.name, w.id.equals(fromW[0]));
            fwChips.add(ch);
            u.click(ch, new Runnable() { public void run() {
                fromW[0] = w.id;
                // Uses the same positional match as categories: wallet chip j corresponds to
                // d.wallets.get(j).
                for (int j = 0; j < fwChips.size(); j++) Chips.apply(u, fwChips.get(j), d.wallets.get(j).id.equals(fromW[0]));
            }});
            fwViews.add(ch);
        }
        col.addView(Chips.scroll(u, fwViews));

        // The to-wallet section carries its own leading spacer, so hiding the section for
        // non-transfers removes that gap as well.
        final LinearLayout secTo = u.col();
        secTo.addView(u.spacer(14));
        secTo.addView(sectionLabel(u, "إلى محفظة"));
        final List<TextView> twChips = new ArrayList<>();
        List<View> twViews = new ArrayList<>();
        for (int i = 0; i < d.wallets.size(); i++) {
            final Data.Wallet w = d.wallets.get(i);
            TextView ch = Chips.chip(u, w.name, w.id.equals(toW[0]));
            twChips.add(ch);
            u.click(ch, new Runnable() { public void run() {
                toW[0] = w.id;
                for (int j = 0; j < twChips.size(); j++) Chips.apply(u, twChips.get(j), d.wallets.get(j).id.equals(toW[0]));
            }});
            twViews.add(ch);
        }
        secTo.addView(Chips.scroll(u, twViews));
        col.addView(secTo);

        col.addView(u.spacer(14));

        // ---- Note ----
        col.addView(sectionLabel(u, "ملاحظة (اختياري)"));
        final EditText note = new EditText(act);
        note.setTextSize(14); note.setTextColor(Theme.text());
        note.setHint("مثلًا: غدا بره"); note.setHintTextColor(Theme.muted());
        note.setTypeface(Theme.font(act, 500));
        note.setBackground(u.box(Theme.card(), 12, Theme.stroke(), 1));
        note.setPadding(u.dp(12), u.dp(10), u.dp(12), u.dp(10));
        note.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        np.setMargins(u.dp(16), 0, u.dp(16), 0);
        col.addView(note, np);

        col.addView(u.spacer(14));

        // ---- Occasion (optional attach) ----
        final LinearLayout secEv = u.col();
        secEv.addView(sectionLabel(u, "مناسبة (اختياري)"));
        final List<TextView> evChips = new ArrayList<>();
        List<View> evViews = new ArrayList<>();
        // The "none" chip sits at index 0 and is selected when evSel is empty. Occasion chips
        // therefore start at index 1, which is why idx is i + 1.
        TextView none = Chips.chip(u, "بدون", evSel[0].length() == 0);
        evChips.add(none);
        u.click(none, new Runnable() { public void run() {
            evSel[0] = "";
            for (int j = 0; j < evChips.size(); j++) Chips.apply(u, evChips.get(j), j == 0);
        }});
        evViews.add(none);
        for (int i = 0; i < d.occasions.size(); i++) {
            final Data.Occasion ev = d.occasions.get(i);
            final int idx = i + 1;
            TextView ch = Chips.chip(u, ev.name, ev.id.equals(evSel[0]));
            evChips.add(ch);
            u.click(ch, new Runnable() { public void run() {
                evSel[0] = ev.id;
                // Highlights by position: for example, the second occasion has idx 2, so only
                // evChips.get(2) is styled selected.
                for (int j = 0; j < evChips.size(); j++) Chips.apply(u, evChips.get(j), j == idx);
            }});
            evViews.add(ch);
        }
        secEv.addView(Chips.scroll(u, evViews));
        col.addView(secEv);

        col.addView(u.spacer(14));

        // ---- Date: today or custom ----
        col.addView(sectionLabel(u, "التاريخ"));
        // dateChip only displays the chosen day and is restyled as unselected below. todayChip
        // starts selected because when[0] starts at act.now.
        final TextView dateChip = Chips.chip(u, Fmt.dayMonth(when[0]), true);
        final TextView todayChip = Chips.chip(u, "النهاردة", true);
        final TextView otherChip = Chips.chip(u, "تاريخ تاني", false);
        List<View> dViews = new ArrayList<>();
        dViews.add(dateChip); dViews.add(todayChip); dViews.add(otherChip);
        u.click(todayChip, new Runnable() { public void run() {
            // Resets to the live system clock, which can differ slightly from act.now used at
            // build time.
            when[0] = System.currentTimeMillis();
            dateChip.setText(Fmt.dayMonth(when[0]));
            Chips.apply(u, todayChip, true); Chips.apply(u, otherChip, false);
        }});
        u.click(otherChip, new Runnable() { public void run() {
            Calendar cal = Calendar.getInstance(); cal.setTimeInMillis(when[0]);
            new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker p, int y, int m, int day) {
                    // Starts from the current when[0] so the time of day is kept and only the
                    // year, month and day are replaced. The picker's month is zero-based like
                    // Calendar.MONTH, so it is passed through unchanged.
                    Calendar c2 = Calendar.getInstance(); c2.setTimeInMillis(when[0]);
                    c2.set(Calendar.YEAR, y); c2.set(Calendar.MONTH, m); c2.set(Calendar.DAY_OF_MONTH, day);
                    when[0] = c2.getTimeInMillis();
                    dateChip.setText(Fmt.dayMonth(when[0]));
                    Chips.apply(u, todayChip, false); Chips.apply(u, otherChip, true);
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        }});
        Chips.apply(u, dateChip, false); // not an action chip
        col.addView(Chips.scroll(u, dViews));

        col.addView(u.spacer(18));

        // ---- Receipt photo (persisted with the transaction) ----
        col.addView(sectionLabel(u, "صورة الفاتورة (اختياري)"));
        LinearLayout photoCard = u.card();
        // MainActivity.pendingPhoto is a static file path. When it is null the card offers capture
        // and pick buttons; otherwise it shows a preview and a remove button.
        if (MainActivity.pendingPhoto == null) {
            photoCard.addView(u.tv("صوّر الفاتورة أو اختار صورة من التليفون، وهتتحفظ مع الحركة.", 11.5f, Theme.muted(), 500), u.lpFull());
            photoCard.addView(u.spacer(10));
            LinearLayout pr = u.row();
            pr.addView(u.button("صوّر", false, new Runnable() { public void run() { act.takePhoto(); }}), u.lpWeight(1));
            pr.addView(u.hspacer(8));
            pr.addView(u.button("من التليفون", false, new Runnable() { public void run() { act.pickPhoto(); }}), u.lpWeight(1));
            photoCard.addView(pr, u.lpFull());
        } else {
            // If decoding returns null or throws, the preview is skipped and the card shows only
            // the remove button.
            try {
                Bitmap pb = BitmapFactory.decodeFile(MainActivity.pendingPhoto);
                if (pb != null) {
                    ImageView iv = new ImageView(act);
                    iv.setImageBitmap(pb);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoCard.addView(iv, u.lpFull(u.dp(120)));
                }
            } catch (Throwable ignore) {}
            photoCard.addView(u.spacer(8));
            // Clears the static path and asks the activity to refresh, so the photo card goes back
            // to the capture and pick buttons.
            photoCard.addView(u.button("شيل الصورة", false, new Runnable() { public void run() { MainActivity.pendingPhoto = null; act.refresh(); }}), u.lpFull());
        }
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cp.setMargins(u.dp(16), 0, u.dp(16), u.dp(14));
        col.addView(photoCard, cp);

        // ---- Save button ----
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.setMargins(u.dp(16), 0, u.dp(16), 0);
        col.addView(u.button("احفظ", true, new Runnable() { public void run() {
            // The amount is parsed only now. Any value of zero or less stops the save with a toast
            // and leaves the form as it is.
            long value = Fmt.parseMoney(amt.getText().toString());
            if (value <= 0) { u.toast("اكتب المبلغ الأول"); return; }
            // A transfer needs two different wallets. This also rejects the empty-id case when no
            // wallets exist.
            if (type[0] == Data.T_TRANSFER && fromW[0].equals(toW[0])) { u.toast("اختار محفظتين مختلفتين"); return; }
            Data.Txn t = new Data.Txn();
            t.id = Store.newId("t");
            t.amount = value;
            t.type = type[0];
            // Transfers store an empty category and occasion, while expenses and income store an
            // empty target wallet (see toWallet below).
            t.catId = type[0] == Data.T_TRANSFER ? "" : catSel[0];
            t.walletId = fromW[0];
            t.toWallet = type[0] == Data.T_TRANSFER ? toW[0] : "";
            t.note = note.getText().toString().trim();
            t.eventId = type[0] == Data.T_TRANSFER ? "" : evSel[0];
            t.date = when[0];
            // The photo path moves into the transaction and the static field is cleared, so the
            // next form starts without a photo.
            t.photo = (MainActivity.pendingPhoto != null) ? MainActivity.pendingPhoto : "";
            MainActivity.pendingPhoto = null;
            d.txns.add(t);
            // Persist after appending, so the new transaction is already in d.txns when the store
            // writes.
            st.save();
            u.toast("اتسجلت");
            act.back();
        }}), bp);

        // react to type changes: transfers hide category and occasion and show the target wallet
        upd[0] = new Runnable() { public void run() {
            // Only type 2 (transfer) hides category and occasion and shows the target wallet.
            // Expense and income share the same layout.
            boolean tr = type[0] == Data.T_TRANSFER;
            secCat.setVisibility(tr ? View.GONE : View.VISIBLE);
            secEv.setVisibility(tr ? View.GONE : View.VISIBLE);
            secTo.setVisibility(tr ? View.VISIBLE : View.GONE);
        }};
        // Runs once so the initial layout matches the default expense type, with the to-wallet
        // section hidden.
        upd[0].run();
        return sc;
    }

    /**
     * Muted small label with 18dp side margins and 7dp below, placed above each form section.
     */
    static TextView sectionLabel(Ui u, String s) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(u.dp(18), 0, u.dp(18), u.dp(7));
        TextView t = u.tv(s, 11.5f, Theme.muted(), 600);
        t.setLayoutParams(lp);
        return t;
    }
}
