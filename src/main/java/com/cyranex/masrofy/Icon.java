/*
 * Draws a fixed set of line icons, chosen by a string key, onto a Canvas. The canvas is moved to
 * the box's corner and scaled so that shapes designed on a 24×24 grid fill a square of the
 * requested size. Outlines use a round-capped stroke paint, and solid details such as wheels and
 * dots use a fill paint, both in the same colour. Any key that is not known, and a null key, draws
 * the three-dot icon. The canvas's transform is saved before drawing and restored after it, so the
 * caller's canvas state is left as it was.
 */
package com.cyranex.masrofy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/** Line icons drawn with vector paths. */
public final class Icon {

  /**
   * Round caps and joins keep the short strokes and sharp corners soft; the width is set in grid
   * units and is scaled together with the shapes.
   */
  private static Paint stroke(int color, float w) {
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(color); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(w);
    p.setStrokeCap(Paint.Cap.ROUND); p.setStrokeJoin(Paint.Join.ROUND);
    return p;
  }
  private static Paint fill(int color) {
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(color); p.setStyle(Paint.Style.FILL);
    return p;
  }

  /** Draw named icon in a bounding box (left, top, size) using base color. */
  public static void draw(Canvas c, String key, float left, float top, float size, int color) {
    if (key == null) key = "dots";
    // For example, size 48 gives s = 2, so a grid point (12,12) lands 24 pixels right of and below
    // (left, top), and the 1.9 stroke draws about 3.8 pixels wide.
    float s = size / 24f;            // design on a 24-unit grid
    Paint p = stroke(color, 1.9f), pf = fill(color);
    // The save must be paired with the restore at the end; every case reaches it through break, so
    // the translate and scale do not leak into later drawing on this canvas.
    c.save();
    c.translate(left, top);
    c.scale(s, s);
    // A single Path is shared by the cases; several disjoint strokes can be added with moveTo, and
    // reset is used where a shape has to be drawn on its own before the next part starts.
    Path a = new Path();
    switch (key) {
      case "fork": // cutlery
        a.moveTo(8,3); a.lineTo(8,9); a.moveTo(12,3); a.lineTo(12,9); a.moveTo(16,3); a.lineTo(16,9);
        a.moveTo(8,9); a.lineTo(16,9); a.moveTo(12,9); a.lineTo(12,21); c.drawPath(a, p); break;
      case "bus":
        c.drawRoundRect(new RectF(4,4,20,18), 3, 3, p); a.moveTo(4,11); a.lineTo(20,11); a.moveTo(4,15); a.lineTo(20,15); c.drawPath(a,p);
        c.drawCircle(8,20.2f,1.3f,pf); c.drawCircle(16,20.2f,1.3f,pf); break;
      case "home":
        a.moveTo(3.5f,11); a.lineTo(12,3.5f); a.lineTo(20.5f,11); a.moveTo(5.5f,10); a.lineTo(5.5f,20.5f); a.lineTo(18.5f,20.5f); a.lineTo(18.5f,10);
        a.moveTo(10,20.5f); a.lineTo(10,14.5f); a.lineTo(14,14.5f); a.lineTo(14,20.5f); c.drawPath(a, p); break;
      case "cafe":
        // The cup body is closed so its top edge is drawn; the handle and saucer are then drawn as
        // separate paths after reset.
        a.moveTo(4,8); a.lineTo(15,8); a.lineTo(15,13); a.cubicTo(15,16.5f,12.5f,18,9.5f,18); a.cubicTo(6.5f,18,4,16.5f,4,13); a.close(); c.drawPath(a,p);
        a.reset(); a.moveTo(15,10); a.lineTo(18,10); a.cubicTo(20.5f,10,20.5f,14.5f,18,14.5f); a.lineTo(15,14.5f); c.drawPath(a,p);
        a.reset(); a.moveTo(7,21); a.lineTo(17,21); c.drawPath(a,p); break;
      case "health":
        c.drawCircle(12,12,8.6f,p); a.moveTo(12,7.5f); a.lineTo(12,16.5f); a.moveTo(7.5f,12); a.lineTo(16.5f,12); c.drawPath(a,p); break;
      case "book":
        a.moveTo(4,4.5f); a.lineTo(14,4.5f); a.cubicTo(16,4.5f,17,5.5f,17,7.5f); a.lineTo(17,20.5f); a.lineTo(7,20.5f); a.cubicTo(5,20.5f,4,19.5f,4,17.5f); a.close(); c.drawPath(a,p);
        a.reset(); a.moveTo(8,9); a.lineTo(14,9); a.moveTo(8,13); a.lineTo(14,13); c.drawPath(a,p); break;
      case "gift":
        // The lid band is a closed rectangle built from path lines, and the same path then gets
        // the vertical ribbon, so both are drawn by one drawPath.
        c.drawRoundRect(new RectF(3.5f,10.5f,20.5f,20.5f),2,2,p); a.moveTo(2.5f,6.5f); a.lineTo(21.5f,6.5f); a.lineTo(21.5f,10.5f); a.lineTo(2.5f,10.5f); a.close();
        a.moveTo(12,6.5f); a.lineTo(12,20.5f); c.drawPath(a,p); break;
      case "lines":
        a.moveTo(4,7); a.lineTo(20,7); a.moveTo(4,12); a.lineTo(16,12); a.moveTo(4,17); a.lineTo(12,17); c.drawPath(a,p); break;
      case "people":
        c.drawCircle(9,8.5f,3.2f,p); a.moveTo(3.5f,20); a.cubicTo(3.5f,16.5f,6,15,9,15); a.cubicTo(12,15,14.5f,16.5f,14.5f,20); c.drawPath(a,p);
        // The path is reset before the second figure's shoulder curve so the first figure's body
        // is not drawn a second time.
        c.drawCircle(17,9.5f,2.4f,p); a.reset(); a.moveTo(16.5f,15.4f); a.cubicTo(19,15.6f,20.5f,17,20.5f,20); c.drawPath(a,p); break;
      case "cart":
        a.moveTo(3,5); a.lineTo(6,5); a.lineTo(8.5f,15); a.lineTo(18,15); a.lineTo(20.5f,8); a.lineTo(7,8); c.drawPath(a,p);
        c.drawCircle(9.5f,19,1.4f,pf); c.drawCircle(17.5f,19,1.4f,pf); break;
      case "car":
        c.drawRoundRect(new RectF(3.5f,10,20.5f,18),3,3,p); a.moveTo(6.5f,10); a.lineTo(8.5f,5.5f); a.lineTo(15.5f,5.5f); a.lineTo(17.5f,10); c.drawPath(a,p);
        c.drawCircle(7.5f,18.5f,1.5f,pf); c.drawCircle(16.5f,18.5f,1.5f,pf); break;
      case "wallet":
        c.drawRoundRect(new RectF(3,6,21,19),3,3,p); a.moveTo(3,10.5f); a.lineTo(21,10.5f); c.drawPath(a,p); c.drawCircle(17,15,1.5f,pf); break;
      case "gear":
        c.drawCircle(12,12,3.2f,p);
        // Eight spokes 45° apart, each running from radius 6.2 to radius 8.6 around the centre, so
        // they sit outside the 3.2 hub and leave a gap between them.
        for (int i=0;i<8;i++){ double an=i*Math.PI/4; a.moveTo((float)(12+Math.cos(an)*6.2),(float)(12+Math.sin(an)*6.2)); a.lineTo((float)(12+Math.cos(an)*8.6),(float)(12+Math.sin(an)*8.6)); }
        c.drawPath(a,p); break;
      case "info":
        c.drawCircle(12,12,8.6f,p); c.drawCircle(12,8,1.05f,pf); a.moveTo(12,11.5f); a.lineTo(12,16.5f); c.drawPath(a,p); break;
      case "back":
        a.moveTo(9,4.5f); a.lineTo(16.5f,12); a.lineTo(9,19.5f); c.drawPath(a,p); break;
      case "check":
        a.moveTo(5,12.5f); a.lineTo(10,17.5f); a.lineTo(19.5f,6.5f); c.drawPath(a,p); break;
      case "plus":
        a.moveTo(12,4.5f); a.lineTo(12,19.5f); a.moveTo(4.5f,12); a.lineTo(19.5f,12); c.drawPath(a,p); break;
      case "envelope":
        c.drawRoundRect(new RectF(3,6,21,18),2.5f,2.5f,p); a.moveTo(3.5f,7); a.lineTo(12,13); a.lineTo(20.5f,7); c.drawPath(a,p); break;
      case "download":
        a.moveTo(12,4); a.lineTo(12,15); a.moveTo(7,10.5f); a.lineTo(12,15.5f); a.lineTo(17,10.5f); a.moveTo(4.5f,20); a.lineTo(19.5f,20); c.drawPath(a,p); break;
      case "trash":
        a.moveTo(4.5f,7); a.lineTo(19.5f,7); a.moveTo(9.5f,7); a.lineTo(9.5f,4.5f); a.lineTo(14.5f,4.5f); a.lineTo(14.5f,7);
        a.moveTo(6.5f,7); a.lineTo(7.5f,20); a.lineTo(16.5f,20); a.lineTo(17.5f,7); c.drawPath(a,p); break;
      case "moon":
        // Three curves close into a crescent, which the stroke paint draws as an outline only.
        a.moveTo(20,14.5f); a.cubicTo(15,16.5f,9.5f,11,11.5f,5.5f); a.cubicTo(6.5f,6.5f,4,12.5f,7.5f,16.5f); a.cubicTo(10.5f,20,16.5f,19.5f,20,14.5f); a.close(); c.drawPath(a,p); break;
      case "sun":
        c.drawCircle(12,12,4.6f,p);
        // Same spoke pattern as the gear, but from radius 7.2 to 9.2 around a 4.6 disc.
        for (int i=0;i<8;i++){ double an=i*Math.PI/4; a.moveTo((float)(12+Math.cos(an)*7.2),(float)(12+Math.sin(an)*7.2)); a.lineTo((float)(12+Math.cos(an)*9.2),(float)(12+Math.sin(an)*9.2)); }
        c.drawPath(a,p); break;
      case "star":
        // Ten points taking turns between the outer tips and the inner corners, closed into a
        // five-point outline.
        a.moveTo(12,3.5f); a.lineTo(14.6f,9); a.lineTo(20.5f,9.8f); a.lineTo(16.2f,13.9f); a.lineTo(17.3f,19.8f); a.lineTo(12,17); a.lineTo(6.7f,19.8f); a.lineTo(7.8f,13.9f); a.lineTo(3.5f,9.8f); a.lineTo(9.4f,9); a.close(); c.drawPath(a,p); break;
      case "phone":
        c.drawRoundRect(new RectF(6.5f,2.5f,17.5f,21.5f),2.5f,2.5f,p); a.moveTo(10.5f,18.5f); a.lineTo(13.5f,18.5f); c.drawPath(a,p); break;
      case "clock":
        c.drawCircle(12,12,8.6f,p); a.moveTo(12,7.5f); a.lineTo(12,12.5f); a.lineTo(15.5f,14.5f); c.drawPath(a,p); break;
      case "lock":
        c.drawRoundRect(new RectF(5,11,19,20.5f),2.4f,2.4f,p); a.moveTo(8.2f,11); a.lineTo(8.2f,8); a.cubicTo(8.2f,4.6f,15.8f,4.6f,15.8f,8); a.lineTo(15.8f,11); c.drawPath(a,p); c.drawCircle(12,15.6f,1.5f,pf); break;
      case "mic":
        c.drawRoundRect(new RectF(9.2f,3,14.8f,14),2.8f,2.8f,p); a.moveTo(6,11.5f); a.cubicTo(6,19.5f,18,19.5f,18,11.5f); a.moveTo(12,17.6f); a.lineTo(12,21); c.drawPath(a,p); break;
      case "chart":
        a.moveTo(4,20); a.lineTo(20,20); a.moveTo(7,20); a.lineTo(7,13); a.moveTo(12,20); a.lineTo(12,7); a.moveTo(17,20); a.lineTo(17,10); c.drawPath(a,p); break;
      case "dots":
      // Unknown keys land here because default shares this case with "dots".
      default:
        c.drawCircle(5.5f,12,1.7f,pf); c.drawCircle(12,12,1.7f,pf); c.drawCircle(18.5f,12,1.7f,pf); break;
    }
    c.restore();
  }
}
