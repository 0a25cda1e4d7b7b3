/*
 * Finds a span of days and counts its day kinds from calendar data, deriving the value that mode
 * leaves open. Mode 0 takes start and end and yields the day count. Modes 1 and 2 fix one end plus
 * a day count and move the other end. Modes 3 and 4 fix one end and move the other until workDays
 * work days are covered. recalculate clamps the inputs, dispatches on mode and leaves the results
 * in the public fields; result holds the last MonthGrid fetched by updateRange.
 */
package calendar.view;

import java.util.Calendar;

import app.calendar.db.CalendarDatabase;
import app.calendar.db.DayInfo;
import app.calendar.db.MonthGrid;

import utils.CalendarUtils;

public final class RepeatCalculator{	
	
	public MonthGrid result;
	public final CalendarDatabase database;
	public CycleLength cycle;
	public int mode;
	public long startTime;
	public long endTime;
	public int dayCount;
	public int workDays;
	public int offDays;
	public int holidayCount;
	public int extraCount;
	public boolean fixed;
	
	public RepeatCalculator(CalendarDatabase database, Long startTimestamp, Long endTimestamp) {
		mode = 0;
		cycle = CycleLength.FIVEDAYS;
		this.database = database;
		startTime = startTimestamp;
		endTime = endTimestamp;
		dayCount = 0;
		workDays = 0;
		offDays = 0;
		holidayCount = 0;
		extraCount = 0;
		fixed = false;
	}
	
	// Work days per five-day week scaled by factor, minus off days, rounded to one decimal
	public static float calculateDeviation(int factor, int workDays, int offDays) {
		// For 7 work days, factor 8 and 2 off days: 7 / 5 * 8 = 11.2, minus 2 is 9.2, times 10
		// rounds to 92, giving 9.2.
		return Math.round(((float) workDays / 5 * factor - offDays) * 10.0F) / 10.0F;
	}
	
	public final boolean recalculate() {
		
		boolean isOk = true;
		
		//Validate input values
		mode = Math.max(0, Math.min(4, mode));
		
		if(mode == 0) {
			if(startTime > endTime) {
				endTime = startTime;
			}
		}
		
		// Counts below 1 are raised to 1, so the span always holds at least one day.
		dayCount = Math.max(1, dayCount);
		workDays = Math.max(1, workDays);
		
		// Unless fixed is set, the span or count is capped at 45, and the method returns false
		// after cutting it.
		if(!fixed) {
			if(mode == 0) {
				// The check counts whole days only, so a span just under 46 days passes;
				// 3888000000 ms is exactly 45 days.
				if((endTime - startTime) / 86400000L > 45) {
					endTime = startTime + 3888000000L;
					isOk = false;
				}
			} else if(mode == 1 || mode == 2) {
				if(dayCount > 45) {
					dayCount = 45;
					isOk = false;
				}
			} else if(mode == 3 || mode == 4) {
				if(workDays > 45) {
					workDays = 45;
					isOk = false;
				}
			} else {
				//Incorrect mode value
				resetDays();
				
				return false;
			}
		}
		
		recalculateTime();
		
		return isOk;
	}
	
	public final float getDeviation(int factor) {
		// Same formula as calculateDeviation, applied to this object's workDays and offDays.
		return Math.round(((float) workDays / 5 * factor - offDays) * 10.0F) / 10.0F;
	}
	
	private void recalculateTime() {

		switch (mode) {
		case 0:
			recalculateDayCount();
			break;
		case 1:
			recalculateEndTime();
			break;
		case 2:
			recalculateStartTime();
			break;
		case 3:
			recalculateMiddleTimeBegin();
			break;
		case 4:
			recalculateMiddleTimeEnd();
			break;
		default:
			break;
		}		
	}
	
	private void recalculateDayCount() {
		
		updateRange(startTime, endTime);

		//Init values
		dayCount = result.dayCount;
		workDays = result.workDays;
		offDays = result.offDays;
		holidayCount = result.holidayCount;
		extraCount = result.extraCount;
	}
	
