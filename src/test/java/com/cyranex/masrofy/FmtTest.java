/*
 * Checks Fmt's money text both ways: piastres printed in Arabic-Indic digits with grouping, and
 * typed text read back to piastres.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FmtTest {
    @Test public void moneyGroupsPadsPiastresAndKeepsTheSign() {
        assertEquals("١٬٢٣٤٬٥٦٧٫٨٩", Fmt.money(123456789));
        // 505 keeps a padded 05, whole pounds drop the fraction, and negatives take a minus sign.
        assertEquals("٥٫٠٥", Fmt.money(505));
        assertEquals("٥", Fmt.money(500));
        assertEquals("−١٬٠٠٠٫٥٠", Fmt.money(-100050));
        assertEquals("١٢٣ جنيه", Fmt.egp(12300));
    }

    @Test public void parseMoneyReadsBothDigitSetsAndSeparators() {
        assertEquals(1500, Fmt.parseMoney("15"));
        assertEquals(1550, Fmt.parseMoney("١٥٫٥"));
        // A third decimal is cut, not rounded: 1,234.567 gives 123456.
        assertEquals(123456, Fmt.parseMoney("1,234.567"));
        assertEquals(123400, Fmt.parseMoney("١٬٢٣٤"));
        assertEquals(50, Fmt.parseMoney(".5"));
        assertEquals(0, Fmt.parseMoney("abc"));
        assertEquals(0, Fmt.parseMoney(null));
    }
}
