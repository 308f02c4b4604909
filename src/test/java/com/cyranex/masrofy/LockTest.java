/*
 * Checks Lock on a bare Data: the salted hash is fixed hex, the PIN is trimmed when set, and check
 * fails with no PIN, a wrong PIN or null.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockTest {
    @Test public void hashIsSaltedSha256InPaddedHex() {
        assertEquals("a9a670a86561a4c9219aca057b6b759b88843512833634ac8644bdf86f7ab3e8", Lock.hash("1234", "5a"));
    }

    @Test public void checkMatchesTheTrimmedPinOnlyWhileOneIsSet() {
        Data d = new Data();
        assertFalse(Lock.check(d, "1234"));
        Lock.setPin(d, " 1234 ");
        assertTrue(Lock.check(d, "1234"));
        assertFalse(Lock.check(d, "4321"));
        assertFalse(Lock.check(d, null));
        Lock.open = false;
        // Clearing the PIN also sets the static open flag.
        Lock.clear(d);
        assertFalse(Lock.isSet(d));
        assertTrue(Lock.open);
    }
}
