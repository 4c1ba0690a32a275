/*
 * Builds a six-week, Monday-first grid of 42 CalendarDay cells for one month and serves them as
 * grid item views. rebuildDays walks a Calendar from the Monday on or before the 1st, marking days
 * of the shown month "normal" and the rest "empty". The constructor and setMonth both pin the
 * calendar to day 1 before rebuilding. getView greys out empty cells, highlights days that have
 * rows in the calendar table, and colours today magenta.
 */
package com.selvolor.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvolor.R;
import com.selvolor.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    static int counter = 0;
    private Calendar      currentMonth = null;
    private Calendar      selectedDate = null;
    private Context       context = null;
    private ArrayList     cache = null;
    public List           days = new ArrayList();

    public CalendarAdapter(Context context, Calendar monthCalendar)
    {
        // currentMonth is the caller's Calendar itself, so setting day 1 here and the date walk in
        // rebuildDays move the object the caller passed in. selectedDate is cloned first, so it
        // keeps the original day.
        currentMonth = monthCalendar;
        selectedDate = (Calendar)monthCalendar.clone();
        this.context = context;
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        cache = new ArrayList();
        rebuildDays();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday=1 .. Saturday=7) to a Monday-first column: Monday=2 gives
     * 0, Saturday=7 gives 5, Sunday=1 gives -1 and then turns into 6.
     */
    public int toMondayBasedIndex(int dayOfWeek) {
    	int res = dayOfWeek - Calendar.MONDAY;
    	if (res < 0) {
    		return 6;
    	} else {
    		return res;
    	}
    }
    
    /**
     * Replaces days with a fresh list, so positions only refer to the month last built. It leaves
     * currentMonth on the date of the last shown cell, not on day 1.
     */
    public void rebuildDays() {
    	this.days = new ArrayList();
    	
    	CalendarDay d = null;
    	
    	// forces the calendar fields to be computed
    	this.currentMonth.getTime();
    	
    	int firstDay = toMondayBasedIndex(currentMonth.get(Calendar.DAY_OF_WEEK));
    	int thisMonth = currentMonth.get(Calendar.MONTH);
    	
    	// The loop adds one day before it reads each cell, so the walk starts one day before the
    	// first shown cell. Example: the 1st is a Wednesday, firstDay=2, so the first cell shown
    	// is the Monday before it and the 1st sits in the third column.
    	currentMonth.add(Calendar.DATE, -firstDay - 1);
    	
    	// 42 cells is six rows of seven, enough for any month: a 31-day month whose 1st is a
    	// Sunday has firstDay 6 and ends at cell 6 + 31 = 37.
    	for (int i = 0; i < 42; i++) {
    		currentMonth.add(Calendar.DATE, 1);
    		
        	d = new CalendarDay(this, currentMonth.get(Calendar.DAY_OF_MONTH)+"", "empty");
        	d.date = currentMonth.getTime();

        	// Cells from the neighbouring months keep the "empty" state given at construction.
        	if (currentMonth.get(Calendar.MONTH) == thisMonth) {
        		d.state = "normal";
        	}
    		
        	days.add(d);
    	}

    }
    
    public void setMonth(Calendar currentMonth) {
    	// Unlike the constructor, this clones, so the caller's Calendar is not moved.
    	this.currentMonth = (Calendar) currentMonth.clone();
    	this.currentMonth.set(Calendar.DAY_OF_MONTH, 1);
    	rebuildDays();
    }
    
    /**
     * Position must be 0..41, the same index the grid uses for getView.
     */
    public Date getDate(int position) {
    	return ((CalendarDay)days.get(position)).date;
    }

    public int getCount() {return days.size();}
    public Object getItem(int position) {return null;}
    public long getItemId(int position) {return 0;}

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses the recycled view when the grid passes one; otherwise inflates calendar_item
        // without a parent.
        if(v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);
        }
        TextView dayView = (TextView)v.findViewById(R.id.date);
        
        String state = ((CalendarDay) days.get(position)).state;
        String day = ((CalendarDay) days.get(position)).dayText;
        
        // The background is reset on every call because a recycled view may still carry the
        // highlight of an earlier cell.
        v.setBackgroundResource(R.drawable.calendar_item);
        
        // Created on every call and closed just before returning, on both branches.
        DatabaseHelper dh = new DatabaseHelper(this.context);
        
        // Both dates are formatted as yyyy-MM-dd strings, so today matches by calendar day alone,
        // ignoring the time of day.
        String today = (String) DateFormat.format("yyyy-MM-dd", new Date());
        String thisday = (String) DateFormat.format("yyyy-MM-dd", ((CalendarDay)days.get(position)).date);
        
        if(state.equals("empty")){
            v.setClickable(false);
            v.setFocusable(false);
            dayView.setTextColor(Color.LTGRAY);
        } else {
        	
        	dayView.setTextColor(Color.BLACK);
        	
        	SQLiteDatabase readableDatabase = dh.getSharedDb();
        	// Counts calendar rows whose date equals this cell's yyyy-MM-dd string; any nonzero
        	// count gives the cell the buttonrow_bg background.
        	Cursor calendarStatusCursor = readableDatabase.rawQuery("select count(*) as co from calendar where date = ?", new String[] { thisday });
        	if (calendarStatusCursor.moveToFirst()) {
        		if (calendarStatusCursor.getInt(0) != 0) {
        			v.setBackgroundResource(R.drawable.buttonrow_bg);
        		}
       	}
        	calendarStatusCursor.close();

            if( currentMonth.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
             && currentMonth.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH))
            {
                day.equals(""+selectedDate.get(Calendar.DATE));
            }
        }

        dayView.setText(day);
        // Applied after the state colour, so today shows magenta even when it falls in a
        // neighbouring month's grey cell.
        if (today.equals(thisday)) {
        	dayView.setTextColor(Color.MAGENTA);
        }

		dh.close();
        
        return v;
    }
}
