/*
 * Turns one SMS into a transaction record offline, or returns null when the message is not a
 * usable money event. parse drives the pipeline: norm converts Arabic digits and separators,
 * IGNORE words drop the message, MONEY finds amounts, IN_WORDS then OUT_WORDS decide direction,
 * and sourceOf, titleOf and categoryOf fill the descriptive fields of a Hit. Every keyword check
 * is a plain substring test on the normalized text, so the first matching word or rule in each
 * list decides. The class keeps no mutable state.
 */
package com.cyranex.masrofy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * قراءة رسائل SMS المصرية بدون إنترنت.
 * النهج: القيمة أولاً (أرقام) ثم كلمة الاتجاه، ثم يستخرج الجهة/العنوان.
 * الأرقام بعد "رصيد" تُتجاهل. الأكواد وOTP والإعلانات تُتجاهل.
 */
public final class SmsParser {

    /**
     * Direction codes stored in Hit.dir; parse uses -1 internally for an undecided direction and
     * never returns it.
     */
    public static final int OUT = 0;
    public static final int IN = 1;

    // قيمة بالجنيه: 1,299.50 أو 350 أو 77.00 مع علامة جنيه/EGP
    private static final Pattern MONEY = Pattern.compile(
        "(\\d{1,3}(?:,\\d{3})+|\\d+)(?:\\.(\\d{1,2}))?\\s*(?:جنيه|جنيها|ج\\.م|جم|EGP|LE|L\\.E)",
        Pattern.CASE_INSENSITIVE);

    /**
     * These are checked before OUT_WORDS, so a message containing words from both lists is
     * recorded as incoming.
     */
    private static final String[] IN_WORDS = {
        "ايداع","إيداع","استلمت","استلام","اضيف","أضيف","دائن","راتب","مرتب",
        "الى حسابك","إلى حسابك","لك من","تم تحويل مبلغ اليك","تم تحويل مبلغ إليك"
    };
    private static final String[] OUT_WORDS = {
        "خصم","سحب","مدين","دفع","شراء","دفعت","تحويل إلى","تحويل الى","من حسابك","من محفظتك","خرج"
    };
    /**
     * Any of these anywhere in the lowercased text rejects the message before amounts are looked
     * at.
     */
    private static final String[] IGNORE = {
        "كود","otp","رمز التحقق","كلمة السر","كلمة المرور","تم تفعيل",
        "عرض خاص","خصم خاص لك","تهانينا"
    };
    // رسائل بنكية
    private static final String[] BANKISH = {
        "بنك","حساب","محفظة","بطاقة","كارت","فيزا","دفع"
    };

    /**
     * Result of parse; ok is set true only on a fully built hit, and unset fields keep empty
     * strings and category other.
     */
    public static class Hit {
        public String id = "", sender = "", body = "", source = "", title = "", category = "other";
        public long amount = 0;   // قروش
        public long date = 0;
        public int dir = OUT;
        public boolean ok = false;
    }

