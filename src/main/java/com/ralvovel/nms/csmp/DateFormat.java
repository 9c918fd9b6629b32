/*
 * Maps eight names to SimpleDateFormat patterns and, given a date string, finds which named
 * pattern it matches in full. Each pattern is tried in turn on a strict copy, and a name is kept
 * only when the pattern's length equals the input's length. An exception is thrown only when the
 * input is null or no pattern parses it at all.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DateFormat {

    /**
     * The patterns by name. getCurrentDateFormat parses with a strict copy of each, as a
     * SimpleDateFormat is not safe to share between threads.
     */
    public static final Map<String, SimpleDateFormat> dateFormats = new HashMap<String, SimpleDateFormat>(1);
    /**
     * These names are the map keys and are what getCurrentDateFormat returns.
     */
    public static String DDMMYYYYHH24MISS = "DDMMYYYYHH24MISS";
    public static String DDMMYYYY = "DDMMYYYY";
    public static String YYYYMMDD = "YYYYMMDD";
    public static String YYYYMMDDHH24MISS = "YYYYMMDDHH24MISS";
    public static String DDMMYYYYHH24MISS_DOT = "DDMMYYYYHH24MISS_DOT";
    public static String DDMMYYYY_DOT = "DDMMYYYY_DOT";
    public static String YYYYMMDD_DOT = "YYYYMMDD_DOT";
    public static String YYYYMMDDHH24MISS_DOT = "YYYYMMDDHH24MISS_DOT";

    static {
        dateFormats.put(DDMMYYYYHH24MISS, new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"));
        dateFormats.put(DDMMYYYY, new SimpleDateFormat("dd-MM-yyyy"));
        dateFormats.put(YYYYMMDD, new SimpleDateFormat("yyyy-MM-dd"));
        // The dotted variants use dots in the time part as well, for example 05.03.2024 10.20.30.
        dateFormats.put(DDMMYYYYHH24MISS_DOT, new SimpleDateFormat("dd.MM.yyyy HH.mm.ss"));
        dateFormats.put(DDMMYYYY_DOT, new SimpleDateFormat("dd.MM.yyyy"));
        dateFormats.put(YYYYMMDD_DOT, new SimpleDateFormat("yyyy.MM.dd"));
        dateFormats.put(YYYYMMDDHH24MISS, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        dateFormats.put(YYYYMMDDHH24MISS_DOT, new SimpleDateFormat("yyyy.MM.dd HH.mm.ss"));
    }

    public static String getCurrentDateFormat(String input) throws CNMSGenericException {
        Date date = null;
        if (null == input) {
            throw new CNMSGenericException("Invalid Null Date ");
        }
        String actualFormat = null;
        Set<Map.Entry<String, SimpleDateFormat>> entries = dateFormats.entrySet();
        Iterator<Map.Entry<String, SimpleDateFormat>> iter = entries.iterator();

        while (iter.hasNext()) {
            Map.Entry<String, SimpleDateFormat> entry = iter.next();
            String key = entry.getKey();
            // The shared instance is copied before it is made strict and used, so it is never
            // changed.
            SimpleDateFormat dtformat = (SimpleDateFormat) entry.getValue().clone();
            try {
                dtformat.setLenient(false);
                // Parsing stops at the end of the pattern and ignores trailing text. For example,
                // dd-MM-yyyy parses "05-03-2024 10:20:30", so the length check below is what
                // rejects that partial match.
                date = dtformat.parse(input);
                // For "05-03-2024", the pattern dd-MM-yyyy has length 10, equal to the input, so
                // DDMMYYYY is kept. If several patterns match in full, the last one met in the
                // map's unordered iteration wins.
                if (dtformat.toPattern().length() == input.length()) {
                    actualFormat = key;
                }

            } catch (ParseException ex) {
            } catch (Exception ex) {
            }
        }

        // A date that parses only under a shorter pattern leaves actualFormat null, so null is
        // returned rather than an exception.
        if (null == date) {
            throw new CNMSGenericException("Invalid Date Format for Date : " + input);
        }
        return actualFormat;
    }
}
