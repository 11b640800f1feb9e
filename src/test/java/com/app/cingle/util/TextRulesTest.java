/*
 * Tests the text helpers that chat, push and notification code depend on, under AppTestRunner so
 * Android resources and a Robolectric context are available. Messages go through an encode/decode
 * round trip, and push data passes through FCMDataParser into a CingleNotification. Dates are
 * turned into day keys, relative "ago" labels and today/yesterday labels. The tests share no
 * state; each builds its own input.
 */
package com.app.cingle.util;

import android.content.Context;

import com.app.cingle.AppTestRunner;
import com.app.cingle.domain.CingleNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The text rules chat, push and notification lists rest on. */
@RunWith(AppTestRunner.class)
public class TextRulesTest {

    @Test
    public void messagesSurviveTheEncodeRoundTripAndPlainTextDecodesAsItIs() {
        String text = "¡Olé! Çava, señor 😀🍺 C:\\u00e9";
        String encoded = TypefaceUtil.encodeMessage(text);
        // The encoded form must be pure ASCII; the encoded text is the failure message so a bad
        // character can be seen.
        assertTrue(encoded, encoded.matches("\\p{ASCII}*"));
        assertEquals(text, TypefaceUtil.decodeMessage(encoded));
        // Text that was never encoded, including a backslash and a percent sign, must decode to
        // itself.
        assertEquals("plain text, 100% \\ok", TypefaceUtil.decodeMessage("plain text, 100% \\ok"));
    }

    @Test
    public void pushSenderTextBecomesObjects() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("open", "cheers");
        data.put("with", "{\"senderID\":\"7\",\"senderName\":\"Lola\",\"senderPicture\":\"\",\"idnotificacion\":\"9\"}");
        data.put("origin", "{\"senderID\":\"8\"}");
        // A value that looks like JSON but does not parse.
        data.put("mensaje", "{not an object");
        JSONObject json = new JSONObject(FCMDataParser.mapToJson(data));
        FCMDataParser.parseAdditionalData(Arrays.asList("origin", "with", "mensaje"), json);
        assertEquals("8", json.getJSONObject("origin").getString("senderID"));
        assertEquals("{not an object", json.getString("mensaje"));
        // Sender fields are expected from "with" (7), not from "origin" (8), which also has a
        // senderID.
        CingleNotification push = new CingleNotification(json);
        assertEquals("7", push.getSenderID());
        assertEquals("Lola", push.getSenderName());
        assertEquals("9", push.getPushId());
    }

    @Test
    public void theDayKeyHoldsAllDayAndRecentTimesReadAsAgoOrToday() throws Exception {
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // One second after midnight and one second before the next midnight share a key; one
        // second into the next day does not.
        String morning = DateFormatterUtil.formatDate2(at.parse("2019-03-05 00:00:01"));
        assertEquals(morning, DateFormatterUtil.formatDate2(at.parse("2019-03-05 23:59:59")));
        assertNotEquals(morning, DateFormatterUtil.formatDate2(at.parse("2019-03-06 00:00:01")));

        Context c = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Each offset adds a second past the boundary so the time spent between taking now and the
        // call cannot drop it below the boundary, e.g. 5 * 60000 + 1000 = 301000 ms reads as "5
        // min ago".
        assertEquals("Just now", DateFormatterUtil.getHourOrDaysAgo(c, new Date(now - 10000)));
        assertEquals("5 min ago", DateFormatterUtil.getHourOrDaysAgo(c, new Date(now - 5 * 60000 - 1000)));
        assertEquals("3 hours ago", DateFormatterUtil.getHourOrDaysAgo(c, new Date(now - 3 * 3600000 - 1000)));
        assertEquals("2 days ago", DateFormatterUtil.getHourOrDaysAgo(c, new Date(now - 2 * 86400000 - 1000)));

        Date today = new Date(now);
        // The expected value is the default locale's HH:mm, the same format the short detail is
        // checked against.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(today),
                DateFormatterUtil.formatDateDetail(c, DateFormatterUtil.DETAIL_SHORT, today));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Yesterday", DateFormatterUtil.formatDateDetail(c, DateFormatterUtil.DETAIL_SHORT, yesterday.getTime()));
        assertTrue(DateFormatterUtil.isDateToday(now));
        assertFalse(DateFormatterUtil.isDateToday(yesterday.getTimeInMillis()));
    }
}
