/*
 * Shares data out of the app: it sends text to WhatsApp or to any share target, and builds a
 * date-sorted CSV of all transactions with fixed file names for export. csv() formats each row
 * through cell() and date(), and writes amounts as stored minor units with two decimal places.
 */
package com.cyranex.masrofy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** مشاركة خفيفة: واتساب + ملف CSV. */
public final class Share {

    /**
     * Tries WhatsApp directly first; if that fails, it falls back to the system chooser, and if
     * that also fails, it shows a toast.
     */
    public static void whatsapp(Activity a, String text) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, text);
            i.setPackage("com.whatsapp");
            a.startActivity(i);
        } catch (Throwable e) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, text);
                a.startActivity(Intent.createChooser(i, "ابعت على"));
            } catch (Throwable e2) {
                Toast.makeText(a, "مفيش تطبيق يبعت عليه", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** كل الحركات CSV مرتبة بالتاريخ. */
    public static String csv(Data d) {
        StringBuilder b = new StringBuilder();
        // The leading BOM lets Excel read the Arabic text as UTF-8.
        b.append('\ufeff'); // BOM عشان العربي يظهر في Excel
        b.append("التاريخ,النوع,الفئة,المحفظة,المبلغ,ملاحظة\n");
        // Sorting a copy leaves the order of d.txns unchanged; rows come out oldest first.
        List<Data.Txn> list = new ArrayList<>(d.txns);
        Collections.sort(list, new Comparator<Data.Txn>() {
            public int compare(Data.Txn x, Data.Txn y) { return x.date < y.date ? -1 : (x.date > y.date ? 1 : 0); }
        });
        for (Data.Txn t : list) {
            // Type 1 is income, type 2 is a transfer, and any other value is written as an
            // expense.
            String tm = t.type == Data.T_INCOME ? "دخل" : (t.type == Data.T_TRANSFER ? "تحويل" : "مصروف");
            b.append(cell(date(t.date))).append(',').append(cell(tm)).append(',')
             .append(cell(d.catName(t.catId))).append(',')
             .append(cell(d.walletName(t.walletId))).append(',')
             .append(t.amount / 100L).append('.').append(t.amount % 100L < 10 ? "0" : "").append(t.amount % 100L).append(',')
             .append(cell(t.note == null ? "" : t.note))
             .append('\n');
        }
        return b.toString();
    }

    private static String date(long ms) {
        // Uses the device's default time zone, so a timestamp near midnight can land on a
        // different day elsewhere.
        Calendar c = Calendar.getInstance(); c.setTimeInMillis(ms);
        int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        return c.get(Calendar.YEAR) + "-" + (m < 10 ? "0" : "") + m + "-" + (d < 10 ? "0" : "") + d;
    }

    private static String cell(String s) {
        if (s == null) return "";
        // Quotes and newlines are replaced with spaces, so a cell that contains a comma only needs
        // to be wrapped in quotes.
        s = s.replace('"', ' '); s = s.replace('\n', ' ');
        return s.indexOf(',') >= 0 ? '"' + s + '"' : s;
    }

    public static Uri parse(String s) {
        return Uri.parse(s);
    }

    public static String backupName() {
        return "masrofy-backup.json";
    }

    public static String csvName() {
        return "masrofy-movements.csv";
    }
}
