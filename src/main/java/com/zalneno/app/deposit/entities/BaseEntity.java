/*
 * Gives entities shared parsing of text into booleans, ints, doubles and dates. It also formats a
 * date for display relative to the current time.
 */
package com.zalneno.app.deposit.entities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseEntity implements Serializable {
	

	protected boolean getBoolean(String value){

		// Only the exact text "1" is true; "0", "true" and null all give false.
		if (value == null || value.equals("")) return false;
		
    	return value.equals("1");
	}
   
    protected int getInt(String value){

		// Empty or null means 0; any other non-numeric text makes the parse throw
		// NumberFormatException, and getDouble below behaves the same way.
		if (value == null || value.equals("")) return 0;
		
    	return Integer.parseInt(value);
	}

    protected double getDouble(String value){

		if (value == null || value.equals("")) return 0;
		
    	return Double.parseDouble(value);
	}
    
    /**
     * Null, "" and unparsable text all return the same fixed fallback date, 1900-01-01 (Date counts
     * years from 1900 and months from 0).
     */
    protected Date getDate(String value){
    	try{
        	if (value == null || value.equals("")) {
        		return new Date(0, 0, 1, 0, 0, 0);
        	}
    		
    		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		}
		catch (ParseException e)
		{
			return new Date(0, 0, 1, 0, 0, 0);
		}
	}
    
    protected String getFineDate(Date date){
    	SimpleDateFormat fmtYMD = new SimpleDateFormat("yyyy-MM-dd");
    	Date now =  new Date(System.currentTimeMillis());

        String dateStr;
    	// Compares whole yyyy-MM-dd strings. A date on the same calendar day shows a fixed prefix
    	// plus HH:mm, a date in the same year shows MM-dd HH:mm, and older dates show yyyy-MM-dd
    	// without a time.
    	if (fmtYMD.format(date).equals(fmtYMD.format(now))){
    		SimpleDateFormat fmtHM = new SimpleDateFormat("HH:mm"); 
    		dateStr = "\u4eca\u5929 " + fmtHM.format(date);
    	} else if (now.getYear() == date.getYear()) {
    		fmtYMD = new SimpleDateFormat("MM-dd HH:mm");
    		dateStr = fmtYMD.format(date);
    	} else {
    		dateStr = fmtYMD.format(date);
    	}
    	
    	return dateStr;
    }
     
}
