/*
 * Turns free text into a money amount in hundredths. Arabic-Indic digits are mapped to Latin
 * digits, and the first run of digits is passed to Fmt.parseMoney. Only when that gives nothing
 * positive are the tokens looked up as number words and combined. note() works on its own and
 * trims the raw text to at most 60 characters; the class holds no shared state.
 */
package com.cyranex.masrofy;

/**
 * يحلّل نصاً عربياً (أرقام وكلمات) إلى مبلغ مضروباً في 100، ويستخرج ملاحظة.
 */
public final class Words {

    /** أرجع المبلغ مضروباً في 100، أو -1 إن لم يُعثر على مبلغ. */
    public static long amount(String text) {
        if (text == null) return -1L;

        // 1) حوّل الأرقام العربية (٠-٩) إلى لاتينية
        StringBuilder lat = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') lat.append((char)('0' + (c - '\u0660')));
            else if (c == '\u066B') lat.append('.');          // فاصلة عشرية عربية
            else if (c == '\u066C') lat.append(',');          // فاصل آلاف عربي
            else lat.append(c);
        }
        // Commas stay, so "1,500" reaches parseMoney whole, which skips thousands separators.
        String s = lat.toString();

        // 2) استخرج أول رقم لاتيني إن وُجد (مع جزء عشري اختياري)
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Commas are kept inside a run that has begun and dots only before a digit, so "12.5"
            // and ".5" reach parseMoney whole and a sentence's period before the digits is skipped.
            if ((c >= '0' && c <= '9') || (c == ',' && num.length() > 0)
                || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) num.append(c);
            else if (num.length() > 0) break; // انتهى أول رقم
        }
        if (num.length() > 0) {
            long fromDigits = Fmt.parseMoney(num.toString());
            // A zero or negative result does not end the method and falls through to word parsing.
            if (fromDigits > 0) return fromDigits;
        }

        // 3) حلّل الأعداد بالكلمات
        String[] tokens = s.split("[\\s،,]+");
        long total = 0, cur = 0;
        boolean any = false;
        for (String raw : tokens) {
            if (raw.length() == 0) continue;
            String w = raw;
            // Only tokens longer than two characters that are no number word as they stand lose the
            // leading conjunction, so "وخمسة" is looked up as "خمسة" and "واحد" stays whole.
            if (w.startsWith("و") && w.length() > 2 && word(w) < 0) w = w.substring(1); // التخلّص من واو العطف
            long v = word(w);
            if (v < 0) continue;
            any = true;
            // A thousand or million closes a group. For "خمسة الف", cur is 5 and total becomes 5 *
            // 1000 = 5000. A bare "الف" counts as 1 * 1000.
            if (v >= 1000) {
                if (cur <= 0) cur = 1;
                total += cur * v;
                cur = 0;
            } else cur += v;
        }
        // Adds what follows the last multiplier. For "الف وخمسمية", total 1000 plus cur 500 gives
        // 1500, returned as 150000.
        total += cur;
        // Returns -1 when no token matched, or when the matched words sum to zero, for example
        // "الف" followed by nothing else gives 1000, so only a sum of zero fails.
        if (!any || total <= 0) return -1L;
        return total * 100L;
    }

    /** ملاحظة = النص الأصلي بعد القصّ، بحد أقصى 60 حرفاً. */
    public static String note(String text) {
        if (text == null) return "";
        String t = text.trim();
        // Keeps only the first 60 characters after trimming.
        if (t.length() > 60) t = t.substring(0, 60);
        return t;
    }

    /**
     * Matches the exact token, so each spelling variant needs its own case; any unlisted word
     * returns -1 and is skipped by amount().
     */
    private static long word(String w) {
        switch (w) {
            case "واحد": case "واحدة": return 1;
            case "اتنين": case "اثنين": case "تنين": return 2;
            case "تلاتة": case "تلاته": case "ثلاثة": case "تلات": return 3;
            case "اربعة": case "اربعه": case "أربعة": case "اربع": return 4;
            case "خمسة": case "خمسه": case "خمس": return 5;
            case "ستة": case "سته": case "ست": return 6;
            case "سبعة": case "سبعه": case "سبع": return 7;
            case "تمانية": case "تمانيه": case "ثمانية": case "تمن": return 8;
            case "تسعة": case "تسعه": case "تسع": return 9;
            case "عشرة": case "عشره": return 10;
            case "حداشر": case "احداشر": return 11;
            case "اتناشر": case "اثناشر": return 12;
            case "تلاتاشر": return 13;
            case "اربعطاشر": case "اربع تاشر": return 14;
            case "خمستاشر": return 15;
            case "ستاشر": return 16;
            case "سبعتاشر": return 17;
            case "تمنتاشر": return 18;
            case "تسعتاشر": return 19;
            case "عشرين": return 20;
            case "تلاتين": return 30;
            case "اربعين": return 40;
            case "خمسين": return 50;
            case "ستين": return 60;
            case "سبعين": return 70;
            case "تمانين": case "ثمانين": return 80;
            case "تسعين": return 90;
            case "مية": case "مايه": case "مائة": case "ميه": return 100;
            case "ميتين": return 200;
            case "تلتمية": case "تلتميه": return 300;
            case "ربعمية": case "ربعميه": return 400;
            case "خمسمية": case "خمسميه": return 500;
            case "ستمية": case "ستميه": return 600;
            case "سبعمية": case "سبعميه": return 700;
            case "تمنمية": case "تمنميه": return 800;
            case "تسعمية": case "تسعميه": return 900;
            case "الف": case "ألف": case "الاف": case "آلاف": case "تلاف": return 1000;
            case "مليون": return 1000000;
            default: return -1;
        }
    }
}
