package com.ralvovel.nms.csmp;

/**
 * Every date operation throws UnsupportedOperationException. Only the format passed to the
 * constructor is kept, in the public final field.
 */
public class DB2DateUtils extends DateUtils {

    public final String dtFormat;

    public DB2DateUtils(String dtFormat) {
        this.dtFormat = dtFormat;
    }

    @Override
    public String todate(String dateToConvert) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String todate(String dateToConvert, String dtFormat) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String addMinutesToSysdate(int min) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String addMinutesToSysdate(int min, String dateFormat) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String subtractMinutesFromSysdate(int min) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String subtractMinutesFromSysdate(int min, String dateFormat) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