	private void recalculateEndTime() {
		
		// The end is inclusive: dayCount 1 makes end equal to start, and dayCount 3 puts it two
		// days later.
		endTime = (dayCount - 1) * 86400000L + startTime;
		
		// After the fetch every count is taken from the grid, so dayCount is replaced by the
		// grid's own count.
		updateRange(startTime, endTime);

		//Init values
		dayCount = result.dayCount;
		workDays = result.workDays;
		offDays = result.offDays;
		holidayCount = result.holidayCount;
		extraCount = result.extraCount;
	}
	
	private void recalculateStartTime() {
		
		startTime = endTime - (dayCount - 1) * 86400000L;
		
		updateRange(startTime, endTime);

		//Init values
		dayCount = result.dayCount;
		workDays = result.workDays;
		offDays = result.offDays;
		holidayCount = result.holidayCount;
		extraCount = result.extraCount;
	}
	
	private void recalculateMiddleTimeBegin() {
		
		int targetWorkDays = workDays;
		DayInfo day;
		
		// The loop below starts inside this span and widens it when it runs out of days; 10 work
		// days fetch 20 days.
		endTime = targetWorkDays * 86400000L * 2 + startTime;
		
		updateRange(startTime, endTime);

		// The counters restart at zero because the loop rebuilds them day by day from the grid.
		workDays = 0;
		dayCount = 0;
		offDays = 0;
		holidayCount = 0;
		extraCount = 0;
		
		// Count days forward from the start until enough work days are collected
		while(workDays < targetWorkDays) {
			if(dayCount >= result.days.size()) {
				updateRange(startTime, startTime + dayCount * 2L * 86400000L);
			}
			day = result.days.get(dayCount);
			
			// bgType 2 and 3 both count as work days, and 3 also as an off day. bgType 5 and 4
			// count as holidays, and 4 also as extra. Any other type only adds to dayCount.
			switch(day.bgType) {
				case 2: workDays++;break;
				case 3: workDays++; offDays++;break;
				case 5: holidayCount++;break;
				case 4: holidayCount++; extraCount++;break;
			}
			
			dayCount++;
		}
		
		// dayCount now covers every day walked, so the end lands on the day that reached the
		// target.
		endTime = (dayCount - 1) * 86400000L + startTime;
	}
	
	private void recalculateMiddleTimeEnd() {
		
		int targetWorkDays = workDays;
		DayInfo day;
		int workIndex;
		
		startTime = endTime - targetWorkDays * 86400000L * 2;
		
		updateRange(startTime, endTime);
		
		workIndex = result.days.size() - 1;
		
		workDays = 0;
		dayCount = 0;
		offDays = 0;
		holidayCount = 0;
		extraCount = 0;
		
		// Count days backward from the end until enough work days are collected
		while(workDays < targetWorkDays) {
			// When the walk passes the first fetched day, the range is fetched again at about
			// twice its size, still ending at endTime. The index then points to the day just
			// before those already counted: with 20 days held, the new range starts 39 days before
			// the end, and a 40-day result resumes the walk at index 19.
			if(workIndex < 0) {
				workIndex = result.days.size();
				updateRange(endTime - (workIndex * 2L - 1) * 86400000L, endTime);
				workIndex = result.days.size() - workIndex - 1;
			}
			day = result.days.get(workIndex);
			
			switch(day.bgType) {
				case 2: workDays++;break;
				case 3: workDays++; offDays++;break;
				case 5: holidayCount++;break;
				case 4: holidayCount++; extraCount++;break;
			}
			
			dayCount++;
			workIndex--;
		}
		
		startTime = endTime - (dayCount - 1) * 86400000L;
	}
	
	private void resetDays() {
		//Reset values
		dayCount = 0;
		workDays = 0;
		offDays = 0;
		holidayCount = 0;
		extraCount = 0;
	}
	

	/**
	 * Converts both timestamps to Calendars and replaces result with the database's period data
	 * under the current cycle; each recalculation reads its counts from this.
	 */
	public final void updateRange(long beginTimestamp, long endTimestamp) {

		Calendar startCal;
		Calendar finishCal;
		
		startCal = CalendarUtils.getCalendar(-1, false);
		finishCal = CalendarUtils.getCalendar(-1, false);
		
		startCal.setTimeInMillis(beginTimestamp);
		finishCal.setTimeInMillis(endTimestamp);
		
		result = this.database.getPeriodData(null, startCal, finishCal, cycle, false);
		
	}
}
