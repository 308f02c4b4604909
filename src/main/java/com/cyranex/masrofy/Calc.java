/*
 * Computes every derived figure from a Data snapshot by rescanning its lists on each call, with no
 * cached state. Wallet balances roll up into cash, and commitments into owed and owing totals;
 * these feed the home number, the ring and the runway. Time helpers use the device's default
 * Calendar to cut day and month windows, and the spending sums use inclusive date ranges. The
 * recurring-bill detector groups expenses by note and keeps the groups that repeat about monthly
 * at steady amounts.
 */
package com.cyranex.masrofy;

import com.cyranex.masrofy.Data.Category;
import com.cyranex.masrofy.Data.Commitment;
import com.cyranex.masrofy.Data.Recurring;
import com.cyranex.masrofy.Data.Txn;
import com.cyranex.masrofy.Data.Wallet;

import java.util.Calendar;

/** All derived numbers. */
public final class Calc {

  // ===== Balances and cash =====

  public static long walletBalance(Data d, String walletId) {
    // An unknown wallet id starts from 0 instead of an opening balance; walletId must be non-null
    // because equals is called on it below.
    Wallet w = d.wallet(walletId);
    long b = w != null ? w.opening : 0;
    for (Txn t : d.txns) {
      if (t.type == Data.T_EXPENSE && walletId.equals(t.walletId)) b -= t.amount;
      else if (t.type == Data.T_INCOME && walletId.equals(t.walletId)) b += t.amount;
      else if (t.type == Data.T_TRANSFER) {
        if (walletId.equals(t.walletId)) b -= t.amount;
        if (walletId.equals(t.toWallet)) b += t.amount;
      }
    }
    return b;
  }

  /** Money held: the sum of all wallet balances. */
  public static long cash(Data d) {
    long s = 0;
    // Each walletBalance call scans every transaction, so this costs wallets times transactions;
    // movements on wallet ids that are not in the list never reach the total.
    for (Wallet w : d.wallets)
      s += walletBalance(d, w.id);
    return s;
  }

  public static long commitmentLeft(Commitment c) {
    // Negative remaining counts as nothing left: monthly 500 with 4 remaining gives 2000.
    return c.monthly * Math.max(0, c.remaining);
  }

  public static long owedToMe(Data d) {
    long s = 0;
    for (Commitment c : d.commitments)
      if (c.dir == Data.DIR_OWED) s += commitmentLeft(c);
    return s;
  }

  public static long iOwe(Data d) {
    long s = 0;
    for (Commitment c : d.commitments)
      if (c.dir == Data.DIR_OWE) s += commitmentLeft(c);
    return s;
  }

  /** Home screen's big number: cash plus what is owed to me, minus what I owe. */
  public static long bigNumber(Data d) {
    return cash(d) + owedToMe(d) - iOwe(d);
  }

  // ===== Time =====

