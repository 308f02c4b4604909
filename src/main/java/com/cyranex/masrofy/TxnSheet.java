/*
 * Builds and shows a popup with the details of one transaction, found by id in the store's data,
 * and a button to delete it. The body is one column: a large amount, a line with the type and
 * date, label/value rows from line(), an optional receipt image, and two buttons. Ui.sheet wraps
 * the column in a Dialog. Deleting dismisses the dialog, removes the transaction from
 * store.data.txns, saves the store and asks the activity to refresh.
 */
package com.cyranex.masrofy;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** "تفاصيل الحركة" sheet: amount, fields, receipt photo preview and delete. */
public class TxnSheet {

    public static void show(final MainActivity a, final String id) {
        final Ui u = a.ui;
        final Store store = a.store;
        final Data.Txn t = store.data.txn(id);
        // An id that matches no transaction returns quietly, and no dialog is shown.
        if (t == null) return;

        // A one-slot array lets the anonymous button Runnables reach a dialog that is created only
        // after they are built. It is filled just before show().
        final Dialog[] d = new Dialog[1];
        LinearLayout body = u.col();

        // Type 0 and type 1 get the first two labels, and every other value gets the third.
        String typeName = t.type == Data.T_EXPENSE ? "مصروف" : (t.type == Data.T_INCOME ? "دخل" : "تحويل");
        // Big amount
        body.addView(u.tv(Fmt.egp(t.amount), 30, t.type == Data.T_INCOME ? Theme.green() : Theme.text(), 800));
        body.addView(u.spacer(4));
        body.addView(u.tv(typeName + " · " + Fmt.dayMonth(t.date) + " · " + Fmt.clock(t.date), 12, Theme.muted(), 500));
        body.addView(u.spacer(14));

        // For type 2 this row shows fixed text and never looks up catId.
        body.addView(line(u, "الفئة", t.type == Data.T_TRANSFER ? "تحويل" : store.data.catName(t.catId)));
        // For type 2 an arrow and the destination wallet name are added, so the row reads source
        // then target.
        body.addView(line(u, "المحفظة", store.data.walletName(t.walletId) +
                (t.type == Data.T_TRANSFER ? " ← " + store.data.walletName(t.toWallet) : "")));
        if (t.note != null && t.note.length() > 0) body.addView(line(u, "ملاحظة", t.note));
        if (t.eventId != null && t.eventId.length() > 0) {
            // An eventId with no matching occasion adds no row.
            Data.Occasion oc = store.data.occ(t.eventId);
            if (oc != null) body.addView(line(u, "المناسبة", oc.name));
        }

        // Receipt photo
        if (t.photo != null && t.photo.length() > 0) {
            // decodeFile returns null for a missing or unreadable file, which skips the preview.
            // Catching Throwable also swallows errors such as OutOfMemoryError, so the sheet still
            // opens without the image.
            try {
                Bitmap bm = BitmapFactory.decodeFile(t.photo);
                if (bm != null) {
                    ImageView iv = new ImageView(a);
                    iv.setImageBitmap(bm);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    body.addView(u.spacer(4));
                    body.addView(u.tv("صورة الفاتورة", 11.5f, Theme.muted(), 500));
                    body.addView(u.spacer(6));
                    // The image fills the width at a fixed height of 160dp, cropped to its centre.
                    body.addView(iv, u.lpFull(u.dp(160)));
                }
            } catch (Throwable ignore) { }
        }

        body.addView(u.spacer(16));
        LinearLayout actions = u.row();
        actions.addView(u.button("امسح الحركة", false, new Runnable() { public void run() {
            if (d[0] != null) d[0].dismiss();
            // The dialog is closed first. Then the looked-up object is removed, the change is
            // persisted and the screen is redrawn.
            store.data.txns.remove(t);
            store.save();
            a.refresh();
        }}), u.lpWeight(1));
        actions.addView(u.hspacer(10));
        actions.addView(u.button("تمام", true, new Runnable() { public void run() {
            if (d[0] != null) d[0].dismiss();
        }}), u.lpWeight(1));
        body.addView(actions, u.lpFull());

        d[0] = u.sheet("تفاصيل الحركة", body);
        d[0].show();
    }

    /**
     * Builds one right-to-left row with the muted label at the start and the value at the far end.
     * A weighted flexSpacer between them takes up the leftover width.
     */
    static View line(Ui u, String k, String v) {
        LinearLayout r = u.row();
        r.setPadding(0, u.dp(5), 0, u.dp(5));
        r.addView(u.tv(k, 12.5f, Theme.muted(), 500));
        r.addView(u.flexSpacer());
        r.addView(u.tv(v, 13, Theme.text(), 600));
        return r;
    }
}
