/*
 * One grid cell: its day-of-month text, its state ("normal" or "empty" as CalendarAdapter sets it)
 * and its date; toString shows the text and the state.
 */
package com.selvolor.ui;

import java.util.Date;

class CalendarDay {
	final CalendarAdapter owner;
    public String dayText;
    public String state;
    public Date date;
    
    public CalendarDay(CalendarAdapter owner, String dayText, String state) {
		this.owner = owner;
		this.dayText = dayText;
		this.state = state;
	}
    
    public String toString() {
    	return "["+this.dayText+":"+this.state+"]";
    }
}