  public static long startOfDay(long ms) {
    // Calendar.getInstance uses the device's default time zone, so day and month boundaries follow
    // local time.
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ms);
    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  public static long startOfMonth(long ms) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ms);
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  public static long addMonths(long ms, int n) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ms);
    c.add(Calendar.MONTH, n);
    return c.getTimeInMillis();
  }

  public static int daysInMonth(long ms) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ms);
    return c.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  public static int dayOfMonth(long ms) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(ms);
    return c.get(Calendar.DAY_OF_MONTH);
  }

  public static int daysLeftInMonth(long ms) {
    // Today is not counted: day 28 of a 30-day month gives 2, and the last day gives 0.
    return daysInMonth(ms) - dayOfMonth(ms);
  }

  // ===== Spending =====

  public static long spentBetween(Data d, long from, long to) {
    long s = 0;
    for (Txn t : d.txns)
      if (t.type == Data.T_EXPENSE && t.date >= from && t.date <= to) s += t.amount;
    return s;
  }

  public static long incomeBetween(Data d, long from, long to) {
    long s = 0;
    for (Txn t : d.txns)
      if (t.type == Data.T_INCOME && t.date >= from && t.date <= to) s += t.amount;
    return s;
  }

  public static long spentThisMonth(Data d, long now) {
    // The window ends at now, so expenses dated later this month are left out.
    return spentBetween(d, startOfMonth(now), now);
  }

  public static long spentToday(Data d, long now) {
    return spentBetween(d, startOfDay(now), now);
  }

  public static long spentInCategory(Data d, String catId, long from, long to) {
    long s = 0;
    for (Txn t : d.txns)
      if (t.type == Data.T_EXPENSE && catId.equals(t.catId) && t.date >= from && t.date <= to)
        s += t.amount;
    return s;
  }

  /** Total for one occasion, a wedding, a Sobaa or an Azouma. */
  public static long spentOnOccasion(Data d, String eventId) {
    long s = 0;
    for (Txn t : d.txns)
      if (t.type == Data.T_EXPENSE && eventId.equals(t.eventId)) s += t.amount;
    return s;
  }

  /** Number of expenses tied to one occasion. */
  public static int occasionCount(Data d, String eventId) {
    int n = 0;
    for (Txn t : d.txns)
      if (t.type == Data.T_EXPENSE && eventId.equals(t.eventId)) n++;
    return n;
  }

  // ===== Budgets =====

  public static long budgetTotal(Data d) {
    long s = 0;
    for (Category c : d.cats) s += c.budget;
    return s;
  }

  public static long spentOnBudgets(Data d, long now) {
    long from = startOfMonth(now), s = 0;
    for (Category c : d.cats)
      if (c.budget > 0) s += spentInCategory(d, c.id, from, now);
    return s;
  }

  // ===== Forecast =====

  /** Average spending per day this month. */
  public static long dailyAverage(Data d, long now) {
    int day = dayOfMonth(now);
    // Days 1 and 2 divide the last 30 days by 30. From day 3 on, the month total is divided by the
    // day number: 5000 spent by day 10 gives 500. Integer division drops remainders.
    if (day < 3) {
      // Early in the month the month average lies. Use the last 30 days.
      return spentBetween(d, now - 30L * 86400000L, now) / 30;
    }
    return spentThisMonth(d, now) / day;
  }

  /** Days until cash runs out at the current pace. -1 means not enough data. */
  public static int runwayDays(Data d, long now) {
    long c = cash(d);
    long avg = dailyAverage(d, now);
    // The average is checked before cash, so no spending gives -1 even with empty wallets. Cash
    // 15000 at 500 a day gives 30, and results are capped at 999.
    if (avg <= 0) return -1;
    if (c <= 0) return 0;
    long days = c / avg;
    return (int) Math.min(days, 999);
  }

  /** The actual date cash runs out. 0 means it never will at this pace. */
  public static long runwayDate(Data d, long now) {
    int days = runwayDays(d, now);
    // A result of -1 maps to 0, while a runway of 0 days returns now itself.
    return days < 0 ? 0 : now + days * 86400000L;
  }

  /** The home ring's fill, 0..1000 out of 1000.
      With budgets: how much of the budget is left.
      Without budgets: cash on hand as a share of cash plus this month's spending. */
  public static int ringProgress(Data d, long now) {
    long budget = budgetTotal(d);
    long p;
    if (budget > 0) {
      long used = spentOnBudgets(d, now);
      // In the budget branch, 300 used of 1000 gives 700, and overspending clamps the fill to 0.
      p = 1000 - Math.min(1000, (used * 1000) / budget);
    } else {
      long spent = spentThisMonth(d, now);
      long cash = cash(d);
      long total = spent + cash;
      // Without budgets, spent 2000 and cash 6000 give 6000*1000/8000 = 750. A non-positive total,
      // such as cash more negative than spending, shows an empty ring.
      if (total <= 0) return 0;
      p = Math.max(0, Math.min(1000, (cash * 1000) / total));
    }
    return (int) Math.max(0, Math.min(1000, p));
  }

  /** The category with the smallest share of its budget left. */
  public static Category topBudget(Data d, long now) {
    long from = startOfMonth(now);
    Category best = null;
    // Starting at -1 lets a budgeted category with nothing spent still win. The highest spent
    // percentage wins, ties keep the earlier category, and with no budgeted categories the result
    // is null.
    int bestPct = -1;
    for (Category c : d.cats) {
      if (c.budget <= 0) continue;
      int pct = (int) ((spentInCategory(d, c.id, from, now) * 100) / c.budget);
      if (pct > bestPct) { bestPct = pct; best = c; }
    }
    return best;
  }

  public static int countInCategory(Data d, String catId, long from, long to) {
    int n = 0;
    for (Txn t : d.txns)
      if (t.type == Data.T_EXPENSE && catId.equals(t.catId) && t.date >= from && t.date <= to)
        n++;
    return n;
  }

  public static long lastMonthStart(long now) {
    return addMonths(startOfMonth(now), -1);
  }

  public static long lastMonthEnd(long now) {
    // Together with lastMonthStart this gives a range that ends 1 ms before this month, matching
    // the inclusive checks in spentBetween.
    return startOfMonth(now) - 1;
  }

  /** The category that cost the most in a period. */
  public static Category topCategoryBetween(Data d, long from, long to) {
    Category best = null;
    // Starting at 0 means a period with no spending returns null; ties keep the earlier category.
    long bestAmt = 0;
    for (Category c : d.cats) {
      long s = spentInCategory(d, c.id, from, to);
      if (s > bestAmt) { bestAmt = s; best = c; }
    }
    return best;
  }

  // ===== Memory: recurring bills =====

  /** Find repeating expenses by note: at least 3 times, monthly-ish, similar amounts. */
  public static java.util.List<Recurring> detectRecurring(Data d) {
    java.util.LinkedHashMap<String, java.util.List<Txn>> groups =
        new java.util.LinkedHashMap<>();
    for (Txn t : d.txns) {
      if (t.type != Data.T_EXPENSE) continue;
      String key = t.note == null ? "" : t.note.trim();
      // Notes are trimmed and must be at least 3 characters long. LinkedHashMap keeps groups in
      // the order their first expense appears, and that becomes the output order.
      if (key.length() < 3) continue;
      java.util.List<Txn> g = groups.get(key);
      if (g == null) { g = new java.util.ArrayList<>(); groups.put(key, g); }
      g.add(t);
    }
    java.util.List<Recurring> out = new java.util.ArrayList<>();
    for (String key : groups.keySet()) {
      java.util.List<Txn> g = groups.get(key);
      if (g.size() < 3) continue;
      // Only the group lists are sorted, oldest first; d.txns keeps its own order.
      java.util.Collections.sort(g, new java.util.Comparator<Txn>() {
        public int compare(Txn a, Txn b) { return Long.compare(a.date, b.date); }
      });
      // The largest amount may be at most 25% above the smallest,
      // and the expense has to repeat about monthly.
      long lo = Long.MAX_VALUE, hi = 0, sum = 0;
      for (Txn t : g) { lo = Math.min(lo, t.amount); hi = Math.max(hi, t.amount); sum += t.amount; }
      // With lo 100 the ceiling is 125, so an amount of 126 drops the group; a zero or negative
      // amount drops it too.
      if (lo <= 0 || hi > lo * 5 / 4) continue;
      long span = g.get(g.size() - 1).date - g.get(0).date;
      int gaps = g.size() - 1;
      // Whole days of the span are divided by the gaps: three expenses 61 days apart end to end
      // give 61/2 = 30, which passes the 25..35 window.
      long avgDays = (span / 86400000L) / gaps;
      if (avgDays < 25 || avgDays > 35) continue;
      Recurring r = new Recurring();
      // The id derives from the note's hashCode, so the same note gives the same id on every run.
      r.id = "rec_" + key.hashCode();
      r.title = key;
      // The amount is the mean of the group, while the category and last date come from the newest
      // expense.
      r.amount = sum / g.size();
      r.catId = g.get(g.size() - 1).catId;
      r.lastDate = g.get(g.size() - 1).date;
      out.add(r);
    }
    return out;
  }

  /** A recurring bill counts as forgotten when it is active and was last seen more than 60 days ago. */
  public static boolean isForgotten(Data.Recurring r, long now) {
    // Entries that are inactive or have no lastDate are never flagged.
    if (!r.active || r.lastDate <= 0) return false;
    // More than two months since we last saw it: ask to confirm.
    return now - r.lastDate > 60L * 86400000L;
  }

  // ===== Memory: goals =====

  public static int monthsSince(long from, long to) {
    Calendar a = Calendar.getInstance(); a.setTimeInMillis(from);
    Calendar b = Calendar.getInstance(); b.setTimeInMillis(to);
    // Only the year and month fields are compared, so Jan 31 to Feb 1 counts as 1; a to before
    // from gives 0.
    return Math.max(0, (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12
        + (b.get(Calendar.MONTH) - a.get(Calendar.MONTH)));
  }

  public static long goalMonthly(Data.Goal g) {
    // Months below 1 are treated as 1. Target 12000 with 3000 saved over 6 months gives 1500, and
    // truncation can leave a small remainder unassigned.
    int months = Math.max(1, g.months);
    long left = Math.max(0, g.target - g.saved);
    return left / months;
  }

  public static long goalDate(Data.Goal g, long now) {
    return addMonths(now, Math.max(1, g.months));
  }

  /** The next installment: the commitment with an unpaid month and the earliest due date. */
  public static Commitment nextCommitment(Data d) {
    Commitment best = null;
    for (Commitment c : d.commitments) {
      if (c.remaining <= 0) continue;
      // Direction is ignored. The strict less-than keeps the earlier commitment on equal due
      // dates, and null means no commitment has months left.
      if (best == null || c.nextDue < best.nextDue) best = c;
    }
    return best;
  }

  // ===== Daily report =====

  /** All movements on the given day, newest first. */
  public static java.util.List<Txn> txnsOnDay(Data d, long now) {
    java.util.List<Txn> out = new java.util.ArrayList<>();
    // The window runs from local midnight to 24 hours minus 1 ms later and includes every type,
    // transfers too.
    long from = startOfDay(now), to = from + 86400000L - 1;
    for (Txn t : d.txns)
      if (t.date >= from && t.date <= to) out.add(t);
    java.util.Collections.sort(out, new java.util.Comparator<Txn>() {
      public int compare(Txn a, Txn b) { return Long.compare(b.date, a.date); }
    });
    return out;
  }

  /** All of this month's movements, newest first. */
  public static java.util.List<Txn> monthTxns(Data d, long now) {
    java.util.List<Txn> out = new java.util.ArrayList<>();
    long from = startOfMonth(now);
    for (Txn t : d.txns)
      if (t.date >= from) out.add(t);
    java.util.Collections.sort(out, new java.util.Comparator<Txn>() {
      public int compare(Txn a, Txn b) { return Long.compare(b.date, a.date); }
    });
    return out;
  }
}
