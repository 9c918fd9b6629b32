package com.ralvovel.nms.csmp;

/**
 * Every method throws UnsupportedOperationException, so using this class fails on first call.
 * Unlike the other date utilities, the constructor does not check dtFormat against DateFormat.
 */
public class PGSQLDateUtils extends DateUtils {

	public final String dtFormat;
	public PGSQLDateUtils(String dtFormat) {
		this.dtFormat = dtFormat;
	}
	
	public String todate(String date) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String todate(String date, String dtFormat) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String addMinutesToSysdate(int minutes) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String addMinutesToSysdate(int minutes, String dateFormat) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String subtractMinutesFromSysdate(int minutes) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String subtractMinutesFromSysdate(int minutes, String dateFormat) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	
	
}
