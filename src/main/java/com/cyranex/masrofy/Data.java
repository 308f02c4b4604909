/*
 * Holds the whole app state as public mutable lists of plain record classes, linked by string ids
 * rather than references. Transactions point at a category, a wallet, a destination wallet and an
 * occasion by id. Integer constants select the transaction type, occasion kind and commitment
 * direction. The lookup methods resolve ids with a linear scan, and the name and icon helpers turn
 * a missing record into a fixed fallback.
 */
package com.cyranex.masrofy;

import java.util.ArrayList;

/** In-memory model of the whole app. */
public class Data {

  // Transaction types.
  public static final int T_EXPENSE = 0;
  public static final int T_INCOME = 1;
  public static final int T_TRANSFER = 2;

  // Occasion kinds: weddings, Sobaa, Azouma, other.
  public static final int OCC_WEDDING = 0;
  public static final int OCC_SOBOUA = 1;
  public static final int OCC_AZOUMA = 2;
  public static final int OCC_OTHER = 3;

  // Commitment direction: I owe someone, or someone owes me.
  public static final int DIR_OWE = 0;
  public static final int DIR_OWED = 1;

  public static class Settings {
    public int theme = 1;
    public boolean introSeen = false;
    public boolean demo = false;
    public boolean ramadan = false;
    public String pinHash = "";
    public String pinSalt = "";
    public boolean voiceReport = false;
  }

  public static class House {
    public String name = "بيتنا";
    public long monthly = 0;
    public ArrayList<Member> members = new ArrayList<>();
  }

  public static class Wallet {
    public String id = "", name = "";
    public int kind = 0;
    public long opening = 0;
  }

  /**
   * A budget above zero opts a category into spentOnBudgets, topBudget and the budget branch of
   * ringProgress.
   */
  public static class Category {
    public String id = "", name = "", icon = "dots";
    public int color = 0xFF2ED89C;
    public long budget = 0;        // monthly limit; 0 means no budget
    public int order = 0;
  }

  public static class Occasion {
    public String id = "", name = "";
    public int kind = 0;           // OCC_*
    public long target = 0;
    public long date = 0;
  }

  /**
   * Calc reads amount by type: expenses subtract from walletId, income adds to it, and transfers
   * move the amount from walletId to toWallet.
   */
  public static class Txn {
    public String id = "";
    public long amount = 0;
    public int type = T_EXPENSE;
    public String catId = "", walletId = "";
    public String toWallet = "";   // transfers only
    public String note = "";
    public String eventId = "";    // occasion id
    public String person = "";
    public long date = 0;
    public String photo = "";
  }

  public static class Member {
    public String id = "", name = "";
    public long share = 0, paid = 0;
  }

  /**
   * goalMonthly spreads target minus saved over months, treating months below 1 as 1.
   */
  public static class Goal {
    public String id = "", name = "";
    public long target = 0, saved = 0;
    public int months = 6;
  }

  /**
   * Calc.detectRecurring fills these, with amount set to the mean of the matched expenses and
   * lastDate to the newest one. isForgotten ignores entries with active false or lastDate 0.
   */
  public static class Recurring {
    public String id = "", title = "";
    public String catId = "other";
    public long amount = 0, lastDate = 0;
    public boolean active = true;
  }

  /** Savings circles: monthly contributions, one member's turn per month. */
  public static class Jamaeya {
    public String id = "", name = "";
    public long monthly = 0;
    public int myTurn = 1;         // a month I receive
    public int myPaid = 0;         // months I have put in
    public long startMonth = 0;
    public ArrayList<String> members = new ArrayList<>();
    public ArrayList<String> paidThisMonth = new ArrayList<>();
    public String note = "";
  }

  /**
   * Calc values a commitment as monthly times remaining, and nextCommitment skips it once
   * remaining reaches zero. dir decides whether it counts toward owedToMe or iOwe.
   */
  public static class Commitment {
    public String id = "", title = "", person = "";
    public int dir = DIR_OWE;
    public long monthly = 0;
    public int remaining = 0, total = 0;
    public long nextDue = 0;
  }

  public Settings settings = new Settings();
  public House house = new House();
  public ArrayList<Wallet> wallets = new ArrayList<>();
  public ArrayList<Category> cats = new ArrayList<>();
  /**
   * Every figure in Calc rescans this list. Its order is not relied on, because Calc sorts its own
   * lists wherever order matters.
   */
  public ArrayList<Txn> txns = new ArrayList<>();
  public ArrayList<Commitment> commitments = new ArrayList<>();
  public ArrayList<Jamaeya> jamaeyat = new ArrayList<>();

  public ArrayList<Occasion> occasions = new ArrayList<>();
  public ArrayList<String> smsHandled = new ArrayList<>();
  public ArrayList<Recurring> recurrings = new ArrayList<>();
  public ArrayList<Goal> goals = new ArrayList<>();

  public Data() {}

  /**
   * The lookups return the first record with a matching id, or null when none matches; equals is
   * called on the stored id, so a null argument also yields null.
   */
  public Wallet wallet(String id) {
    for (Wallet w : wallets) if (w.id.equals(id)) return w;
    return null;
  }

  public Category cat(String id) {
    for (Category c : cats) if (c.id.equals(id)) return c;
    return null;
  }

  public Occasion occ(String id) {
    for (Occasion o : occasions) if (o.id.equals(id)) return o;
    return null;
  }

  /**
   * A missing category falls back to a fixed Arabic label, so callers never get null here.
   */
  public String catName(String id) {
    Category c = cat(id);
    return c == null ? "تاني" : c.name;
  }

  public String catIcon(String id) {
    Category c = cat(id);
    return c == null ? "dots" : c.icon;
  }

  public String walletName(String id) {
    Wallet w = wallet(id);
    return w == null ? "محفظة" : w.name;
  }

  public Txn txn(String id) {
    for (Txn t : txns) if (t.id.equals(id)) return t;
    return null;
  }
}
