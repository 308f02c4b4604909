/*
 * Drives the jamaeya, occasion and budget screens through AppTest and checks both what shows and
 * what lands in Data.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 9 to 11: jamaeya, occasions and budgets. */
public class GroupsTest extends AppTest {

    @Test public void jamaeyaAddMarkPaidPayMyMonthAndDelete() {
        tap("الجمعية");
        tap("+ جمعية جديدة");
        // Four members at 500 a month: the pot received is 4 × 500 = 2000.
        form("جمعية الشغل", "4", "500", "2");
        see("هتستلم ٢٬٠٠٠ جنيه");
        tap("جمعية الشغل · ٤ أفراد");
        see("مين دفع الشهر ده؟");
        tap("فرد ٢");
        assertTrue(d().jamaeyat.get(0).paidThisMonth.contains("فرد ٢"));
        see("دفع ✓");
        // Paying my month books a 50000 piastre expense under jamaeya, and progress reads 1 of 4.
        tap("دفعت شهري (٥٠٠ جنيه)");
        Data.Txn t = d().txns.get(0);
        assertEquals(50000, t.amount);
        assertEquals("jamaeya", t.catId);
        see("١ من ٤");
        tap("امسح الجمعية");
        assertTrue(d().jamaeyat.isEmpty());
        see("مفيش جمعية مسجلة");
    }

    @Test public void occasionsAddFromSettingsThenAnExpenseCountsOnIt() {
        tapIcon("dots");
        tap("المناسبات");
        see("مفيش مناسبات مسجلة");
        tap("+ مناسبة جديدة");
        tap("سبوع");
        // A target of 1000 is stored as 100000 piastres.
        fill("سبوع ليلى", "1000");
        tap("احفظ");
        Data.Occasion o = d().occasions.get(0);
        assertEquals(Data.OCC_SOBOUA, o.kind);
        assertEquals(100000, o.target);
        tap("سبوع ليلى");
        see("باقي ١٬٠٠٠ جنيه");
        tap("+ ضيف مصروف للمناسبة");
        fill("250");
        tap("احفظ");
        // The expense made from the occasion carries its id, so 250 of 1000 leaves 750.
        assertEquals(o.id, d().txns.get(0).eventId);
        see("باقي ٧٥٠ جنيه");
    }

    @Test public void budgetSetFromSettingsDrivesTheScreenTheRingAndTheHomeCard() {
        AppTest.txn(d(), Data.T_EXPENSE, 25000, "food", System.currentTimeMillis(), "");
        tapIcon("dots");
        tap("الميزانية");
        tap("أكل");
        form("1000");
        assertEquals(100000, d().cat("food").budget);
        see("صرفت ٢٥٠ من ١٬٠٠٠");
        see("٢٥٪");
        a.onBackPressed();
        a.onBackPressed();
        see("صرفت ٢٥٠ من ١٬٠٠٠");
        // The ring shows 750 per thousand: 750 of the 1000 budget is left after 250 spent.
        assertEquals(750, find(RingView.class).progress);
        // Tapping the home card opens the budget screen.
        tap("صرفت ٢٥٠ من ١٬٠٠٠");
        see("الميزانية");
    }
}
