/*
 * Draws a circular progress ring. A full track circle is drawn first, then a gradient arc starting
 * at the top and running clockwise in proportion to progress. Colours are chosen from Theme.dark
 * at each draw.
 */
package com.cyranex.masrofy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.View;

/** Gradient-stroke progress ring. */
public class RingView extends View {
    /**
     * Thousandths of a full turn, clamped in onDraw, so 250 draws a quarter ring and values
     * outside 0..1000 show as empty or full.
     */
    public int progress = 0; // 0..1000
    public RingView(Context c){ super(c); }
    @Override protected void onDraw(Canvas cv){
        float w = getWidth(), h = getHeight();
        // The stroke is 4.8% of the width, and the padding keeps half the stroke plus 1.5% of the
        // width inside the view. For example, width 200 gives stroke 9.6 and padding 7.8.
        float sw = w * 0.048f;
        float pad = sw / 2f + w * 0.015f;
        RectF r = new RectF(pad, pad, w - pad, h - pad);
        Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(sw);
        track.setColor(Theme.dark ? 0xFF13202A : 0xFFE2E9EC);
        cv.drawArc(r, 0, 360, false, track);

        int pm = Math.max(0, Math.min(1000, progress));
        // Zero progress draws only the track, so a round cap never leaves a dot at the top.
        if(pm > 0){
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(sw);
            p.setStrokeCap(Paint.Cap.ROUND);
            int a = Theme.dark ? 0xFF1F9E76 : 0xFF0B8A61;
            int b = Theme.dark ? 0xFF3AE0A5 : 0xFF17B981;
            p.setShader(new SweepGradient(w/2f, h/2f,
                new int[]{a, b, a}, new float[]{0f, 0.5f, 1f}));
            // Starting at -90 degrees puts the arc's start at twelve o'clock; progress 500 sweeps
            // 180 degrees, down to six o'clock.
            float sweep = 360f * pm / 1000f;
            cv.drawArc(r, -90, sweep, false, p);
        }
    }
}
