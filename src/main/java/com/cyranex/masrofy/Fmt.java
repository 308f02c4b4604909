/*
 * Turns numbers, piastre amounts, timestamps and ratios into Arabic display text, and parses typed
 * amounts back into piastres. Every output first builds the text with Western digits and then
 * passes it through ar, which swaps each digit for its Arabic-Indic form and leaves all other
 * characters as they are. Money is held as a long count of piastres, 100 to the pound, so money,
 * egp and parseMoney work on the same unit. The date helpers read fields from a Calendar in the
 * device's default time zone, which cal builds.
 */
package com.cyranex.masrofy;

import java.util.Calendar;

/** Formatting helpers: Arabic numerals, EGP, Arabic dates, percentages. */
public final class Fmt {
  /**
   * Index i holds the Arabic-Indic digit for the Western digit i, so ar can map a digit c with
   * AR[c - '0'].
   */
  private static final char[] AR = {'٠','١','٢','٣','٤','٥','٦','٧','٨','٩'};
  /**
   * Indexed directly by Calendar.MONTH, which runs from 0 (January) to 11.
   */
  public static final String[] MONTHS = {
    "يناير","فبراير","مارس","أبريل","مايو","يونيو",
    "يوليو","أغسطس","سبتمبر","أكتوبر","نوفمبر","ديسمبر"
  };

