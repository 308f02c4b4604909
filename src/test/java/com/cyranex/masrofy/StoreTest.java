/*
 * Checks that Store keeps the model whole: a JSON round trip of demo data with extra fields set,
 * defaults for an empty object, the separate house file, and saving to and loading from shared
 * preferences. The reflective helper same walks the model, so any public field is compared without
 * the tests listing it.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Every public field of the model, down through its records and lists, holds the same value. */
    static void same(String path, Object a, Object b) throws Exception {
        // Lists must first match in size, then element by element, with the index added to the
        // failure path, such as data.txns[0].
        if (a instanceof List) {
            assertEquals(path, ((List<?>) a).size(), ((List<?>) b).size());
            for (int i = 0; i < ((List<?>) a).size(); i++) same(path + "[" + i + "]", ((List<?>) a).get(i), ((List<?>) b).get(i));
        } else if (a != null && a.getClass().getName().startsWith("com.cyranex")) {
            // Only the app's own classes are entered, through their public fields, inherited ones
            // included; static fields are skipped, and any other value is compared with equals.
            for (Field f : a.getClass().getFields())
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) same(path + "." + f.getName(), f.get(a), f.get(b));
        } else assertEquals(path, a, b);
    }

    @Test public void jsonKeepsEveryFieldOfTheDemoData() throws Exception {
        Data d = Store.seedDemo();
        // Settings, transfer fields, a recurring payment, a house member and more are set by hand,
        // so the round trip also covers fields the seed may leave at their defaults.
        d.settings.theme = 2; d.settings.introSeen = true; d.settings.ramadan = true; d.settings.voiceReport = true;
        Lock.setPin(d, "1234");
        d.txns.get(0).type = Data.T_TRANSFER; d.txns.get(0).toWallet = "w_vodafone"; d.txns.get(0).person = "منى"; d.txns.get(0).photo = "/r/p1.jpg";
        d.wallets.get(0).kind = 1;
        d.smsHandled.add("41");
        Data.Recurring r = new Data.Recurring(); r.id = "rec"; r.title = "نت"; r.catId = "home"; r.amount = 9500; r.lastDate = 5; r.active = false; d.recurrings.add(r);
        d.house.name = "بيت العيلة"; d.house.monthly = 300000;
        Data.Member m = new Data.Member(); m.id = "m1"; m.name = "منى"; m.share = 100000; m.paid = 2500; d.house.members.add(m);
        d.occasions.get(0).kind = Data.OCC_AZOUMA;
        d.jamaeyat.get(0).note = "الشغل";
        // Going through toString and a fresh JSONObject checks the text form, not just the
        // in-memory object.
        same("data", d, Store.fromJson(new JSONObject(Store.toJson(d).toString())));
    }

    @Test public void fromJsonFillsAWalletAndTheCategoriesWhenMissing() throws Exception {
        // An empty object still gives a usable model: one wallet with id w_cash, 12 categories and
        // theme 1.
        Data d = Store.fromJson(new JSONObject("{}"));
        assertEquals("w_cash", d.wallets.get(0).id);
        assertEquals(12, d.cats.size());
        assertEquals(1, d.settings.theme);
    }

    @Test public void houseFileCarriesTheHouseAndOtherFilesAreRefused() throws Exception {
        Data d = new Data();
        d.house.name = "بيتنا الجديد"; d.house.monthly = 200000;
        Data.Member m = new Data.Member(); m.id = "m1"; m.name = "أحمد"; m.share = 100000; m.paid = 40000; d.house.members.add(m);
        JSONObject file = Store.houseToJson(d);
        Data other = new Data();
        assertTrue(Store.houseFromJson(other, file));
        assertEquals("بيتنا الجديد", other.house.name);
        assertEquals(200000, other.house.monthly);
        Data.Member got = other.house.members.get(0);
        assertEquals("أحمد", got.name);
        assertEquals(100000, got.share);
        assertEquals(40000, got.paid);
        // The imported member gets a new id instead of the one in the file.
        assertNotEquals("m1", got.id);
        // A full data export is refused as a house file, and so is an object that only claims kind
        // house; neither adds a member, so the count stays 1.
        assertFalse(Store.houseFromJson(other, Store.toJson(d)));
        assertFalse(Store.houseFromJson(other, new JSONObject("{\"kind\":\"house\"}")));
        assertEquals(1, other.house.members.size());
    }

    @Test public void storeSavesAndLoadsAndAnUnreadableOneStartsFromTheDefaults() {
        Context c = RuntimeEnvironment.getApplication();
        Store s = new Store(c);
        s.data.wallets.get(0).name = "جيبي";
        s.save();
        assertEquals("جيبي", new Store(c).data.wallets.get(0).name);
        // Writes text that is not JSON under the key Store reads, so the next Store falls back to
        // the default wallet name.
        c.getSharedPreferences("masrofy", Context.MODE_PRIVATE).edit().putString("data_v1", "{not json").commit();
        assertEquals("كاش", new Store(c).data.wallets.get(0).name);
    }
}
