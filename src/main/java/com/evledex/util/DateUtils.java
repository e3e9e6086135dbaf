/*
 * Formats epoch milliseconds and parses date text using a pattern given on each call. Each call
 * builds a fresh SimpleDateFormat, and any failure returns null instead of throwing.
 */
package com.evledex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    public static String formatDate(long time, String format){
    	SimpleDateFormat formatter = new SimpleDateFormat(format);
    	Date date = new Date(time);
    	try {
    		return formatter.format(date);
    	} catch (Exception e) {
    	}
    	return null;
    }
    
    public static Date parseDate(String date, String format){
    	SimpleDateFormat formatter = new SimpleDateFormat(format);
    	try {
    		return formatter.parse(date);
    	} catch (Exception e) {
    	}
    	return  null;
    }
    
}
