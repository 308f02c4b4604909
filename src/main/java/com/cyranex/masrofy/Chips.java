/*
 * Builds pill-shaped filter chips and the sideways-scrolling row that holds them. Callers create
 * chips with chip, tag each one with its value, restyle chips with apply when the selection
 * changes, and pass the list to scroll.
 */
package com.cyranex.masrofy;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Filter chips: a row of pill buttons, one highlighted. */
public class Chips {

  /** A single chip. Tag it with its value in the caller. */
  public static TextView chip(Ui ui, String label, boolean active) {
    TextView t = ui.tv(label, 12.5f,
        active ? (Theme.dark ? 0xFF06120E : 0xFFFFFFFF) : Theme.text(),
        active ? 700 : 500);
    t.setPadding(ui.dp(13), ui.dp(8), ui.dp(13), ui.dp(8));
    // Styling goes through apply so chip and a later restyle look the same. Active chips get a
    // green box with near-black text in dark theme or white text otherwise, and inactive chips get
    // a card-colored box with the theme stroke.
    apply(ui, t, active);
    return t;
  }

  /** Restyle a chip in place when the user picks another one. */
  public static void apply(Ui ui, TextView t, boolean active) {
    t.setTextColor(active ? (Theme.dark ? 0xFF06120E : 0xFFFFFFFF) : Theme.text());
    t.setBackground(active ? ui.box(Theme.green(), 30, 0, 0)
                           : ui.box(Theme.card(), 30, Theme.stroke(), 1));
  }

  /** Wrap a row of chips so it scrolls sideways. */
  public static View scroll(Ui ui, List<View> items) {
    HorizontalScrollView h = new HorizontalScrollView(ui.a);
    h.setHorizontalScrollBarEnabled(false);
    LinearLayout row = ui.row();
    row.setPadding(ui.dp(16), ui.dp(2), ui.dp(16), ui.dp(2));
    // An hspacer(8) follows every chip, including the last, inside the padded row.
    for (View v : items) { row.addView(v); row.addView(ui.hspacer(8)); }
    h.addView(row);
    return h;
  }
}
