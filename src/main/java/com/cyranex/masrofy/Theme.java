/*
 * Supplies the app's colors and typefaces from global static settings. Every color getter reads
 * dark at call time, so changing it affects only colors fetched afterwards. font builds an asset
 * path from pack and weight, loads it once and keeps it in a shared cache.
 */
package com.cyranex.masrofy;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * الألوان والخطوط — صديق للعين. كل خط يُقرأ من assets/fonts/{حزمة}-400/700.ttf
 * ولو الملف مش موجود يرجع للخط الافتراضي (مفيش كراش).
 */
public class Theme {
    /**
     * Mutable global settings read by the getters and by font; nothing here persists them.
     */
    public static boolean dark = true;
    public static String pack = "mada";

    // ألوان الدلالات
    public static final int GREEN = 0xFF2ED89C;
    public static final int AMBER = 0xFFE5A44C;   // كهرمان دافئ
    public static final int RED = 0xFFD9705F;
    public static final int GREEN_DIM = 0xFF21A87D;

    public static int bg() { return dark ? 0xFF080B10 : 0xFFF2F5F6; }
    public static int card() { return dark ? 0xFF0F151D : 0xFFFFFFFF; }
    public static int card2() { return dark ? 0xFF18222D : 0xFFE7EDF0; }
    public static int stroke() { return dark ? 0xFF1D2836 : 0xFFDCE4E8; }
    public static int text() { return dark ? 0xFFF2F6F8 : 0xFF0B1216; }
    public static int muted() { return dark ? 0xFF7E8B94 : 0xFF5E6E76; }
    public static int green() { return dark ? GREEN : 0xFF0E9A6C; }
    public static int greenSoft() { return dark ? 0x332ED89C : 0x1A0E9A6C; }
    public static int nav() { return card(); }

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * Weights of 600 and above load the -700 file, lower weights the -400 file; weight 500 with
     * pack "mada" loads fonts/mada-400.ttf.
     */
    public static Typeface font(Context ctx, int weight) {
        String f = "fonts/" + pack + (weight >= 600 ? "-700.ttf" : "-400.ttf");
        Typeface t = cache.get(f);
        if (t != null) return t;
        try {
            t = Typeface.createFromAsset(ctx.getAssets(), f);
        } catch (Throwable e) {
            t = weight >= 600 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
        // The fallback typeface is cached too, so a missing file is tried only once per path; a
        // different pack yields a new key and a fresh load.
        cache.put(f, t);
        return t;
    }
}
