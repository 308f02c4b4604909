/*
 * Drives backup and restore, CSV export, the weekly spoken report and the PIN lock through
 * AppTest's taps and forms. File pickers are answered with files written to the cache directory,
 * and lock cases are checked by relaunching over the saved data.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs 19 to 21: backup and export, the weekly voice report and the PIN lock. */
public class DataTest extends AppTest {
    final long now = System.currentTimeMillis();

    /**
     * Reads back, as UTF-8, what the app wrote to a picked file.
     */
    String read(Uri f) throws Exception { return new String(Files.readAllBytes(Paths.get(f.getPath())), "UTF-8"); }

    @Test public void backupSavesRestoresRefusesANonBackupAndExportsCsv() throws Exception {
        d().wallets.get(0).opening = 100000;
        // The note holds an ASCII comma beside an Arabic one, so the CSV must quote it.
        AppTest.txn(d(), Data.T_EXPENSE, 4500, "food", now, "غدا، بره, مع صحابي");
        a.store.save();
        tapIcon("dots");
        tap("بياناتك");
        Uri backup = file("masrofy-backup.json", "");
        tap("احفظ نسخة");
        answer(new Intent().setData(backup));
        assertEquals("النسخة اتحفظت", toast());
        Uri csv = file("masrofy-movements.csv", "");
        tap("صدّر ١ حركة");
        answer(new Intent().setData(csv));
        // 4500 piastres appear in the CSV as 45.00, in Latin digits with two decimals.
        assertTrue(read(csv).contains(",مصروف,أكل,كاش,45.00,\"غدا، بره, مع صحابي\""));

        tap("رجّع نسخة");
        tap("رجّعها");
        answer(new Intent().setData(file("hello.json", "{\"hello\":1}")));
        assertEquals("الملف مش نسخة من مصروفي", toast());
        tap("رجّع نسخة");
        tap("رجّعها");
        // A file with the right keys but no wallets is refused too, and the one movement stays.
        answer(new Intent().setData(file("empty.json", "{\"wallets\":[],\"txns\":[]}")));
        assertEquals("الملف مش نسخة من مصروفي", toast());
        assertEquals(1, d().txns.size());

        // Wiping everything first proves the restore brings back both the movement and the opening
        // balance.
        a.store.clearAll();
        tap("رجّع نسخة");
        tap("رجّعها");
        answer(new Intent().setData(backup));
        assertEquals("النسخة رجعت", toast());
        assertEquals(4500, d().txns.get(0).amount);
        assertEquals(100000, d().wallets.get(0).opening);
    }

    @Test public void weeklyReportSpeaksTheWeekAndTheFridaySwitchShowsTheHomeCard() {
        AppTest.txn(d(), Data.T_EXPENSE, 12000, "food", now, "");
        tapIcon("dots");
        tap("بياناتك");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar", "EG")); // the phone's voice
        tap("اسمع تقرير الأسبوع");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The report is spoken once the engine reports SUCCESS through its init listener.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String said = shadowOf(tts).getLastSpokenText();
        // 12000 piastres are spoken as 120 pounds, both for the week's total and for the top
        // category.
        assertTrue(said, said.contains("صرفت ١٢٠ جنيه في آخر سبع أيام. أكتر حاجة كانت أكل بـ ١٢٠ جنيه."));
        tap("شغّله: كل جمعة");
        assertTrue(d().settings.voiceReport);
        see("اقفله: مش عايزه كل جمعة");
        a.onBackPressed();
        a.onBackPressed();
        // The home card depends on the real weekday, so the expected result is taken from today's
        // date.
        boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        assertEquals(friday, shows("تقرير الأسبوع جاهز"));
    }

    @Test public void pinSetChangeLockScreenRemoveAndForgot() {
        tapIcon("dots");
        tap("بياناتك");
        tap("حط رقم سري");
        // A two-digit PIN is refused, then mismatched entries, before a matching pair is set.
        form("12", "12");
        assertEquals("الرقم لازم ٤ أرقام على الأقل", toast());
        tap("حط رقم سري");
        form("1234", "4321");
        assertEquals("الرقمين مش زي بعض", toast());
        tap("حط رقم سري");
        form("1234", "1234");
        see("القفل شغال");
        tap("غيّر الرقم السري");
        // Changing needs the current PIN; a wrong one is refused and the PIN stays 1234.
        form("0000", "5678");
        assertEquals("الرقم الحالي مش صح", toast());
        tap("غيّر الرقم السري");
        form("1234", "5678");

        // Clearing the static open flag before relaunching makes the new activity show the lock
        // screen.
        Lock.open = false;
        relaunch();
        see("مصروفي مقفول");
        fill("1234");
        tap("افتح");
        see("الرقم مش صح، جرب تاني");
        fill("5678");
        tap("افتح");
        see("فاضلك في");

        a.open("data", null);
        tap("شيل القفل");
        form("5678");
        assertFalse(Lock.isSet(d()));

        Lock.setPin(d(), "2468");
        AppTest.txn(d(), Data.T_EXPENSE, 100, "food", now, "");
        a.store.save();
        Lock.open = false;
        relaunch();
        // Forgetting the PIN wipes every movement and the PIN itself, then opens the home screen.
        tap("نسيت الرقم السري؟");
        tap("امسح وابدأ من جديد");
        assertTrue(d().txns.isEmpty());
        assertFalse(Lock.isSet(d()));
        see("فاضلك في");
    }
}
