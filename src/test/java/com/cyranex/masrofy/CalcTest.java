/*
 * Checks Calc's arithmetic on Data built in memory, with no activity running. Each test seeds
 * defaults plus a w_bank wallet, adds movements through t and compares balances, runway, ring and
 * recurring detection with hand-worked amounts in piastres, so 100000 is 1000 pounds.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class CalcTest {
    static final long DAY = 86400000L;

    /**
     * clear zeroes every other field, seconds and milliseconds included; month is a zero-based
     * Calendar constant.
     */
    static long at(int month, int day) {
        Calendar c = Calendar.getInstance(); c.clear(); c.set(2026, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    static Data.Txn t(Data d, int type, long amount, String wallet, String to, long date, String note) {
        Data.Txn t = new Data.Txn();
        t.type = type; t.amount = amount; t.walletId = wallet; t.toWallet = to; t.date = date; t.note = note; t.catId = "food";
        d.txns.add(t);
        return t;
    }

    static Data twoWallets(long cash) {
        Data d = Store.seedDefaults();
        d.wallets.get(0).opening = cash;
        Data.Wallet b = new Data.Wallet(); b.id = "w_bank"; d.wallets.add(b);
        return d;
    }

    @Test public void balancesFollowExpensesIncomeAndTransfersAndCashIgnoresUnknownWallets() {
        Data d = twoWallets(100000);
        long now = at(Calendar.MARCH, 15);
        t(d, Data.T_EXPENSE, 10000, "w_cash", "", now, "");
        t(d, Data.T_INCOME, 5000, "w_bank", "", now, "");
        t(d, Data.T_TRANSFER, 30000, "w_cash", "w_bank", now, "");
        t(d, Data.T_INCOME, 99900, "w_gone", "", now, "");
        // Cash is 100000 minus the 10000 expense and the 30000 sent out; the bank gets 5000 plus
        // the 30000 sent in; the total of 95000 shows the income on w_gone, a wallet not in the
        // list, is dropped.
        assertEquals(60000, Calc.walletBalance(d, "w_cash"));
        assertEquals(35000, Calc.walletBalance(d, "w_bank"));
        assertEquals(95000, Calc.cash(d));
        Data.Commitment c = new Data.Commitment(); c.dir = Data.DIR_OWE; c.monthly = 1000; c.remaining = -2; d.commitments.add(c);
        // A debt with a negative remaining count leaves the big number equal to cash.
        assertEquals(95000, Calc.bigNumber(d));
    }

    @Test public void runwayNeedsSpendingStopsAtZeroCashAndUsesThirtyDaysEarlyInTheMonth() {
        Data d = twoWallets(150000);
        long mid = at(Calendar.MARCH, 10);
        // No spending means no rate: -1 days and a date of 0.
        assertEquals(-1, Calc.runwayDays(d, mid));
        assertEquals(0, Calc.runwayDate(d, mid));
        t(d, Data.T_EXPENSE, 50000, "w_bank", "", at(Calendar.MARCH, 2), "");
        // 500 over 10 days is 50 a day; the cash left, 1000, lasts 20 days
        assertEquals(20, Calc.runwayDays(d, mid));
        assertEquals(mid + 20 * DAY, Calc.runwayDate(d, mid));
        // on the 2nd the last 30 days count instead: 1100 over 30 is 36.66 a day for the 400 left
        t(d, Data.T_EXPENSE, 60000, "w_bank", "", at(Calendar.FEBRUARY, 20), "");
        // 400 over 36.66 a day is 10.9, truncated to 10.
        assertEquals(10, Calc.runwayDays(d, at(Calendar.MARCH, 2)));
        d.wallets.get(0).opening = 0;
        // Cash of minus 1100 gives 0 days, never a negative count; a huge balance is capped at
        // 999.
        assertEquals(0, Calc.runwayDays(d, mid));
        d.wallets.get(0).opening = 1000000000;
        assertEquals(999, Calc.runwayDays(d, mid));
    }

    @Test public void ringIsBudgetLeftWithBudgetsAndCashShareWithout() {
        Data d = twoWallets(600000);
        long now = at(Calendar.MARCH, 15);
        t(d, Data.T_EXPENSE, 200000, "w_cash", "", now, "");
        // cash 4000 of 4000 + 2000 spent
        assertEquals(666, Calc.ringProgress(d, now));
        d.cat("food").budget = 800000;
        // 6000 left of an 8000 budget is 750 per thousand.
        assertEquals(750, Calc.ringProgress(d, now));
        d.cat("food").budget = 100000;
        // Overspending clamps to 0, and that category is still what topBudget picks.
        assertEquals(0, Calc.ringProgress(d, now));
        assertEquals("food", Calc.topBudget(d, now).id);
        d.cat("food").budget = 0;
        d.wallets.get(0).opening = -300000;
        // Without budgets, cash of -5000 (opening -3000 less 2000 spent) also clamps to 0.
        assertEquals(0, Calc.ringProgress(d, now));
    }

    @Test public void recurringNeedsThreeMonthlySteadyExpensesWithTheSameNote() {
        Data d = twoWallets(0);
        long start = at(Calendar.JANUARY, 5);
        for (int i = 0; i < 3; i++) t(d, Data.T_EXPENSE, 10000 + i * 1000, "w_cash", "", start + i * 30 * DAY, " نتفليكس ");
        for (int i = 0; i < 3; i++) t(d, Data.T_EXPENSE, i == 2 ? 12600 : 10000, "w_cash", "", start + i * 30 * DAY, "جيم");
        for (int i = 0; i < 3; i++) t(d, Data.T_EXPENSE, 5000, "w_cash", "", start + i * 10 * DAY, "قهوة");
        for (int i = 0; i < 2; i++) t(d, Data.T_EXPENSE, 5000, "w_cash", "", start + i * 30 * DAY, "نادي");
        for (int i = 0; i < 3; i++) t(d, Data.T_INCOME, 5000, "w_cash", "", start + i * 30 * DAY, "مرتب");
        List<Data.Recurring> r = Calc.detectRecurring(d);
        // Only the padded note passes: the gym jumps to 126 in its third month, coffee repeats
        // every 10 days, the club has two entries and the salary is income.
        assertEquals(1, r.size());
        assertEquals("نتفليكس", r.get(0).title);
        // 11000 is both the mean and the middle of the three charges, and the title comes back
        // trimmed.
        assertEquals(11000, r.get(0).amount);
        assertEquals(start + 60 * DAY, r.get(0).lastDate);
        assertFalse(Calc.isForgotten(r.get(0), start + 120 * DAY));
        // The last charge was at day 60; isForgotten is false at day 120 and true at day 121.
        assertTrue(Calc.isForgotten(r.get(0), start + 121 * DAY));
        r.get(0).active = false;
        // An inactive item is never reported as forgotten.
        assertFalse(Calc.isForgotten(r.get(0), start + 200 * DAY));
    }
}
