/*
 * Renders one month as a six-week calendar page. The page has a title band showing either the
 * month name or Monday-first weekday names, a left column of week numbers, a 7x6 grid of day
 * numbers with coloured status dots, and an outline around today. setBounds must run before draw,
 * because it derives the margins and cell sizes that draw uses. setData works out the month
 * length, the count of leading days and the previous month's length, and leaves displayCalendar on
 * the 1st, where draw starts its week-number walk. setTheme builds the shapes from palette colour
 * slots, setAlpha pushes the transparency into them, and per-day content comes from the MonthGrid
 * days list.
 */
package calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.Calendar;

import theme.ColorTriple;
import theme.ThemeManager;
import theme.ThemePalette;
import app.calendar.db.DayInfo;
import app.calendar.db.MonthGrid;
import enums.AlarmTypeIds;
import utils.CalendarUtils;
import info.AppInfoUtils;

public final class MonthGridDrawable extends Drawable {
	public final float density;

	//month calendar data
	public MonthGrid monthGrid;
	public int month;
	public int year;
	public final Calendar displayCalendar;
	/**
	 * Scratch calendar for derived dates, so that displayCalendar can stay on the 1st of the shown
	 * month.
	 */
	public final Calendar workCalendar;

	public int daysInMonth;
	/**
	 * Count of previous-month days shown before the 1st in row 0, from 1 to 7. A month starting on
	 * Monday gets 7, so the grid then opens with a full row of the prior month.
	 */
	public int firstDayOffset;
	public int daysInPrevMonth;
	
	public int todayDay;
	public int todayMonth;
	public int todayYear;
	
	//figure layout
	public Rect bounds;
	public int leftMargin;
	public int borderWidth;
	public int topMargin;
	public int cellWidth;
	public int cellHeight;
	
	//display resources
	public ThemePalette theme;
	public final Paint paint;
	public ColorTriple titleBackground;
	public ShapeDrawable weekdayBackground;
	public ShapeDrawable sideBorder;
	public ShapeDrawable gridLine;
	public final ShapeDrawable[] dotDrawables;
	/**
	 * Stored so that setTheme can reapply it to newly built shapes.
	 */
	public int alpha = 255;
	public final String[] monthNames;
	public final String[] weekdayNames;
	
	//touch info
	public float touchX;
	public float touchY;
	/**
	 * A value above zero enables the touched-day highlight in draw, placed by touchX and touchY.
	 */
	public int touchState = 0;
	
	public boolean showRightBorder = true;
	public boolean showMonthTitle = false;
	/**
	 * Read by the constructor when it configures both calendars; changing it later does not affect
	 * week numbers.
	 */
	public int minDaysInFirstWeek = 4;
	
