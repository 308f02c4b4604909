/*
 * Paints a full-width rounded track in a theme-dependent color, then overlays a rounded fill in
 * color whose width follows progress out of 1000.
 */
package com.cyranex.masrofy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** A rounded progress bar drawn with Canvas. */
public class BarView extends View {

  public int progress = 0;          // 0..1000 (out of 1000)
  public int color = Theme.GREEN;

  public BarView(Context c) { super(c); }

  @Override protected void onDraw(Canvas canvas) {
    float h = getHeight();
    float r = h / 2f;
    Paint base = new Paint(Paint.ANTI_ALIAS_FLAG);
    base.setColor(Theme.dark ? 0xFF1B2733 : 0xFFE4EBEE);
    canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), r, r, base);

    int p = Math.max(0, Math.min(1000, progress));
    if (p > 0) {
      Paint fg = new Paint(Paint.ANTI_ALIAS_FLAG);
      fg.setColor(color);
      float w = getWidth() * p / 1000f;
      // A fill never narrower than the height stays a full circle: progress 5 on a 400px-wide,
      // 20px-high bar gives 2px, which is widened to 20.
      if (w < h) w = h;
      canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, fg);
    }
  }
}
