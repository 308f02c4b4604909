/*
 * Checks SmsParser.parse directly, without Android: which messages become a hit, and the
 * direction, amount, category and source each hit carries. Amounts come back in hundredths of a
 * pound, so 200 is 20000, and a null return means the message is ignored.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SmsParserTest {
    /**
     * Fixes the sender, date and message id, so each case varies only the body; the sender "Bank"
     * is one the parser accepts.
     */
    static SmsParser.Hit p(String body) { return SmsParser.parse("Bank", body, 1L, "7"); }

    @Test public void directionComesFromInWordsFirstThenOutWords() {
        assertEquals(SmsParser.IN, p("تم ايداع 500 جنيه في حسابك").dir);
        assertEquals(SmsParser.OUT, p("تم سحب 500 جنيه من حسابك").dir);
        // both lists match: incoming wins
        assertEquals(SmsParser.IN, p("تم ايداع 500 جنيه بعد خصم رسوم").dir);
        assertNull(p("رصيد حسابك 500 جنيه"));
    }

    @Test public void amountIsTheFirstBeforeTheBalanceWordInEitherDigitSet() {
        SmsParser.Hit h = p("تم خصم 200 جنيه من حسابك. رصيدك 5,000 جنيه");
        // The first number, 200, is taken, not the 5,000 after the balance word: 200 × 100 =
        // 20000.
        assertEquals(20000, h.amount);
        // Arabic-Indic digits with their own thousands and decimal marks: 1299.50 becomes 129950.
        assertEquals(129950, p("شراء بمبلغ ١٬٢٩٩٫٥٠ جنيه من بطاقة").amount);
        assertEquals(7750, p("دفع 77.5 EGP").amount);
        assertEquals("other", h.category);
        assertEquals("health", p("شراء 100 جنيه لدى صيدلية مصر").category);
    }

    @Test public void codesOffersZeroAmountsAndUnknownSendersAreIgnored() {
        assertNull(p("كود التحقق 4829 لشراء 100 جنيه"));
        assertNull(p("Your OTP is 1234 for 100 EGP شراء"));
        assertNull(p("عرض خاص: خصم 50 جنيه"));
        assertNull(p("تم خصم 0.00 جنيه من حسابك"));
        // The same withdrawal that passes from a bank is ignored from an unrecognised sender.
        assertNull(SmsParser.parse("Shop", "تم سحب 100 جنيه", 1L, "8"));
        assertEquals("فودافون كاش", SmsParser.parse("VF", "تم تحويل مبلغ اليك 100 جنيه فودافون كاش", 1L, "9").source);
    }
}
