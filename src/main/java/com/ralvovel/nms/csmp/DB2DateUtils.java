package com.ralvovel.nms.csmp;

import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DB2 counterpart producing TIMESTAMP_FORMAT and VARCHAR_FORMAT fragments for the same DateFormat
 * keys. Only the format passed to the constructor is kept, in the public final field.
 */
public class DB2DateUtils extends DateUtils {

    public final String dtFormat;

    private final static ConcurrentHashMap<String, String> db2DateFormats = new ConcurrentHashMap<>();

    static {
        db2DateFormats.put(DateFormat.DDMMYYYYHH24MISS, "DD-MM-YYYY HH24:MI:SS");
        db2DateFormats.put(DateFormat.DDMMYYYY, "DD-MM-YYYY");
        db2DateFormats.put(DateFormat.YYYYMMDD, "YYYY-MM-DD");
        db2DateFormats.put(DateFormat.DDMMYYYYHH24MISS_DOT, "DD.MM.YYYY HH24.MI.SS");
        db2DateFormats.put(DateFormat.DDMMYYYY_DOT, "DD.MM.YYYY");
        db2DateFormats.put(DateFormat.YYYYMMDD_DOT, "YYYY.MM.DD");
        db2DateFormats.put(DateFormat.YYYYMMDDHH24MISS, "YYYY-MM-DD HH24:MI:SS");
        db2DateFormats.put(DateFormat.YYYYMMDDHH24MISS_DOT, "YYYY.MM.DD HH24.MI.SS");
    }

    /**
     * An unknown format leaves dtFormat null, and the one-argument methods then fail in the map
     * lookup.
     */
    public DB2DateUtils(String dtFormat) {
        Set<String> allFormats = DateFormat.dateFormats.keySet();
        if (allFormats.contains(dtFormat)) {
            this.dtFormat = dtFormat;
        } else {
            this.dtFormat = null;
        }
    }

    @Override
    public String todate(String dateToConvert) throws CNMSException {
        return todate(dateToConvert, this.dtFormat);
    }

    /**
     * A date already in the target layout becomes TIMESTAMP_FORMAT. Otherwise it is parsed with
     * its detected layout and re-emitted by VARCHAR_FORMAT, which gives text rather than a
     * timestamp.
     */
    @Override
    public String todate(String dateToConvert, String _dtFormat) throws CNMSException {
        String db2Format = db2DateFormats.get(_dtFormat);
        if (null == db2Format) {
            throw new CNMSGenericException("Invalid Date Format : " + _dtFormat);
        }
        String cur_format = DateFormat.getCurrentDateFormat(dateToConvert);
        if (null == cur_format) {
            throw new CNMSGenericException("Invalid Date Format for Date " + dateToConvert);
        }
        if (cur_format.equals(_dtFormat)) {
            return "TIMESTAMP_FORMAT('" + dateToConvert + "','" + db2Format + "')";
        }
        String cur_db2_format = db2DateFormats.get(cur_format);
        if (null == cur_db2_format) {
            throw new CNMSGenericException("Invalid Date Format for Date " + dateToConvert);
        }
        return "VARCHAR_FORMAT(TIMESTAMP_FORMAT('" + dateToConvert + "','" + cur_db2_format + "'),'" + db2Format + "')";
    }

    @Override
    public String addMinutesToSysdate(int min) throws CNMSException {
        return addMinutesToSysdate(min, this.dtFormat);
    }

    /**
     * The format is only validated here; the result is a labeled duration, for example
     * CURRENT TIMESTAMP + 90 MINUTES.
     */
    @Override
    public String addMinutesToSysdate(int min, String dateFormat) throws CNMSException {
        if (null == db2DateFormats.get(dateFormat)) {
            throw new CNMSGenericException("Invalid Date Format : " + dateFormat);
        }
        return "CURRENT TIMESTAMP + " + min + " MINUTES";
    }

    @Override
    public String subtractMinutesFromSysdate(int min) throws CNMSException {
        return subtractMinutesFromSysdate(min, this.dtFormat);
    }

    @Override
    public String subtractMinutesFromSysdate(int min, String dateFormat) throws CNMSException {
        if (null == db2DateFormats.get(dateFormat)) {
            throw new CNMSGenericException("Invalid Date Format : " + dateFormat);
        }
        return "CURRENT TIMESTAMP - " + min + " MINUTES";
    }
}
