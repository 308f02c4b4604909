/*
 * Checks Words.amount, which turns typed or spoken text into an amount in hundredths, and
 * Words.note, which trims and caps a note.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordsTest {
    @Test public void digitsComeFirstInEitherDigitSet() {
        assertEquals(15000, Words.amount("دفعت 150 جنيه تاكسي"));
        assertEquals(15050, Words.amount("١٥٠٫٥ قهوة"));
        assertEquals(150000, Words.amount("1,500"));
        assertEquals(150000, Words.amount("١٬٥٠٠ إيجار"));
        // A full stop right after a word is not taken as a decimal point.
        assertEquals(5000, Words.amount("دفعت. 50 جنيه"));
    }

    @Test public void numberWordsAddAndMultiply() {
        assertEquals(2500, Words.amount("خمسة وعشرين جنيه أكل"));
        assertEquals(150000, Words.amount("الف وخمسمية"));
        // A number word before a multiplier multiplies it: 5 × 1000 = 5000, stored as 500000.
        assertEquals(500000, Words.amount("خمسة الف"));
        assertEquals(2100, Words.amount("واحد وعشرين"));
        // A zero digit does not block the words: 300 gives 30000.
        assertEquals(30000, Words.amount("0 تلتمية"));
        // -1 means no amount, both for text without a number and for null.
        assertEquals(-1, Words.amount("مش فاكر"));
        assertEquals(-1, Words.amount(null));
    }

    @Test public void noteIsTrimmedToSixtyCharacters() {
        assertEquals("قهوة", Words.note("  قهوة "));
        assertEquals(60, Words.note("ا".repeat(80)).length());
    }
}
