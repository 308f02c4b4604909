/*
 * Drives the bank-SMS import through the screen. Messages are put in a provider under the sms
 * authority and READ_SMS is granted. The list must show only the two bank movements, record one as
 * an expense and dismiss the other. A rescan must then find nothing new.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 12: bank SMS through the inbox stand-in. */
public class SmsTest extends AppTest {

    /**
     * Stamps the message at now minus hoursAgo × 3,600,000 ms, so 3 hours back is 10,800,000 ms
     * earlier.
     */
    void sms(String from, String body, long hoursAgo) {
        ContentValues v = new ContentValues();
        v.put("address", from); v.put("body", body); v.put("date", System.currentTimeMillis() - hoursAgo * 3600000L);
        a.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    @Test public void permissionThenHitsRecordOneDismissOneAndRescanOffersNeither() {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        sms("CIB", "تم خصم 450.00 جنيه من بطاقتك لدى CARREFOUR MAADI بطاقة رقم 1234", 3);
        sms("NBE", "عملية شراء بمبلغ 320.50 جنيه من حسابك لدى صيدلية العزبي. رصيدك المتاح 8,540.00 جنيه", 50);
        sms("Fawry", "كود التحقق الخاص بك هو 482913", 1);
        // Sent 100 days back; it is not among the two movements found, and neither is the code
        // message above.
        sms("CIB", "تم خصم 99 جنيه من بطاقتك لدى مطعم قديم بطاقة", 24 * 100);

        tap("اقرا رسايل البنك");
        tap("اسمح لي أقرا الرسايل");
        allow(Manifest.permission.READ_SMS, MainActivity.REQ_SMS);

        see("لقيت ٢ حركة في رسايلك");
        see("CARREFOUR MAADI");
        see("صيدلية العزبي");
        // The shown amount is the 320.50 purchase, not the balance later in the same message.
        see("−٣٢٠٫٥٠");
        tap("سجّلها");
        assertEquals("اتسجلت من الرسالة", toast());
        Data.Txn t = d().txns.get(0);
        // 450.00 pounds is stored as 45000 hundredths, and the shop name puts it under food.
        assertEquals(45000, t.amount);
        assertEquals("food", t.catId);
        tap("مش مصروف");
        assertEquals(1, d().txns.size());
        // Both the recorded and the dismissed message are marked handled, so the rescan offers
        // neither.
        assertEquals(2, d().smsHandled.size());
        tap("افحص تاني");
        see("مفيش رسايل جديدة");
    }
}