    /**
     * Returns null for blank, ignored, amountless, zero-amount, directionless or sourceless
     * messages; date and id are copied into the hit unchanged.
     */
    public static Hit parse(String sender, String body, long date, String id) {
        if (body == null || body.trim().isEmpty()) return null;
        String s = norm(body);
        String low = s.toLowerCase();

        // تجاهل غير المالي
        for (String w : IGNORE) if (low.contains(w)) return null;

        // القيمة: أول رقم بالجنيه ولا نأخذ الرقم بعد "رصيد"
        List<Long> hits = new ArrayList<>();
        List<Integer> idxs = new ArrayList<>();
        // Each match must end in a currency marker; group 1 is the whole part with optional
        // thousands commas, group 2 holds one or two decimal digits, and every match is kept with
        // its start offset.
        Matcher m = MONEY.matcher(s);
        while (m.find()) {
            String whole = m.group(1).replace(",", "");
            long v;
            // A whole part too long for a long is skipped rather than failing the parse.
            try { v = Long.parseLong(whole); } catch (Exception e) { continue; }
            long qush = 0;
            if (m.group(2) != null) {
                String fr = m.group(2);
                // Converts to piasters: "1,299.50 جنيه" gives 1299*100+50 = 129950, while the
                // single digit in "77.5" counts as 50, giving 7750.
                qush = fr.length() == 1 ? Long.parseLong(fr) * 10 : Long.parseLong(fr);
            }
            hits.add(v * 100 + qush);
            idxs.add(m.start());
        }
        if (hits.isEmpty()) return null;
        // Only the first occurrence of the balance word matters.
        int rasidIdx = s.indexOf("رصيد");
        long amount = hits.get(0);
        // Takes the first amount starting at or before the balance word, so in "خصم 200 جنيه ...
        // رصيد 5,000 جنيه" 20000 is taken; with no balance word the first match wins, and if every
        // match comes after it the first match is kept.
        for (int i = 0; i < hits.size(); i++) {
            if (rasidIdx < 0 || idxs.get(i) <= rasidIdx) { amount = hits.get(i); break; }
        }
        // A match such as "0 جنيه" or "0.00 EGP" ends the parse here.
        if (amount <= 0) return null;

        // الاتجاه: أوضح إشارة فقط
        int dir = -1;
        for (String w : IN_WORDS) if (low.contains(w)) { dir = IN; break; }
        if (dir == -1) for (String w : OUT_WORDS) if (low.contains(w)) { dir = OUT; break; }
        if (dir == -1) return null; // مبلغ بلا فعل واضح → لا نسجل

        // A null sender is replaced by an empty string before lowercasing.
        String source = sourceOf(low, sender == null ? "" : sender.toLowerCase());
        boolean bankish = false;
        for (String w : BANKISH) if (low.contains(w)) { bankish = true; break; }
        // Without a recognised provider the message must still contain a banking word, otherwise
        // it is dropped.
        if (source.isEmpty() && !bankish) return null;

        Hit h = new Hit();
        h.id = id; h.sender = sender; h.body = body; h.date = date;
        h.amount = amount; h.dir = dir;
        // A bankish message with no provider gets the generic label, which titleOf then uses in
        // its fallback title.
        h.source = source.isEmpty() ? "رسالة بنك" : source;
        h.title = titleOf(s, h.source, dir);
        h.category = categoryOf(low);
        h.ok = true;
        return h;
    }

    // أرقام عربية → إنجليزية + توحيد الفواصل
    public static String norm(String in) {
        // Arabic-Indic (U+0660 to U+0669) and extended (U+06F0 to U+06F9) digits map to ASCII by
        // offset, so U+0663 becomes '3'; the Arabic thousands separator and Arabic comma become
        // ',', the Arabic decimal separator '.', and every other character is kept, so the length
        // never changes.
        StringBuilder sb = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') sb.append((char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9') sb.append((char) ('0' + (c - '\u06F0')));
            else if (c == '\u066C' || c == '\u060C') sb.append(',');
            else if (c == '\u066B') sb.append('.');
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Tests message and sender together in a fixed order where the first hit wins, so a named
     * wallet or bank beats the generic bank label; an empty result means no provider was found.
     */
    static String sourceOf(String low, String senderLow) {
        String all = low + " " + (senderLow == null ? "" : senderLow.toLowerCase());
        if (all.contains("فودافون") || all.contains("vodafone")) return "فودافون كاش";
        if (all.contains("اتصالات كاش") || all.contains("etisalat")) return "اتصالات كاش";
        if (all.contains("فوري") || all.contains("fawry")) return "فوري";
        if (all.contains("انستاباي") || all.contains("إنستاباي") || all.contains("instapay") || all.contains("ipn")) return "إنستاباي";
        if (all.contains("cib")) return "CIB";
        if (all.contains("الأهلي") || all.contains("الاهلي") || all.contains("nbe")) return "البنك الأهلي";
        if (all.contains("بنك مصر") || all.contains("banquemisr")) return "بنك مصر";
        if (all.contains("qnb")) return "QNB";
        if (all.contains("بنك") || all.contains("bank")) return "بنك";
        return "";
    }

