/*
 * Drives the add form, receipt photos, the movement sheet, the month list, the report, wallets and
 * commitments through AppTest, checking what shows and the Data left behind. Movements are made
 * either through the form or directly with AppTest.txn followed by refresh, and amounts are
 * compared in piastres.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 8: movements, receipts, the month, the report, wallets and commitments. */
public class MoneyTest extends AppTest {
    /**
     * One timestamp for the whole test, so every movement made with it falls on today.
     */
    final long now = System.currentTimeMillis();

    @Test public void addRefusesEmptyAmountAndOneWalletTransferThenSavesOnThePickedDate() {
        tap("أكل");
        see("حركة جديدة");
        // The form refuses an empty amount, then a transfer while only one wallet exists, each
        // with a toast, before the expense is saved.
        tap("احفظ");
        assertEquals("اكتب المبلغ الأول", toast());
        fill("150");
        tap("تحويل");
        tap("احفظ");
        assertEquals("اختار محفظتين مختلفتين", toast());
        tap("مصروف");
        fill("150", "غدا بره");
        tap("تاريخ تاني");
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's callback is fired directly with 5 January 2025; the form shows that date
        // and the saved movement keeps its year.
        shadowOf(p).getOnDateSetListenerCallback().onDateSet(null, 2025, Calendar.JANUARY, 5);
        p.dismiss();
        see("٥ يناير");
        tap("احفظ");
        Data.Txn t = d().txns.get(0);
        assertEquals(15000, t.amount);
        assertEquals(Data.T_EXPENSE, t.type);
        assertEquals("food", t.catId);
        assertEquals("w_cash", t.walletId);
        assertEquals("غدا بره", t.note);
        assertEquals("٥ يناير", Fmt.dayMonth(t.date));
        assertEquals(2025, Fmt.cal(t.date).get(Calendar.YEAR));
        see("فاضلك في");
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void receiptFromCameraOrGalleryIsKeptWithTheMovementAndShownInItsSheet() throws Exception {
        a.open("add", null);
        tap("صوّر");
        Intent cam = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // the camera writes through PhotoProvider's URI
        try (OutputStream o = a.getContentResolver().openOutputStream((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) { o.write(png()); }
        // the system recreates the app while the camera is in front
        a = run.recreate().get();
        // The result comes with null data, yet the static pendingPhoto path still leads to the
        // written file after recreation.
        shadowOf(a).callOnActivityResult(MainActivity.REQ_PHOTO, Activity.RESULT_OK, null);
        a.open("add", null);
        assertTrue(new File(MainActivity.pendingPhoto).length() > 0);
        tap("شيل الصورة");
        assertNull(MainActivity.pendingPhoto);

        File g = new File(a.getCacheDir(), "gallery.png");
        Files.write(g.toPath(), png());
        tap("من التليفون");
        answer(new Intent().setData(Uri.fromFile(g)));
        // The gallery pick is copied under receipts, and saving moves that path onto the movement
        // and clears pendingPhoto.
        String kept = MainActivity.pendingPhoto;
        assertTrue(kept, kept.contains("/receipts/p"));
        see("شيل الصورة");
        fill("40", "فاتورة الصيدلية");
        tap("احفظ");
        assertEquals(kept, d().txns.get(0).photo);
        assertNull(MainActivity.pendingPhoto);
        tap("فاتورة الصيدلية");
        see("صورة الفاتورة");
    }

    /**
     * An 8 by 8 single-colour PNG, so the files hold real image bytes.
     */
    static byte[] png() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2ED89C);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    @Test public void sheetShowsAMovementAndDeletesIt() {
        Data.Occasion o = new Data.Occasion(); o.id = "o1"; o.name = "فرح هدى"; d().occasions.add(o);
        // The movement links to occasion o1, so its sheet shows the occasion's name.
        AppTest.txn(d(), Data.T_EXPENSE, 9500, "home", now, "نت البيت").eventId = "o1";
        a.refresh();
        tap("نت البيت");
        see("تفاصيل الحركة");
        see("٩٥ جنيه");
        see("البيت");
        see("فرح هدى");
        tap("امسح الحركة");
        // Relaunching shows the delete was saved, not only removed from the screen.
        relaunch();
        assertTrue(d().txns.isEmpty());
        see("لسه مفيش مصاريف النهاردة");
    }

    @Test public void monthListTotalsAndGroupsThisMonthOnly() {
        AppTest.txn(d(), Data.T_INCOME, 100000, "", now, "مرتب");
        AppTest.txn(d(), Data.T_EXPENSE, 3000, "coffee", now, "قهوة الصبح");
        // One day after last month's start puts this entry in the previous month.
        AppTest.txn(d(), Data.T_EXPENSE, 7000, "food", Calc.lastMonthStart(now) + 86400000L, "عشا قديم");
        a.refresh();
        tap("كل المصاريف ›");
        see("مصاريف الشهر");
        // Spent 30, income 1000 and 970 left; last month's 70 is counted nowhere.
        see("٣٠ جنيه");
        see("١٬٠٠٠ جنيه");
        see("٩٧٠ جنيه");
        see("النهاردة");
        see("قهوة الصبح");
        assertFalse(shows("عشا قديم"));
    }

    @Test public void reportComparesCategoriesHeaviestDaySendsAndHoldsBackInRamadan() {
        AppTest.txn(d(), Data.T_EXPENSE, 30000, "food", now, "");
        AppTest.txn(d(), Data.T_EXPENSE, 10000, "transport", now, "");
        AppTest.txn(d(), Data.T_EXPENSE, 20000, "food", Calc.lastMonthStart(now) + 86400000L, "");
        a.open("all", null);
        tap("تقرير الشهر كامل");
        // This month's 400 against last month's 200 gives 200 more; food at 300 is 75% and
        // transport at 100 is 25%, and all 400 fell today.
        see("صرفت أكتر بـ ٢٠٠ جنيه");
        see("٧٥٪ من الشهر");
        see("٢٥٪ من الشهر");
        see("٤٠٠ جنيه في يوم " + Fmt.dayMonth(now));
        tap("ابعت على واتساب");
        Intent w = started();
        assertEquals("com.whatsapp", w.getPackage());
        assertTrue(w.getStringExtra(Intent.EXTRA_TEXT).contains("أكتر حاجة: أكل بـ ٣٠٠ جنيه"));
        // With Ramadan mode on, the month comparison is held back.
        d().settings.ramadan = true;
        a.refresh();
        see("وضع رمضان شغال");
        assertFalse(shows("صرفت أكتر"));
    }

    @Test public void walletsAddRenameDeleteAndKeepTheLast() {
        tap("تعديل ›");
        see("إجمالي الكاش");
        tap("+ محفظة جديدة");
        // 500 is stored as 50000 piastres on the new second wallet.
        form("بنك مصر", "500");
        assertEquals(50000, d().wallets.get(1).opening);
        see("٥٠٠ جنيه");
        tap("بنك مصر");
        tap("تعديل الاسم");
        form("QNB");
        assertEquals("QNB", d().wallets.get(1).name);
        tap("QNB");
        tap("امسح المحفظة");
        assertEquals(1, d().wallets.size());
        close();
        tap("كاش");
        tap("امسح المحفظة");
        // Deleting the only wallet left is refused.
        assertEquals("لازم تفضل محفظة واحدة", toast());
        assertEquals(1, d().wallets.size());
    }

    @Test public void commitmentsAddPayDetailAndDelete() {
        tap("الالتزامات");
        tap("+ التزام عليا");
        // Fields are title, person, monthly amount and months; paying once books an install
        // expense and leaves 2 of 3.
        form("قسط التلاجة", "محمود", "500", "3");
        see("عليا لمحمود");
        tap("دفعت قسط");
        assertEquals("اتسجل القسط", toast());
        Data.Txn t = d().txns.get(0);
        assertEquals(50000, t.amount);
        assertEquals("install", t.catId);
        see("قسط التلاجة · باقي ٢ من ٣");
        tap("+ فلوس ليا");
        // With the months field empty, one receipt marks the debt done, and a second is refused
        // without adding a movement.
        form("سلفة", "أحمد", "200", "");
        tap("استلمت");
        assertEquals(Data.T_INCOME, d().txns.get(1).type);
        see("خلصت ✓");
        tap("استلمت");
        assertEquals("ده خلص خلاص", toast());
        assertEquals(2, d().txns.size());
        tap("تفاصيل");
        // The details show 1000: 500 a month over the 2 payments left.
        see("١٬٠٠٠ جنيه");
        // Deleting removes the debt whose details were open, leaving only the money owed to me.
        tap("امسح الالتزام");
        assertEquals(1, d().commitments.size());
        assertEquals("أحمد", d().commitments.get(0).person);
    }
}
