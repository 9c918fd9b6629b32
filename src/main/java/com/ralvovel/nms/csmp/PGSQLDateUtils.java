/*
 * Builds PostgreSQL SQL fragments as strings. Each two-argument method first checks that its
 * DateFormat key has a pattern in a static map and throws CNMSGenericException if it does not. The
 * one-argument forms pass the format fixed at construction. Date text is placed inside single
 * quotes exactly as given.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PostgreSQL counterpart producing to_timestamp and to_char fragments for the same DateFormat
 * keys.
 */
public class PGSQLDateUtils extends DateUtils {

	public final String dtFormat;

	/**
	 * Pattern per DateFormat key in PostgreSQL notation, where MI is minutes and HH24 the 24-hour
	 * clock. It is written once in the static block and only read afterwards.
	 */
	private final static ConcurrentHashMap<String, String> pgDateFormats = new ConcurrentHashMap<>();

	static {
		pgDateFormats.put(DateFormat.DDMMYYYYHH24MISS,"DD-MM-YYYY HH24:MI:SS");
		pgDateFormats.put(DateFormat.DDMMYYYY,"DD-MM-YYYY");
		pgDateFormats.put(DateFormat.YYYYMMDD,"YYYY-MM-DD");
		pgDateFormats.put(DateFormat.DDMMYYYYHH24MISS_DOT,"DD.MM.YYYY HH24.MI.SS");
		pgDateFormats.put(DateFormat.DDMMYYYY_DOT,"DD.MM.YYYY");
		pgDateFormats.put(DateFormat.YYYYMMDD_DOT,"YYYY.MM.DD");
		pgDateFormats.put(DateFormat.YYYYMMDDHH24MISS,"YYYY-MM-DD HH24:MI:SS");
		pgDateFormats.put(DateFormat.YYYYMMDDHH24MISS_DOT,"YYYY.MM.DD HH24.MI.SS");
	}

	/**
	 * A format outside the DateFormat.dateFormats keys leaves dtFormat null instead of failing
	 * here.
	 */
	public PGSQLDateUtils(String dtFormat) {
		Set<String> allFormats = DateFormat.dateFormats.keySet();
		if (allFormats.contains(dtFormat))
			this.dtFormat = dtFormat;
		else
			this.dtFormat = null;
	}

	public String todate(String date) throws CNMSException {
		return todate(date, this.dtFormat);
	}

	/**
	 * A date already in the target layout becomes to_timestamp. Otherwise it is parsed with its
	 * detected layout and re-emitted by to_char, which gives text rather than a timestamp.
	 */
	public String todate(String date, String _dtFormat) throws CNMSException {
		String pgFormat = pgDateFormats.get(_dtFormat);
		if (null == pgFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		String cur_format = DateFormat.getCurrentDateFormat(date);
		if (null == cur_format)
			throw new CNMSGenericException("Invalid Date Format for Date "+date);
		// If "05.03.2024" is detected as DDMMYYYY_DOT and that is also the target, the result is
		// to_timestamp('05.03.2024','DD.MM.YYYY').
		if (cur_format.equals(_dtFormat))
			return "to_timestamp('"+date+"','"+pgFormat+"')";
		// A detected layout with no PostgreSQL pattern is rejected with the same message as an
		// unrecognised date.
		String cur_pg_format = pgDateFormats.get(cur_format);
		if (null == cur_pg_format)
			throw new CNMSGenericException("Invalid Date Format for Date "+date);
		// With target YYYYMMDD, the same text gives
		// to_char(to_timestamp('05.03.2024','DD.MM.YYYY'),'YYYY-MM-DD'), the text 2024-03-05.
		return "to_char(to_timestamp('"+date+"','"+cur_pg_format+"'),'"+pgFormat+"')";
	}

	public String addMinutesToSysdate(int minutes) throws CNMSException {
		return addMinutesToSysdate(minutes, this.dtFormat);
	}

	/**
	 * The format is only validated here; the result is a timestamp, for example
	 * localtimestamp + 90 * interval '1 minute'.
	 */
	public String addMinutesToSysdate(int minutes, String _dtFormat) throws CNMSException {
		if (null == pgDateFormats.get(_dtFormat))
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		return "localtimestamp + "+minutes+" * interval '1 minute'";
	}

	public String subtractMinutesFromSysdate(int minutes) throws CNMSException {
		return subtractMinutesFromSysdate(minutes, this.dtFormat);
	}

	/**
	 * Mirrors the addition with a minus sign and again only validates the format: 30 gives
	 * localtimestamp - 30 * interval '1 minute'.
	 */
	public String subtractMinutesFromSysdate(int minutes, String _dtFormat) throws CNMSException {
		if (null == pgDateFormats.get(_dtFormat))
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		return "localtimestamp - "+minutes+" * interval '1 minute'";
	}
}
