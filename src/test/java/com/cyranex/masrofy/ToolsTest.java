/*
 * Tests the tools reached from the dots menu: subscriptions, the before-you-buy calculator, a
 * savings goal, settings, the shared house and a bill split. Each test builds data through d(),
 * taps labelled controls, then checks both the model and the screen text. Money is kept in
 * hundredths, so an entry of 350 is stored as 35000. Expected figures are worked out in the test,
 * or taken from Calc and Fmt where the screen uses them.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Jobs 13 to 18: subscriptions, before you buy, goals, settings, the house and splitting a bill. */
public class ToolsTest extends AppTest {
    /**
     * One day in milliseconds, used to place transactions in the past.
     */
    static final long DAY = 86400000L;
    /**
     * Read when the test instance is made; JUnit makes a new instance for each test, so each test
     * has its own now.
     */
    final long now = System.currentTimeMillis();

    @Test public void subscriptionsDetectedKeptOrDismissedAndForgottenKeptOrDeleted() {
        // Three equal charges 30, 60 and 90 days ago form a monthly pattern.
        for (int i = 1; i <= 3; i++) AppTest.txn(d(), Data.T_EXPENSE, 15000, "home", now - i * 30 * DAY, "نتفليكس");
        // The same pattern shifted back, so the newest of these charges is 90 days old.
        for (int i = 1; i <= 3; i++) AppTest.txn(d(), Data.T_EXPENSE, 30000, "fun", now - (60 + i * 30) * DAY, "اشتراك جيم");
        // A third group 31, 62 and 93 days back gives the third suggestion: two are kept and one
        // is dismissed.
        for (int i = 1; i <= 3; i++) AppTest.txn(d(), Data.T_EXPENSE, 5000, "coffee", now - i * 31 * DAY, "قهوة المكتب");
        a.refresh();
        tapIcon("dots");
        tap("الاشتراكات");
        see("دفعات متكررة لقيتها");
        tap("خليها متكررة");
        tap("خليها متكررة");
        tap("مش اشتراك");
        assertFalse(shows("دفعات متكررة لقيتها"));
        assertEquals(3, d().recurrings.size());
        // The dismissed suggestion is still stored, as the third recurring payment, but marked
        // inactive.
        assertFalse(d().recurrings.get(2).active);
        see("آخر مرة اتخصم");
        see("مش فاتحه من");
        // Answering that the subscription is still in use hides the warning about an old last
        // charge.
        tap("لسه بستخدمه");
        assertFalse(shows("مش فاتحه من"));
        // Pushes the second payment's last charge 90 days back, so the warning returns and is
        // answered with delete this time.
        d().recurrings.get(1).lastDate = now - 90 * DAY;
        a.refresh();
        tap("امسحه");
        assertEquals(2, d().recurrings.size());
        assertEquals("نتفليكس", d().recurrings.get(0).title);
    }

    @Test public void buyShowsThePriceInDaysAndTheRunOutDates() {
        tapIcon("dots");
        tap("قبل ما تشري");
        tap("احسب");
        assertEquals("اكتب السعر الأول", toast());
        // Opening balance of 1,000,000 hundredths; after the 60000 expense, 940000 remains.
        d().wallets.get(0).opening = 1000000;
        AppTest.txn(d(), Data.T_EXPENSE, 60000, "food", now, "");
        // Taken from Calc, so the expected figures use the same daily average as the screen.
        long avg = Calc.dailyAverage(d(), now);
        fill("جزمة", "350");
        tap("احسب");
        see("لو اشتريت جزمة بـ٣٥٠ جنيه،");
        // The price in days is 35000 divided by the daily average, and at least 1.
        see("دي معناها " + Fmt.ar(Math.max(1, 35000 / avg)) + " يوم من فلوسك.");
        see("فلوسك كانت هتخلص " + Fmt.dayMonth(Calc.runwayDate(d(), now)));
        // New run-out day: the balance left after the price, 940000 − 35000 = 905000, divided by
        // the daily average in whole days and counted from now.
        see("وبعدها هتخلص " + Fmt.dayMonth(now + (940000 - 35000) / avg * DAY));
        tap("خلاص مش هشتري");
        assertFalse(shows("لو اشتريت"));
    }

    @Test public void goalAddSaveTowardItAndDelete() {
        tapIcon("dots");
        tap("الهدف");
        tap("+ هدف جديد");
        form("موتوسيكل", "25000", "10");
        // A 25,000 goal over 10 needs 25,000 / 10 = 2,500 a month; after 5,000 saved it is 20,000
        // / 10 = 2,000.
        see("تحوش ٢٬٥٠٠ جنيه كل شهر");
        tap("زود اللي حوشته");
        form("5000");
        // 5,000 pounds is stored as 500000 hundredths.
        assertEquals(500000, d().goals.get(0).saved);
        see("تحوش ٢٬٠٠٠ جنيه كل شهر");
        see("حوشت ٥٬٠٠٠ جنيه من ٢٥٬٠٠٠ جنيه");
        tap("امسح الهدف");
        assertTrue(d().goals.isEmpty());
        see("مفيش هدف لسه");
    }

