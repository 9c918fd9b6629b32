/*
 * Builds MySQL SQL fragments as strings. The fragments parse date text, reformat it, or shift the
 * current time by minutes. Each two-argument method looks up its DateFormat key in a static map of
 * MySQL patterns and throws CNMSGenericException for a key with no pattern. The one-argument forms
 * pass the format fixed at construction. Date text is placed inside single quotes exactly as
 * given.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MYSQLDateUtils extends DateUtils {

	public final String dtFormat;
	/**
	 * Maps each DateFormat key to the MySQL pattern with the same layout, where %i is minutes and
	 * %H the 24-hour clock. It is filled once at class load and only read afterwards.
	 */
	private final static ConcurrentHashMap<String, String> mysqlDateFormats = new ConcurrentHashMap<>();
	static {
		mysqlDateFormats.put(DateFormat.DDMMYYYYHH24MISS,"%d-%m-%Y %H:%i:%s");
		mysqlDateFormats.put(DateFormat.DDMMYYYY,"%d-%m-%Y");
		mysqlDateFormats.put(DateFormat.YYYYMMDD,"%Y-%m-%d");
		mysqlDateFormats.put(DateFormat.DDMMYYYYHH24MISS_DOT,"%d.%m.%Y %H.%i.%s");
		mysqlDateFormats.put(DateFormat.DDMMYYYY_DOT,"%d.%m.%Y");
		mysqlDateFormats.put(DateFormat.YYYYMMDD_DOT,"%Y.%m.%d");
		mysqlDateFormats.put(DateFormat.YYYYMMDDHH24MISS,"%Y-%m-%d %H:%i:%s");
		mysqlDateFormats.put(DateFormat.YYYYMMDDHH24MISS_DOT,"%Y.%m.%d %H.%i.%s");
	}
	
	/**
	 * Keeps dtFormat only when it is a key of DateFormat.dateFormats; any other value leaves it
	 * null.
	 */
	public MYSQLDateUtils(String dtFormat) {
		Set<String> allFormats = DateFormat.dateFormats.keySet();
		if (allFormats.contains(dtFormat))
			this.dtFormat = dtFormat;
		else
			this.dtFormat = null;
	}
	
	

	public String todate(String date) throws CNMSException {
		return todate(date,dtFormat);
	}

	/**
	 * The date's layout is detected from its text. If it already matches the target, one
	 * STR_TO_DATE is emitted; otherwise the text is parsed with its detected layout and printed
	 * in the target one by DATE_FORMAT.
	 */
	public String todate(String date, String _dtFormat) throws CNMSException {
		String mysqlFormat = mysqlDateFormats.get(_dtFormat);
		if (null == mysqlFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		
		String cur_format = DateFormat.getCurrentDateFormat(date);
		if (null == cur_format)
			throw new CNMSGenericException("Invalid Date Format for Date "+date);
		// If getCurrentDateFormat reports DDMMYYYY for "05-03-2024" and the target is also
		// DDMMYYYY, the result is STR_TO_DATE('05-03-2024','%d-%m-%Y').
		if (cur_format.equals(_dtFormat))
			return "STR_TO_DATE('"+date+"','"+mysqlFormat+"')";
		String cur_mysql_format = mysqlDateFormats.get(cur_format);
		if (null == cur_mysql_format)
			throw new CNMSGenericException("Invalid Date Format for Date "+date);
		// With target YYYYMMDD, the same text gives
		// DATE_FORMAT(STR_TO_DATE('05-03-2024','%d-%m-%Y'),'%Y-%m-%d'), the string 2024-03-05.
		return "DATE_FORMAT(STR_TO_DATE('"+date+"','"+cur_mysql_format+"'),'"+mysqlFormat+"')";
		
		
	}

	public String addMinutesToSysdate(int minutes) throws CNMSException {
		return addMinutesToSysdate(minutes,dtFormat);
	}

	/**
	 * The shifted time is reparsed and printed through DATE_FORMAT, so the SQL yields a string
	 * in the requested layout, not a DATETIME.
	 */
	public String addMinutesToSysdate(int minutes, String _dtFormat) throws CNMSException {
		String mysqlFormat = mysqlDateFormats.get(_dtFormat);
		if (null == mysqlFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		// minutes goes in as a plain integer, so 90 gives NOW() + INTERVAL 90 MINUTE, and a
		// negative value moves back in time.
		return "DATE_FORMAT( (STR_TO_DATE( (NOW() + INTERVAL "+minutes+" MINUTE), '%Y-%m-%d %H:%i:%s')), '"+mysqlFormat+"')";
	}

	public String subtractMinutesFromSysdate(int minutes) throws CNMSException {
		return subtractMinutesFromSysdate(minutes,dtFormat);
	}

	public String subtractMinutesFromSysdate(int minutes, String _dtFormat) throws CNMSException {
		String mysqlFormat = mysqlDateFormats.get(_dtFormat);
		if (null == mysqlFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		// Mirrors the addition with a minus sign, so 30 gives NOW() - INTERVAL 30 MINUTE,
		// formatted in the requested layout.
		return "DATE_FORMAT( (STR_TO_DATE( (NOW() - INTERVAL "+minutes+" MINUTE), '%Y-%m-%d %H:%i:%s')), '"+mysqlFormat+"')";
	}

	

}