	public MonthGridDrawable (Context context, ThemePalette theme, MonthGrid monthGrid, int month, int year) {
		density = context.getResources().getDisplayMetrics().density;

		//init month calendar data
		displayCalendar = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, false);
		// Both calendars start weeks on Monday with this minimum first-week length, so the
		// WEEK_OF_YEAR values in draw follow ISO-style numbering with the default of 4.
		displayCalendar.setMinimalDaysInFirstWeek(minDaysInFirstWeek);
		displayCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		workCalendar = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, false);
		workCalendar.setMinimalDaysInFirstWeek(minDaysInFirstWeek);
		workCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		// Today is read once here, and draw compares the shown month against these stored values.
		Calendar today = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true);
		todayDay = today.get(Calendar.DAY_OF_MONTH);
		todayMonth = today.get(Calendar.MONTH);
		todayYear = today.get(Calendar.YEAR);
		
		monthNames = AppInfoUtils.getMonthNames();
		weekdayNames = AppInfoUtils.getWeekdayNames();
		
		//init display resources
		paint = new Paint();
		paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(ThemeManager.boldTypeface);
        
        dotDrawables = new ShapeDrawable[3];
        
		ShapeDrawable dot;
		// All three dots share one RectShape and differ only in paint colour, which setTheme sets
		// from palette slots 15 to 17.
		RectShape dotShape = new RectShape ();

	    dot = new ShapeDrawable (dotShape);
	    dot.getPaint ().setStyle (Paint.Style.FILL);
	    dot.getPaint ().setStrokeWidth (0);
	    dot.getPaint ().setAntiAlias (true);
	    dotDrawables[0] = dot;
	    
	    dot = new ShapeDrawable (dotShape);
	    dot.getPaint ().setStyle (Paint.Style.FILL);
	    dot.getPaint ().setStrokeWidth (0);
	    dot.getPaint ().setAntiAlias (true);
	    dotDrawables[1] = dot;
	    
	    dot = new ShapeDrawable (dotShape);
	    dot.getPaint ().setStyle (Paint.Style.FILL);
	    dot.getPaint ().setStrokeWidth (0);
	    dot.getPaint ().setAntiAlias (true);
	    dotDrawables[2] = dot;
		
		//init
		setTheme(theme);
		setData(monthGrid,month,year);		
	}
	
	/**
	 * Falls back to palette id 1 when given null, and if that is also null it builds nothing.
	 * Otherwise it builds the title colours, borders, grid line and dot paints from fixed palette
	 * slots, then reapplies the stored alpha because setColor replaced each paint's alpha.
	 */
	public void setTheme(ThemePalette theme) {
		this.theme = theme;

		if (this.theme == null)
			this.theme = ThemeManager.getThemeById(1);
		
		if (this.theme == null)
			return;
		
		titleBackground = this.theme.buildButtonColors();
		sideBorder = new ShapeDrawable (new RectShape ());
        sideBorder.getPaint ().setColor (this.theme.colors[4]);
        weekdayBackground = new ShapeDrawable (new RectShape ());
        weekdayBackground.getPaint ().setColor (this.theme.colors[5]);
        gridLine = new ShapeDrawable (new RectShape ());
        gridLine.getPaint ().setColor (this.theme.colors[6]);
        
        dotDrawables[0].getPaint().setColor(this.theme.colors[15]);
        dotDrawables[1].getPaint().setColor(this.theme.colors[16]);
        dotDrawables[2].getPaint().setColor(this.theme.colors[17]);
        
        setAlpha (alpha);
	}
	
	/**
	 * Example for March 2024, which begins on a Friday. wcal moves from 1 March to 1 April and
	 * back one day to 31 March, so daysInMonth is 31. Friday minus Monday gives a firstDayOffset
	 * of 4. Stepping cal back to 29 February gives daysInPrevMonth 29.
	 */
	public void setData (MonthGrid monthGrid, int month, int year) {
		this.monthGrid = monthGrid;
		this.month = month;
		this.year = year;
		
		Calendar cal = this.displayCalendar;
		Calendar wcal = this.workCalendar;
		
		//update month calculations
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		
		cal.set(Calendar.DAY_OF_MONTH,1);
		wcal.setTimeInMillis(cal.getTimeInMillis());
		wcal.add(Calendar.MONTH, 1);
		wcal.add(Calendar.DAY_OF_MONTH, -1);
		daysInMonth = wcal.get(Calendar.DAY_OF_MONTH);
		
		this.firstDayOffset = cal.get(Calendar.DAY_OF_WEEK)-Calendar.MONDAY;
		if (firstDayOffset<=0)
			firstDayOffset+=7;
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		daysInPrevMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Returning cal to the 1st matters because draw begins its week-number walk from
		// displayCalendar.
		cal.add(Calendar.DAY_OF_MONTH, 1);
	}
	
	/**
	 * Needs setBounds and a successful setTheme to have run first, since bounds and the shapes are
	 * unset until then.
	 */
	@Override
	public void draw(Canvas canvas) {
		Paint p = this.paint;
		p.setTextAlign(Paint.Align.CENTER);
		p.setStyle(Paint.Style.FILL);
		
		//draw grid background
        weekdayBackground.setBounds (bounds.left + leftMargin, bounds.top + topMargin, bounds.right-borderWidth, bounds.bottom);
        weekdayBackground.draw (canvas);
        
        //draw border
        sideBorder.setBounds (bounds.left, bounds.top + topMargin, bounds.left + leftMargin, bounds.bottom);
        sideBorder.draw (canvas);
        if (showRightBorder) {
            sideBorder.setBounds (bounds.right-borderWidth, bounds.top + topMargin, bounds.right, bounds.bottom);
            sideBorder.draw (canvas);
        }
        
        //draw grid lines
        gridLine.setBounds (bounds.left + leftMargin - 1, bounds.top + topMargin, bounds.left + leftMargin, bounds.bottom);
        gridLine.draw (canvas);
        gridLine.setBounds (bounds.right-borderWidth, bounds.top + topMargin, bounds.right-borderWidth + 1, bounds.bottom);
        gridLine.draw (canvas);
        
		int wIndex, eventSummary;
		
		//draw week number
		p.setTextSize(0.5f * Math.min(cellHeight,leftMargin));
		p.setColor(theme.colors[1]);
		float xw = (float) bounds.left + ((float)leftMargin/2);
		Calendar cal = displayCalendar;
		Calendar wcal = workCalendar;
		// Steps from the Monday that opens row 0 in seven-day jumps, printing one week number per
		// row with its baseline 90% of the way down that row.
		wcal.setTimeInMillis(cal.getTimeInMillis());
		wcal.add(Calendar.DAY_OF_MONTH, -firstDayOffset);
		for (int k=0;k<6;k++) {
			float y = bounds.top + topMargin;
			float yw = y + ((float)(k + 0.9f)*cellHeight);
			canvas.drawText(String.valueOf(wcal.get(Calendar.WEEK_OF_YEAR)),xw,yw,p);
			wcal.add(Calendar.DAY_OF_MONTH, 7);
		}
		
		//draw month and weekday names
		titleBackground.setBounds (bounds.left, bounds.top, bounds.right, bounds.top+topMargin);
        titleBackground.draw (canvas);
		
		p.setColor(theme.colors[1]);
		// Title text is half the smaller of 70% of a cell's width and the title band height; its
		// baseline sits at 70% of the band.
		p.setTextSize(0.5f * Math.min(cellWidth * 0.7f,topMargin));
		float y = (float)bounds.top + (float)topMargin * 0.7f;
		
		if (showMonthTitle) {
			float xc = ((float)(bounds.left+bounds.right)/2);
			canvas.drawText(monthNames[month].toUpperCase(),xc,y,p);
		} else {
			int i;		
			for (i=1;i<=7;i++) {
				// Centre of the column: with leftMargin 20 and cellWidth 40, i=1 centres at
				// left+40.
				float x = (float)(bounds.left + leftMargin + i*cellWidth) - (float)cellWidth/2;
				//names array is indexed by Calendar day of week, the week starts on Monday
				int wi = i+1; if (wi>7) wi=1;
				canvas.drawText(weekdayNames[wi].toUpperCase(), x, y, p);
			}
		}
		
		// Each dot is a fifth of the smaller cell side wide.
		int sz = Math.min(cellWidth/5, cellHeight/5);
		
		p.setTextSize(0.6f * Math.min(cellWidth,cellHeight));
		p.setTextAlign(Paint.Align.CENTER);
		
		int color = 0;
		DayInfo day = null;
		for (int k=0;k<6;k++) {
			for (int i=0;i<7;i++) {
				int j = k*7+i;
				boolean inMonth = false; boolean highlight = false; boolean hasNotes = false; boolean softLine=false;
				String text;

				// Leading cells come from the previous month. With offset 4 and daysInPrevMonth
				// 29, j=0 shows 26 and j=3 shows 29.
				if (j<firstDayOffset) {
					eventSummary = 0;
					wIndex = (j-firstDayOffset)+daysInPrevMonth+1;
					text = String.valueOf(wIndex);
					color = theme.colors[10];
				} else if ((j-firstDayOffset)<daysInMonth) {
					wIndex = (j-firstDayOffset)+1;
					text = String.valueOf(wIndex);
					// monthGrid.days must hold one DayInfo per day, with index 0 for the 1st. If the
					// entry is missing, the whole cell is skipped: no number and no dots.
					try  {
						day = monthGrid.days.get(j-firstDayOffset);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					//day type colour
					int type = day.bgType;
					if (type == 2)  {color = theme.colors[11];}
					else if  (type == 3)  {color = theme.colors[14];}
					else  if (type == 4)  {color = theme.colors[12];}
					else if  (type == 5)  {color = theme.colors[13];}
					// A day whose flags do not match alarm type 1 gets an asterisk after its
					// number.
					softLine = !AlarmTypeIds.matches(day.flags, 1);
					//check for events
					eventSummary  = day.events.size() > 0?1:0;
					highlight = day.tasks.size() > 0;
					hasNotes = day.notes.size() > 0;
					inMonth = true;
				} else {
					// Trailing cells count from the next month's 1st. With offset 4 and 31 days,
					// j=35 gives 35-4-31+1 = 1.
					eventSummary = 0;
					wIndex = (j-firstDayOffset-daysInMonth)+1;
					text = String.valueOf(wIndex);
					color = theme.colors[10];
				}

				int x1 = bounds.left + leftMargin + i*cellWidth;
				int x2 = bounds.left + leftMargin + (i+1)*cellWidth;
				// The cell is inset one pixel at the top and bottom, which keeps the highlight and
				// the touch test off the row's grid line.
				int y1 = bounds.top + topMargin + k*cellHeight +1;
				int y2 = bounds.top + topMargin + (k+1)*cellHeight -1;

				//highlight the touched day
				if (touchState>0 && (touchX>x1) && (touchX<x2) && (touchY<y2) && (touchY>y1) && inMonth) {
					p.setStyle(Paint.Style.FILL_AND_STROKE);
					p.setStrokeWidth((float)1);
					int backColor = theme.shadeColor(5, -1);
					p.setColor(backColor);
					canvas.drawRect(x1, y1, x2-1, y2, p);
					p.setStyle(Paint.Style.FILL);
				}
				
				//draw dots
				int dotCount = eventSummary;
				if (highlight)
					dotCount++;
				if (hasNotes)
					dotCount++;
					
				int dx = (cellWidth - sz) / 2;
				// Dots start halfway between the text size and the cell's inner height, and are
				// 2dp tall. For example, with text size 24 and y2-y1 of 58, dotTop is y1+41.
				int dotTop = (int) Math.ceil((p.getTextSize() + (y2-y1)) / 2.0f) + y1;
				int dotBottom = (int) (density*2.0f + dotTop);

				ShapeDrawable dotDrawable;
				// Left to right the slots are events, tasks and notes. With three dots they sit at
				// centre minus sz, centre and centre plus sz; with two they straddle the centre by
				// sz/2 each; a single dot is centred.
				if (eventSummary>0) {
					 dotDrawable = dotDrawables[0];
					 switch (dotCount) {
					 case 3: dotDrawable.setBounds (x1 + dx - sz, dotTop, x1 + dx - sz + sz, dotBottom);break;
					 case 2: dotDrawable.setBounds (x1 + dx - sz/2, dotTop, x1 + dx - sz/2 + sz, dotBottom);break;
					 case 1: dotDrawable.setBounds (x1 + dx, dotTop, x1 + dx + sz, dotBottom);break;
					 }
					dotDrawable.draw(canvas);
				}

				if (highlight) {
					dotDrawable = dotDrawables[1];
					switch (dotCount) {
					case 3: dotDrawable.setBounds (x1 + dx, dotTop, x1 + dx +sz, dotBottom);break;
					case 2: if (hasNotes) dotDrawable.setBounds (x1 + dx - sz/2 , dotTop, x1 + dx - sz/2 + sz, dotBottom);
							else if (eventSummary>0) dotDrawable.setBounds (x1 + dx + sz/2 , dotTop, x1 + dx + sz/2 + sz, dotBottom);
							break;
					case 1: dotDrawable.setBounds (x1 + dx, dotTop, x1 + dx + sz, dotBottom);break;
					}
					dotDrawable.draw(canvas);
				}
				if (hasNotes) {
					dotDrawable = dotDrawables[2];
					switch (dotCount) {
					case 3: dotDrawable.setBounds (x1 + dx +sz, dotTop, x1 + dx +sz+sz, dotBottom);break;
					case 2: dotDrawable.setBounds (x1 + dx + sz/2, dotTop, x1 + dx + sz/2 + sz, dotBottom);break;
					case 1: dotDrawable.setBounds (x1 + dx, dotTop, x1 + dx + sz, dotBottom);break;
					}
					dotDrawable.draw(canvas);
				}
				
				//draw day of month
				p.setColor(color);
				// Lowering the baseline by a third of the text size below the cell centre puts the
				// digits roughly in the middle of the cell.
				canvas.drawText(text+(softLine?"*":""),(float)(x1+x2) / 2, p.getTextSize()/3 + (float)(y1+y2)/2 ,p);
				
			}
			// A one-pixel line along the bottom edge of each row separates it from the next.
			gridLine.setBounds (bounds.left + leftMargin, bounds.top + topMargin + (k+1)*cellHeight - 1, bounds.right - borderWidth, bounds.top + topMargin + (k+1)*cellHeight);
	        gridLine.draw (canvas);
		}
		
		//weekend separator line
		if (theme.colors[7]!=4080) {
			color = gridLine.getPaint().getColor();
			// setColor also replaces alpha, so the old colour and alpha are both saved and
			// restored, leaving later draws of the grid line unchanged.
			int oldAlpha = gridLine.getPaint().getAlpha();
			gridLine.getPaint().setColor(theme.colors[7]);
			gridLine.setBounds (bounds.left + leftMargin + 5*cellWidth - 1, bounds.top + topMargin, bounds.left + leftMargin + 5*cellWidth, bounds.bottom);
	        gridLine.draw (canvas);
	        gridLine.getPaint().setColor(color);
	        gridLine.getPaint().setAlpha(oldAlpha);
		}
		
		//draw "today" focus rectangle
		if (todayYear == year && todayMonth == month) {
			// Finds today's cell: the 15th with offset 4 gives cell 18, which is row 2, column 4.
			int i = todayDay+firstDayOffset-1;
			int k = i/7;
			i %= 7;
			
			int x1 = bounds.left + i*cellWidth + leftMargin;
			int y1 = bounds.top + topMargin + k*cellHeight;
			int x2 = x1 + cellWidth;
			int y2 = y1 + cellHeight -1;
			
			color = theme.colors[19];

			p.setColor(color);
			p.setStrokeWidth(density);
			p.setStyle(Paint.Style.STROKE);			
			canvas.drawRect(x1, y1, x2, y2, p);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
	
	/**
	 * Applies the alpha to the text paint, background and borders. The grid line gets alpha plus
	 * 15, capped at 255, so it stays slightly more visible. The title colours and dots keep their
	 * own alpha.
	 */
	@Override
	public void setAlpha (int alpha) {
        this.alpha = alpha;
        paint.setAlpha (alpha);
        weekdayBackground.getPaint ().setAlpha (this.alpha);
        sideBorder.getPaint ().setAlpha (this.alpha);
        gridLine.getPaint ().setAlpha (Math.min (255, this.alpha + 15));
    }
	
	/**
	 * Derives the layout so the grid fills the bounds exactly, with rounding leftovers going to
	 * the margins. For w=300, h=400 and density 2: leftMargin is min(40,30)=30, topMargin is 23,
	 * and cellWidth is 240/7=34. The 62 spare pixels split 31/31 between the borders, then
	 * cellHeight is 377/6=62 and topMargin becomes 400-372=28.
	 */
	@Override
	public void setBounds(int left,int top,int right,int bottom) {
        super.setBounds (left, top, right, bottom);
        this.bounds = getBounds ();
        final int w = bounds.right - bounds.left;
        final int h = bounds.bottom - bounds.top;
        
        borderWidth = 0;
        leftMargin = (int) Math.min (density * 20, (double) w / 10);
        if (showRightBorder)
        	borderWidth = leftMargin;
        topMargin = (int) Math.min (density * 25,
        		Math.min (h / 6, (w - leftMargin - borderWidth) / 7) * 0.7);
        cellWidth = (w - leftMargin - borderWidth) / 7;
        if (showRightBorder) {
        	int shift = w - cellWidth * 7;
        	borderWidth = shift/2;
        	leftMargin = shift - borderWidth;
        }
        cellHeight = (h - topMargin) / 6;
        topMargin = h - cellHeight * 6;
    }
}
