/*
 * Builds Oracle SQL fragments as strings: to_date parses date text, to_char reformats it, and day
 * fractions shift sysdate by minutes. A static map turns each DateFormat key into an Oracle format
 * mask. Every two-argument method throws CNMSGenericException for a key missing from that map, and
 * the one-argument forms use the format chosen at construction.
 */
package com.ralvovel.nms.csmp;

import com.ralvovel.nms.exceptions.CNMSException;
import com.ralvovel.nms.exceptions.CNMSGenericException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OracleDateUtils extends DateUtils {

	public final String dtFormat;

	/**
	 * Oracle masks keyed by DateFormat constant, where mi is minutes and hh24 the 24-hour clock.
	 * They are written once in the static block.
	 */
	private final static ConcurrentHashMap<String, String> oraDateFormats = new ConcurrentHashMap<>();
	static {
		oraDateFormats.put(DateFormat.DDMMYYYYHH24MISS,"dd-mm-yyyy hh24:mi:ss");
		oraDateFormats.put(DateFormat.DDMMYYYY,"dd-mm-yyyy");
		oraDateFormats.put(DateFormat.YYYYMMDD,"yyyy-mm-dd");
		oraDateFormats.put(DateFormat.DDMMYYYYHH24MISS_DOT,"dd.mm.yyyy hh24.mi.ss");
		oraDateFormats.put(DateFormat.DDMMYYYY_DOT,"dd.mm.yyyy");
		oraDateFormats.put(DateFormat.YYYYMMDD_DOT,"yyyy.mm.dd");
		oraDateFormats.put(DateFormat.YYYYMMDDHH24MISS,"yyyy-mm-dd hh24:mi:ss");
		oraDateFormats.put(DateFormat.YYYYMMDDHH24MISS_DOT,"yyyy.mm.dd hh24.mi.ss");
	}

	/**
	 * A format outside the DateFormat.dateFormats keys leaves dtFormat null instead of failing
	 * here.
	 */
	public OracleDateUtils(String dtFormat) {
		Set<String> allFormats = DateFormat.dateFormats.keySet();
		if (allFormats.contains(dtFormat))
			this.dtFormat = dtFormat;
		else
			this.dtFormat = null;
	}
	
	

	public String todate(String date) throws CNMSException {
		return todate(date, this.dtFormat);
	}

	public String todate(String date, String _dtFormat) throws CNMSException {
		String oraFormat = oraDateFormats.get(_dtFormat);
		if (null == oraFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		
		String cur_format = DateFormat.getCurrentDateFormat(date);
		if (null == cur_format)
			throw new CNMSGenericException("Invalid Date Format for Date "+date);
		// A date already in the target layout needs only to_date and yields a DATE. Otherwise
		// to_char wraps to_date and yields text: '2024.03.05' parsed as yyyy.mm.dd and printed as
		// dd-mm-yyyy becomes 05-03-2024.
		if (cur_format.equals(_dtFormat))
			return "to_date('"+date+"','"+oraFormat+"')";
		String cur_ora_format = oraDateFormats.get(cur_format);
		if (null == cur_ora_format)
			throw new CNMSGenericException("Invalid Date Format for Date "+date);
		return  "to_char(to_date('"+date+"','"+cur_ora_format+"'),'"+oraFormat+"')";
	}

	public String addMinutesToSysdate(int minutes) throws CNMSException {
		return addMinutesToSysdate(minutes, this.dtFormat);
	}

	public String addMinutesToSysdate(int minutes, String _dtFormat) throws CNMSException {
		// The mask is fetched only to validate the key. The result is an unformatted DATE, because
		// Oracle date arithmetic counts in days: 90/(24*60) adds 0.0625 day, which is 90 minutes.
		String dateFormat = oraDateFormats.get(_dtFormat);
		if (null == dateFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		return "sysdate + "+minutes+"/(24*60)";
	}

	public String subtractMinutesFromSysdate(int minutes) throws CNMSException {
		return subtractMinutesFromSysdate(minutes, this.dtFormat);
	}

	public String subtractMinutesFromSysdate(int minutes, String _dtFormat) throws CNMSException {
		String dateFormat = oraDateFormats.get(_dtFormat);
		if (null == dateFormat)
			throw new CNMSGenericException("Invalid Date Format : "+_dtFormat);
		// Same day-fraction arithmetic, subtracted: 30 gives sysdate - 30/(24*60), half an hour
		// earlier.
		return "sysdate - "+minutes+"/(24*60)";
	}

	

}
