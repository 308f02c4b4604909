/*
 * Checks the home screen of a fresh start: the month heading, the big number, wallets,
 * commitments, today's movement and runway, then the info dialog, the tabs, settings and the back
 * key.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 1: start and home. */
@Config(qualifiers = "w400dp-h1400dp")
public class HomeTest extends AppTest {

    @Test public void homeShowsTheMonthAndItsCardsThenInfoTabsAndBack() {
        Data d = d();
        d.wallets.get(0).opening = 100000;
        Data.Commitment owed = new Data.Commitment(); owed.dir = Data.DIR_OWED; owed.monthly = 5000; owed.remaining = 2; owed.person = "أحمد"; owed.title = "سلفة";
        Data.Commitment owe = new Data.Commitment(); owe.dir = Data.DIR_OWE; owe.monthly = 3000; owe.remaining = 1; owe.person = "محمود"; owe.title = "قسط";
        d.commitments.add(owed); d.commitments.add(owe);
        AppTest.txn(d, Data.T_EXPENSE, 2500, "food", System.currentTimeMillis(), "غدا بره");
        // refresh redraws home after Data was changed directly.
        a.refresh();

        see("مصروفي");
        // The heading names the current month, taken from Fmt.MONTHS by zero-based index.
        see("فاضلك في " + Fmt.MONTHS[Calendar.getInstance().get(Calendar.MONTH)]);
        // cash 1000 - 25 spent + 100 owed to me - 30 I owe
        see("١٬٠٤٥");
        // The wallet line leaves commitments out: 1000 − 25 = 975.
        see("المحافظ: كاش ٩٧٥");
        see("اقرا رسايل البنك");
        see("ليا من أحمد");
        // today's movement is on screen, not pushed below it by the empty month comparison
        assertTrue(view("غدا بره").getGlobalVisibleRect(new Rect()));
        see("بالسرعة دي فاضلك");

        tapIcon("info");
        see("إيه اللي في الشاشة دي؟");
        close();

        tap("الجمعية");
        see("مفيش جمعية مسجلة");
        tap("الالتزامات");
        see("عليا لمحمود");
        tap("الشهر");
        tapIcon("dots");
        see("الإعدادات");
        // The first back from settings returns home; only a second back finishes the activity.
        a.onBackPressed();
        see("فاضلك في");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
