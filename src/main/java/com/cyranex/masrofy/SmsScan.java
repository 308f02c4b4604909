/*
 * Pulls recent inbox messages through the SMS content provider and passes each unseen one to
 * SmsParser.parse, collecting the accepted hits. Rows come newest first, and ids already in
 * data.smsHandled are skipped; this method only reads that set.
 */
package com.cyranex.masrofy;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * يقرأ صندوق الوارد للأيام الأخيرة ويرجع المعاملات غير المعالجة.
 */
public final class SmsScan {

    public static List<SmsParser.Hit> read(Context ctx, Data data, int days, int max) {
        List<SmsParser.Hit> out = new ArrayList<>();
        Cursor c = null;
        // Any failure, such as a SecurityException when SMS read permission is missing, ends the
        // scan and returns the hits gathered so far.
        try {
            // days becomes milliseconds in long arithmetic; 30 days gives 2,592,000,000 ms, more
            // than an int can hold.
            long since = System.currentTimeMillis() - days * 86400000L;
            c = ctx.getContentResolver().query(
                Uri.parse("content://sms/inbox"),
                new String[]{"_id", "address", "body", "date"},
                "date>=?",
                new String[]{String.valueOf(since)},
                "date DESC");
            // max limits the rows examined, skipped and rejected ones included, not the number of
            // hits returned.
            int n = 0;
            while (c != null && c.moveToNext() && n < max) {
                n++;
                String id = c.getString(0);
                if (data.smsHandled.contains(id)) continue;
                SmsParser.Hit h = SmsParser.parse(c.getString(1), c.getString(2), c.getLong(3), id);
                if (h != null && h.ok) out.add(h);
            }
        } catch (Throwable ignored) {
        } finally {
            if (c != null) c.close();
        }
        return out;
    }
}