  /** Convert Western 0-9 to Arabic-Indic digits. */
  public static String ar(long n) { return ar(Long.toString(n)); }
  public static String ar(String s) {
    if (s == null) return "";
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only the ten ASCII digits are mapped; signs, separators and letters pass through
      // unchanged.
      if (c >= '0' && c <= '9') c = AR[c - '0'];
      b.append(c);
    }
    return b.toString();
  }

  /** Format piastres as an Arabic-digit EGP amount: ١٬٢٣٤٫٥٠ */
  public static String money(long piastres) {
    boolean neg = piastres < 0;
    // The sign is kept in neg, and the absolute value is split into pounds and piastres; for
    // example, -123456 gives whole 1234 and frac 56.
    long v = Math.abs(piastres);
    long whole = v / 100, frac = v % 100;
    String ws = group(Long.toString(whole));
    // A zero piastre part drops the decimal part, so 500 gives "5"; a part under 10 is
    // zero-padded, so 505 gives "5٫05" and never "5٫5".
    String out = ws + (frac == 0 ? "" : "٫" + (frac < 10 ? ("0" + frac) : Long.toString(frac)));
    // The minus sign is added after grouping, so grouping only ever sees digits.
    return (neg ? "−" : "") + ar(out);
  }
  private static String group(String digits) {
    if (digits.length() <= 3) return digits;
    StringBuilder b = new StringBuilder();
    // The first group takes the leftover length (1 to 3 digits), and the rest follow in threes;
    // "1234567" has first = 1 and becomes "1٬234٬567".
    int first = digits.length() % 3; if (first == 0) first = 3;
    b.append(digits, 0, first);
    for (int i = first; i < digits.length(); i += 3) { b.append('٬'); b.append(digits, i, i + 3); }
    return b.toString();
  }
  public static String egp(long piastres) { return money(piastres) + " جنيه"; }

  /**
   * Accepts Western or Arabic-Indic digits and either kind of separator; returns 0 for null, for
   * input with no digits, or if parsing throws.
   */
  public static long parseMoney(String s) {
    if (s == null) return 0;
    StringBuilder d = new StringBuilder();
    boolean hasDot = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c >= '٠' && c <= '٩') c = (char)('0' + (c - '٠'));
      if (c >= '0' && c <= '9') {
        // After the first dot, a digit is added only while the text after the dot has at most 1
        // character, so at most two fraction digits are kept; "12.345" builds "12.34".
        if (!hasDot || (d.indexOf(".") != -1 && d.length() - d.indexOf(".") <= 2)) d.append(c);
      } else if (c == '٬' || c == ',') {
        // thousands separator -> ignore
      } else if (c == '.' || c == '٫') {
        // Only the first dot, Western or Arabic, counts as the decimal point; later ones are
        // skipped.
        if (!hasDot) { hasDot = true; d.append('.'); }
      }
    }
    String t = d.toString();
    if (t.isEmpty()) return 0;
    try {
      // With no decimal point, the whole text counts as pounds: "15" gives 1500.
      if (t.indexOf('.') < 0) return Long.parseLong(t) * 100L;
      String[] p = t.split("\\.");
      // A leading dot such as ".5" gives an empty whole part, which is read as 0.
      String wp = p[0].isEmpty() ? "0" : p[0];
      String fp = p.length > 1 ? p[1] : "";
      while (fp.length() < 2) fp += "0";
      fp = fp.substring(0, 2);
      return Long.parseLong(wp) * 100L + Long.parseLong(fp);
    } catch (Exception e) { return 0; }
  }

  public static Calendar cal(long millis){ Calendar c=Calendar.getInstance(); c.setTimeInMillis(millis); return c; }

  /** "٥ يوليو" */
  public static String dayMonth(long millis) {
    Calendar c = cal(millis);
    return ar(c.get(Calendar.DAY_OF_MONTH)) + " " + MONTHS[c.get(Calendar.MONTH)];
  }
  public static String monthYear(long millis) {
    Calendar c = cal(millis);
    return MONTHS[c.get(Calendar.MONTH)] + " " + ar(c.get(Calendar.YEAR));
  }
  public static String clock(long millis) {
    Calendar c = cal(millis);
    int h = c.get(Calendar.HOUR_OF_DAY), min = c.get(Calendar.MINUTE);
    String am = h < 12 ? "ص" : "م";
    // Maps 24-hour time to 12-hour time: hour 0 shows as 12 with the morning suffix, and hour 13
    // shows as 1 with the evening suffix.
    int h12 = h % 12; if (h12 == 0) h12 = 12;
    return ar(h12) + ":" + ar((min < 10 ? "0" + min : "" + min)) + " " + am;
  }
  /** "النهاردة" / "امبارح" / "٥ يوليو" */
  public static String dayWord(long millis) {
    Calendar now = Calendar.getInstance(), d = cal(millis);
    boolean sameYear = now.get(Calendar.YEAR) == d.get(Calendar.YEAR);
    // Day-of-year is compared only when the years match, so both labels apply only within the
    // current calendar year.
    int n = dayOfYear(now), dd = dayOfYear(d);
    if (sameYear && n == dd) return "النهاردة";
    // Only a timestamp exactly one day-of-year earlier gets the yesterday label; every other day
    // falls back to dayMonth.
    if (sameYear && (n - dd) == 1) return "امبارح";
    return dayMonth(millis);
  }
  private static int dayOfYear(Calendar c){ return c.get(Calendar.DAY_OF_YEAR); }

  /** percentage string like ٣٥٪ */
  public static String pct(long num, long den) {
    // A zero or negative denominator gives 0٪, so there is no division by zero.
    if (den <= 0) return ar(0) + "٪";
    // Rounded to the nearest whole percent, so 1 of 3 gives 33; results above 100 are kept, and
    // negative results are set to 0.
    long p = Math.round(num * 100.0 / den);
    if (p < 0) p = 0;
    return ar(p) + "٪";
  }

  /** Convert any Western digits in a string to Arabic digits (idempotent-safe). */
  public static String arabize(String s) {
    if (s == null) return "";
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c >= '0' && c <= '9') { b.append(AR[c - '0']); continue; }
      // convert , and . to Arabic separators when inside numbers
      boolean prevDigit = i>0 && s.charAt(i-1)>='0'&&s.charAt(i-1)<='9';
      boolean nextDigit = i+1<s.length() && s.charAt(i+1)>='0'&&s.charAt(i+1)<='9';
      // "1,234.5" becomes Arabic digits with ٬ and ٫, while a comma followed by a space is kept.
      if (prevDigit && nextDigit && (c == ',' || c == '.')) { b.append(c == ',' ? '٬' : '٫'); continue; }
      b.append(c);
    }
    return b.toString();
  }
}