    @Test public void settingsThemeRamadanDemoWipeVersionAndUpdates() {
        tapIcon("dots");
        tap("نهاري");
        assertEquals(2, d().settings.theme);
        // Theme 2 is the day theme and turns Theme.dark off; the night button turns it on, and
        // following the phone stores 3.
        assertFalse(Theme.dark);
        tap("ليلي");
        assertTrue(Theme.dark);
        tap("زي التليفون");
        assertEquals(3, d().settings.theme);
        tap("شغّله");
        assertTrue(d().settings.ramadan);
        see("اقفله");
        // real movements stay unless the user agrees to replace them
        AppTest.txn(d(), Data.T_EXPENSE, 100, "food", now, "");
        tap("حمّل بيانات تجريبية");
        tap("إلغاء");
        assertFalse(d().settings.demo);
        assertEquals(1, d().txns.size());
        tap("حمّل بيانات تجريبية");
        tap("حمّل");
        assertTrue(d().settings.demo);
        // Accepting loads the demo set with two wallets; clearing it afterwards leaves no
        // transactions, the real one included.
        assertEquals(2, d().wallets.size());
        tap("امسح البيانات التجريبية");
        assertFalse(d().settings.demo);
        assertTrue(d().txns.isEmpty());
        AppTest.txn(d(), Data.T_EXPENSE, 100, "food", now, "");
        d().settings.ramadan = true;
        // Wiping everything also resets settings such as the Ramadan flag, not only the
        // transactions.
        tap("امسح كل البيانات");
        tap("امسح");
        assertTrue(d().txns.isEmpty());
        assertFalse(d().settings.ramadan);
        see("مصروفي · نسخة ١.٠.٠");
        tap("افتح صفحة التطبيقات");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The updates button opens MainActivity.URL_UPDATES with a view intent.
        assertEquals(MainActivity.URL_UPDATES, i.getDataString());
    }

    @Test public void houseTargetMembersPaySplitNewMonthAndItsFile() throws Exception {
        tapIcon("dots");
        tap("بيتنا");
        tap("حدد مصروف البيت");
        form("3000");
        // 3000 pounds becomes 300000; the member added next gets a 1,500 share.
        assertEquals(300000, d().house.monthly);
        tap("ضيف فرد في البيت");
        form("منى", "1500");
        tap("دفع");
        form("500");
        Data.Member m = d().house.members.get(0);
        assertEquals(50000, m.paid);
        // A member payment is also recorded as a home expense of the same 50000.
        assertEquals("home", d().txns.get(0).catId);
        assertEquals(50000, d().txns.get(0).amount);
        tap("تعديل");
        form("منى أحمد", "1000");
        assertEquals(100000, m.share);
        // With the share cut to 1,000, 1,000 − 500 paid leaves 500.
        see("فاضل ٥٠٠");
        tap("ابعت التقسيم");
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("• منى أحمد: نصيبه ١٬٠٠٠ جنيه، دفع ٥٠٠ جنيه، فاضل ٥٠٠ جنيه"));

        // The file is made first and handed back as the picker's answer, both for saving and for
        // opening.
        Uri f = file("masrofy-house.json", "");
        tap("احفظ البيت في ملف");
        answer(new Intent().setData(f));
        assertTrue(new String(Files.readAllBytes(Paths.get(f.getPath())), "UTF-8").contains("\"kind\": \"house\""));
        tap("شهر جديد (صفّر المدفوع)");
        tap("ابدأ الشهر");
        assertEquals(0, m.paid);
        // The saved file was written while 500 was paid, so after the reset and clearing, opening
        // it must bring back the member with paid 50000.
        d().house.members.clear();
        tap("افتح ملف بيت");
        answer(new Intent().setData(f));
        assertEquals("بيت التليفون التاني بان هنا", toast());
        assertEquals("منى أحمد", d().house.members.get(0).name);
        assertEquals(50000, d().house.members.get(0).paid);
    }

    @Test public void splitByFormAndChipsShowsTheShareAndSendsIt() {
        tapIcon("dots");
        tap("تقسيم فاتورة");
        see("ابدأ بالمبلغ");
        tap("المبلغ وعدد الناس");
        form("1000", "3");
        // 100000 hundredths split 3 ways is 33333 each with 1 left over, shown as 0.01.
        see("٣٣٣٫٣٣ جنيه");
        see("(وفاضل ٠٫٠١ جنيه)");
        tap("٤ أفراد");
        see("٢٥٠ جنيه");
        tap("ابعت على واتساب");
        Intent w = started();
        // Sending targets the WhatsApp package directly, with the four-way share in the text.
        assertEquals("com.whatsapp", w.getPackage());
        assertTrue(w.getStringExtra(Intent.EXTRA_TEXT).contains("نصيب كل واحد: ٢٥٠ جنيه"));
    }
}