    /**
     * Receives the normalized but not lowercased text, so names keep their case; three patterns
     * are tried in order: a name after "لدى" followed by an amount word, a name after "من"
     * followed by an amount word, then a name after "لدى" ending at "بطاقة", a period or end of
     * text, with lazy quantifiers keeping the shortest fit.
     */
    static String titleOf(String s, String source, int dir) {
        // نحاول نلقط اسم الجهة/الشخص بعد "لدى" أو "من"
        Matcher a = Pattern.compile("لدى\\s+([^\\n]{2,40}?)\\s+(?:بمبلغ|بقيمة|مبلغ)").matcher(s);
        if (a.find()) return a.group(1).trim();
        Matcher b = Pattern.compile("من\\s+([\\p{L}][\\p{L}0-9 ]{1,30}?)\\s+(?:بمبلغ|بقيمة)").matcher(s);
        if (b.find()) return b.group(1).trim();
        Matcher c = Pattern.compile("لدى\\s+([\\p{L}\\p{N}][\\p{L}\\p{N} ]{1,40}?)(?:\\s+بطاقة|\\s*\\.|$)").matcher(s);
        if (c.find()) return c.group(1).trim();
        // With no matched name the title is a fixed phrase chosen by direction plus the source
        // label.
        return (dir == OUT ? "دفعة من " : "فلوس جت من ") + source;
    }

    /**
     * Returns the first category whose keyword occurs; English merchant names are checked before
     * Arabic words, so rule order decides when a message mentions several, and anything unmatched
     * is other.
     */
    static String categoryOf(String low) {
        if (low.contains("pharmacy") || low.contains("hospital") || low.contains("clinic")) return "health";
        if (low.contains("carrefour") || low.contains("hyper") || low.contains("metro market") || low.contains("gourmet")) return "food";
        if (low.contains("restaurant") || low.contains("mcdonald") || low.contains("kfc") || low.contains("pizza")) return "food";
        if (low.contains("uber") || low.contains("careem") || low.contains("petrol") || low.contains("gas station")) return "transport";
        if (low.contains("starbucks") || low.contains("cafe") || low.contains("coffee")) return "coffee";
        if (low.contains("amazon") || low.contains("noon") || low.contains("jumia") || low.contains("shein")) return "clothes";
        if (low.contains("صيدلية") || low.contains("مستشفى") || low.contains("دكتور") || low.contains("معمل") || low.contains("فارما")) return "health";
        if (low.contains("بنزين") || low.contains("محطة") || low.contains("تاكسي") || low.contains("اوبر") || low.contains("أوبر")
            || low.contains("كريم") || low.contains("مترو") || low.contains("مواصلات") || low.contains("uber")) return "transport";
        if (low.contains("قهوة") || low.contains("كافيه") || low.contains("كوفي") || low.contains("ستاربكس") || low.contains("cafe")) return "coffee";
        if (low.contains("مطعم") || low.contains("بقالة") || low.contains("سوبرماركت") || low.contains("كارفور")
            || low.contains("سوق") || low.contains("فطار") || low.contains("غدا") || low.contains("اكل") || low.contains("أكل")) return "food";
        if (low.contains("فاتورة") || low.contains("كهرباء") || low.contains("غاز") || low.contains("مياه") || low.contains("انترنت")
            || low.contains("إنترنت") || low.matches("(?s).*(?<!\\p{L})(ال)?نت(?!\\p{L}).*") || low.contains("ايجار") || low.contains("إيجار")) return "home";
        if (low.contains("ملابس") || low.contains("هدوم") || low.contains("نون") || low.contains("امازون") || low.contains("أمازون")) return "clothes";
        if (low.contains("مدرسة") || low.contains("كتب") || low.contains("كورس") || low.contains("جامعة")) return "school";
        return "other";
    }
}
