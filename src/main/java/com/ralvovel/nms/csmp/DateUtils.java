package com.ralvovel.nms.csmp;

import com.ralvovel.nms.exceptions.CNMSException;

/**
 * Subclasses do date arithmetic on the database side. ConvertMinutes is plain arithmetic.
 */
public abstract class DateUtils {

    public abstract String todate(String dateString) throws CNMSException;

    public abstract String todate(String dateString, String dtFormat) throws CNMSException;

    /**
     * Returns the database server date with the given minutes added.
     *
     * @throws CNMSException
     */
    public abstract String addMinutesToSysdate(int minutes) throws CNMSException;

    /**
     * Returns the database server date with the given minutes added.
     *
     * @param dtFormat
     * @throws CNMSException
     */
    public abstract String addMinutesToSysdate(int minutes, String dtFormat) throws CNMSException;

    /**
     * Returns the database server date with the given minutes subtracted.
     *
     * @throws CNMSException
     */
    public abstract String subtractMinutesFromSysdate(int minutes) throws CNMSException;

    /**
     * Returns the database server date with the given minutes subtracted.
     *
     * @param dtFormat
     * @throws CNMSException
     */
    public abstract String subtractMinutesFromSysdate(int minutes, String dtFormat) throws CNMSException;

    /**
     * Formats a number of minutes as DD:HH:MM.
     *
     * @param input
     * @return
     */
    public String ConvertMinutes(int input) {
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (input < 60) {
            minutes = input;
        } else {
            while (input >= 60) { //convert into hrs
                hours++;
                input = input - 60;
            }
            minutes = input;

            if (hours >= 24) {
                while (hours >= 24) { //convert into days
                    days++;
                    hours = hours - 24;
                }
            }
        }
        String retval = "";
        // Each field is padded to two digits. Larger values print in full, so 100 days gives
        // "100:00:00".
        if (days < 10) {
            retval += "0";
        }
        retval += days;
        retval += ":";
        if (hours < 10) {
            retval += "0";
        }
        retval += hours;
        retval += ":";
        if (minutes < 10) {
            retval += "0";
        }
        retval += minutes;
        return retval;
    }
}
