/*
 * Shows a single Icon centred in the view: at each draw it uses the largest square that fits its
 * bounds and passes that square to Icon.draw along with the key and colour held in its public
 * fields.
 */
package com.cyranex.masrofy;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/** A small view that renders one icon. */
public class IconView extends View {
  public String key; public int color;
  /**
   * With no arguments, it shows the three-dot icon in a green colour.
   */
  public IconView(Context c){ super(c); key="dots"; color=Theme.GREEN; }
  public IconView(Context c, String key, int color){ super(c); this.key=key; this.color=color; }
  @Override protected void onDraw(Canvas cv) {
    // The shorter side sets the icon size, and half of the leftover space goes on each side, so a
    // 100×60 view draws a 60-unit icon starting at x = 20.
    float s = Math.min(getWidth(), getHeight());
    Icon.draw(cv, key, (getWidth()-s)/2f, (getHeight()-s)/2f, s, color);
  }
}
