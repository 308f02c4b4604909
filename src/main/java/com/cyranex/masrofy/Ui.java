/*
 * Builds an activity's views in code: dp conversion, rounded and oval backgrounds, themed text,
 * right-to-left rows and columns, spacers, layout params, buttons and popups. Colours and fonts
 * are read from Theme each time a view is built, so a view keeps the theme that was active when it
 * was made. The dialogs are layered. dialog() makes a full-width, untitled window with a
 * transparent background. sheet() puts a body inside a themed card in that window. info, confirm
 * and form build their bodies, wrap them with sheet and show the result. confirm and form share
 * pendingDialog, which their buttons dismiss.
 */
package com.cyranex.masrofy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.List;

/** View factory and dialog builders. */
public class Ui {
    /**
     * The host activity is the Context for every view and the source of the screen density.
     */
    public final Activity a;
    public final Store store;

    public Ui(Activity activity, Store store) {
        this.a = activity;
        this.store = store;
    }

    // ---------- primitives ----------
    public int dp(float d) {
        // Converts dp to pixels by multiplying by the density and rounding. For example, 16dp at
        // density 2.75 gives 44px.
        return Math.round(d * a.getResources().getDisplayMetrics().density);
    }

    public GradientDrawable box(int fill, float radiusDp, int stroke, float strokeDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill);
        g.setCornerRadius(dp(radiusDp));
        // A stroke is drawn only for a non-zero colour. Its width is at least 1px, so 0.3dp at
        // density 1, which rounds to 0, still draws a 1px edge.
        if (stroke != 0) g.setStroke(Math.max(1, dp(strokeDp)), stroke);
        return g;
    }

    public GradientDrawable circleBg(int fill) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setColor(fill);
        return g;
    }

    public TextView tv(String text, float sp, int color, int weight) {
        TextView t = new TextView(a);
        t.setText(text);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setTypeface(Theme.font(a, weight));
        // Font padding is removed and 3dp of extra line spacing is added, so text height is set by
        // the font and this spacing alone.
        t.setIncludeFontPadding(false);
        t.setLineSpacing(dp(3), 1f);
        return t;
    }

    public LinearLayout col() {
        LinearLayout l = new LinearLayout(a);
        l.setOrientation(LinearLayout.VERTICAL);
        // With right-to-left direction the first child sits at the right, which matches the Arabic
        // labels used throughout.
        l.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return l;
    }

    public LinearLayout row() {
        LinearLayout l = new LinearLayout(a);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        l.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return l;
    }

    public LinearLayout card() {
        LinearLayout c = col();
        // The card has the theme's card fill, an 18dp radius, a 1dp theme stroke and inner
        // padding.
        c.setBackground(box(Theme.card(), 18, Theme.stroke(), 1));
        c.setPadding(dp(16), dp(14), dp(16), dp(14));
        return c;
    }

    public LinearLayout card(int strokeCol) {
        LinearLayout c = card();
        // Only the background is swapped for one with the given stroke colour. The padding set by
        // card() stays.
        c.setBackground(box(Theme.card(), 18, strokeCol, 1));
        return c;
    }

    public View spacer(int vdp) {
        View v = new View(a);
        // A 1px-wide, vdp-tall view used as a vertical gap inside columns. hspacer is the
        // horizontal counterpart for rows.
        v.setLayoutParams(new LinearLayout.LayoutParams(1, dp(vdp)));
        return v;
    }

    public View flexSpacer() {
        View v = new View(a);
        // Zero width with weight 1 takes all the leftover width in a horizontal row and pushes
        // later children to the far end.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(1));
        lp.weight = 1;
        v.setLayoutParams(lp);
        return v;
    }

    public View hspacer(int hdp) {
        View v = new View(a);
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(hdp), 1));
        return v;
    }

    public LinearLayout.LayoutParams lp(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    public LinearLayout.LayoutParams lpWeight(float weight) {
        // Zero width plus weight shares the row by weight. Two buttons of weight 1 each get half
        // of what the 10dp gap leaves.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = weight;
        return lp;
    }

    public LinearLayout.LayoutParams lpWrap() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public TextView centered(TextView t) {
        t.setGravity(Gravity.CENTER);
        return t;
    }

    public LinearLayout.LayoutParams lpFull() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public LinearLayout.LayoutParams lpFull(int h) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
    }

    /**
     * The four values go to setPadding as left, top, right and bottom, each converted from dp.
     */
    public <T extends View> T pad(T v, float l, float t, float r, float b) {
        v.setPadding(dp(l), dp(t), dp(r), dp(b));
        return v;
    }

    public <T extends View> T marg(T v, float l, float t, float r, float b) {
        // Works only on a view that already has layout params. With null or params without
        // margins, the view is returned unchanged.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).setMargins(dp(l), dp(t), dp(r), dp(b));
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(dp(l), dp(t), dp(r), dp(b));
        }
        return v;
    }

    public void click(View v, final Runnable r) {
        // The view is made clickable and runs r on every tap. r must not be null, because it is
        // called without a check; callers here test for null first.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public TextView pill(String text, int fg, int bg, int stroke) {
        TextView t = tv(text, 11.5f, fg, 500);
        t.setPadding(dp(11), dp(6), dp(11), dp(6));
        // A 30dp radius rounds the short sides fully into a pill shape.
        t.setBackground(box(bg, 30, stroke, 1));
        return t;
    }

    public View dot(int color, float szDp) {
        View v = new View(a);
        v.setBackground(circleBg(color));
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(szDp), dp(szDp)));
        return v;
    }

    public FrameLayout circle(String text, float szDp, int bg, int fg, float txtSp) {
        FrameLayout f = new FrameLayout(a);
        f.setBackground(circleBg(bg));
        // The circle sets its own square LinearLayout params of szDp, and the text is centred in
        // it.
        f.setLayoutParams(new LinearLayout.LayoutParams(dp(szDp), dp(szDp)));
        TextView t = tv(text, txtSp, fg, 700);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        t.setLayoutParams(lp);
        f.addView(t);
        return f;
    }

    /** Rounded square containing a drawn glyph (the app's icon set). */
    public FrameLayout iconBox(String name, float szDp, int fill, int glyph) {
        FrameLayout f = new FrameLayout(a);
        f.setBackground(box(fill, 12, 0, 0));
        f.setLayoutParams(new LinearLayout.LayoutParams(dp(szDp), dp(szDp)));
        IconView iv = new IconView(a, name, glyph);
        // The glyph takes 52% of the box. A 40dp box gives a 20.8dp icon, which dp() then rounds
        // to pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(szDp * 0.52f), dp(szDp * 0.52f));
        lp.gravity = Gravity.CENTER;
        iv.setLayoutParams(lp);
        f.addView(iv);
        return f;
    }

    /** Tappable icon with a padded touch area. */
    public View iconBtn(String name, int glyph, float szDp, final Runnable onClick) {
        FrameLayout f = new FrameLayout(a);
        // The touch area is the icon plus 16dp, 8dp on each side. A 24dp icon gets a 40dp square.
        float total = szDp + 16;
        f.setLayoutParams(new LinearLayout.LayoutParams(dp(total), dp(total)));
        IconView iv = new IconView(a, name, glyph);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(szDp), dp(szDp));
        lp.gravity = Gravity.CENTER;
        iv.setLayoutParams(lp);
        f.addView(iv);
        if (onClick != null) click(f, onClick);
        return f;
    }

    public BarView bar(int percent, int color, float hDp) {
        BarView b = new BarView(a);
        // percent is stored as given, with no clamping here.
        b.progress = percent;
        b.color = color;
        b.setLayoutParams(lpFull(dp(hDp)));
        return b;
    }

    // ---------- buttons ----------
    public LinearLayout button(String text, boolean primary, final Runnable onClick) {
        // The default text size is 15sp.
        return button(text, primary, 15, onClick);
    }

    public LinearLayout button(String text, boolean primary, float sz, final Runnable onClick) {
        LinearLayout b = new LinearLayout(a);
        b.setOrientation(LinearLayout.HORIZONTAL);
        b.setGravity(Gravity.CENTER);
        b.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        b.setPadding(dp(18), dp(14), dp(18), dp(14));
        if (primary) {
            b.setBackground(box(Theme.green(), 14, 0, 0));
            // A primary button has a green fill and bold text: a fixed colour literal in dark
            // mode, opaque white otherwise.
            b.addView(tv(text, sz, Theme.dark ? 0xFF06120E : 0xFFFFFFFF, 700));
        } else {
            b.setBackground(box(Theme.card2(), 14, Theme.stroke(), 1));
            b.addView(tv(text, sz, Theme.text(), 700));
        }
        // With a null onClick the button draws but does nothing when tapped.
        if (onClick != null) click(b, onClick);
        return b;
    }

    public TextView link(String text, final Runnable onClick) {
        TextView t = tv(text, 12.5f, Theme.green(), 600);
        if (onClick != null) click(t, onClick);
        return t;
    }

    // ---------- toast / dialogs ----------
    public void toast(String s) {
        Toast.makeText(a, s, Toast.LENGTH_SHORT).show();
    }

    /** Wraps content in an untitled, full-width Dialog with a transparent window background. */
    public Dialog dialog(View content) {
        Dialog d = new Dialog(a);
        // The title feature must be requested before setContentView, because Android rejects
        // window features requested after content is added.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(content);
        Window w = d.getWindow();
        if (w != null) {
            // The transparent window background lets only the card's rounded box show. The width
            // is stretched to the screen and the height follows the content.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    /** Themed card with optional title + body, as a popup Dialog. */
    public Dialog sheet(String title, View body) {
        LinearLayout root = col();
        // The 16dp padding around the card leaves a margin between it and the screen edges.
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        LinearLayout c = card();
        // Replaces card()'s background with a 22dp radius and a fill chosen by the dark or light
        // theme.
        c.setBackground(box(Theme.dark ? 0xFF111A22 : 0xFFFFFFFF, 22, Theme.stroke(), 1));
        // A null title adds no heading and no gap, so the body starts at the top of the card.
        if (title != null) {
            c.addView(tv(title, 17, Theme.text(), 700));
            c.addView(spacer(12));
        }
        c.addView(body);
        root.addView(c, lpFull());
        return dialog(root);
    }

    public Dialog info(String title, String[] lines) {
        LinearLayout l = col();
        // Each line is followed by an 8dp gap, including the last one. An empty array gives a card
        // with only the title.
        for (String s : lines) {
            l.addView(tv(s, 13.5f, Theme.muted(), 400));
            l.addView(spacer(8));
        }
        // The ScrollView lets long text scroll inside the dialog. The dialog is shown at once and
        // returned so the caller can dismiss it.
        ScrollView sv = new ScrollView(a);
        sv.addView(l);
        Dialog d = sheet(title, sv);
        d.show();
        return d;
    }

    // dialog most recently opened by confirm/form, dismissed by their buttons
    private Dialog pendingDialog;

    public void confirm(String title, String msg, String yesText, final Runnable onYes) {
        LinearLayout l = col();
        l.addView(tv(msg, 13.5f, Theme.muted(), 400));
        l.addView(spacer(16));
        LinearLayout r = row();
        // The confirm button is built first but added after Cancel. In the right-to-left row,
        // Cancel sits on the right and confirm on the left. Dismissing before onYes runs lets
        // onYes open another confirm or form that reassigns pendingDialog.
        LinearLayout yesBtn = button(yesText, true, new Runnable() {
            public void run() {
                pendingDialog.dismiss();
                onYes.run();
            }
        });
        r.addView(button("إلغاء", false, new Runnable() {
            public void run() {
                pendingDialog.dismiss();
            }
        }), lpWeight(1));
        r.addView(hspacer(10));
        r.addView(yesBtn, lpWeight(1));
        l.addView(r, lpFull());
        // The field is set before show(), so it is never null when a button can be tapped.
        pendingDialog = sheet(title, l);
        pendingDialog.show();
    }

    // ---------- forms ----------
    public static class Field {
        public String key, label, hint;
        public int type; // 0 text, 1 decimal number, 2 whole number
        /**
         * Defaults to an empty string, so setText receives null only if the five-argument
         * constructor is given null.
         */
        public String value = "";

        public Field(String key, String label, String hint, int type) {
            this.key = key;
            this.label = label;
            this.hint = hint;
            this.type = type;
        }

        public Field(String key, String label, String hint, int type, String value) {
            this(key, label, hint, type);
            this.value = value;
        }
    }

    /**
     * Receives the trimmed input strings keyed by Field.key, in the order the fields were listed.
     */
    public interface FormCb {
        void done(LinkedHashMap<String, String> values);
    }

    /** Modal form dialog with Save/Cancel. */
    public Dialog form(String title, List<Field> fields, final FormCb cb) {
        LinearLayout l = col();
        // Insertion order follows the fields. If two fields share a key, both inputs are shown but
        // only the later one is read.
        final LinkedHashMap<String, EditText> inputs = new LinkedHashMap<String, EditText>();
        for (Field f : fields) {
            l.addView(tv(f.label, 12.5f, Theme.muted(), 500));
            l.addView(spacer(6));
            EditText e = new EditText(a);
            e.setText(f.value);
            e.setHint(f.hint);
            e.setTextSize(15);
            e.setTextColor(Theme.text());
            e.setHintTextColor(Theme.muted());
            e.setTypeface(Theme.font(a, 500));
            e.setBackground(box(Theme.card2(), 12, Theme.stroke(), 1));
            e.setPadding(dp(12), dp(11), dp(12), dp(11));
            // Text is right-aligned, matching the right-to-left layout.
            e.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            e.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // Type 1 opens a decimal number keypad, type 2 a digits-only keypad, and any other
            // value plain text. Nothing is parsed here; values come back as strings.
            e.setInputType(f.type == 1 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : f.type == 2 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            l.addView(e, lpFull());
            l.addView(spacer(12));
            inputs.put(f.key, e);
        }
        LinearLayout r = row();
        LinearLayout saveBtn = button("حفظ", true, new Runnable() {
            public void run() {
                LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
                // Every value is trimmed, so an untouched empty field comes back as an empty
                // string.
                for (String k : inputs.keySet()) out.put(k, inputs.get(k).getText().toString().trim());
                // The dialog is dismissed before the callback, so the callback can open a new form
                // or confirm without its dialog being closed.
                pendingDialog.dismiss();
                cb.done(out);
            }
        });
        r.addView(button("إلغاء", false, new Runnable() {
            public void run() {
                pendingDialog.dismiss();
            }
        }), lpWeight(1));
        r.addView(hspacer(10));
        r.addView(saveBtn, lpWeight(1));
        l.addView(r, lpFull());
        pendingDialog = sheet(title, l);
        pendingDialog.show();
        return pendingDialog;
    }

    // ---------- scroll wrapper ----------
    public ScrollView screenScroll() {
        ScrollView sv = new ScrollView(a);
        // fillViewport stretches short content to the full screen height, so the theme background
        // covers the whole screen.
        sv.setFillViewport(true);
        sv.setBackgroundColor(Theme.bg());
        sv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return sv;
    }
}
