/*
 * Wraps a mutable GregorianCalendar that callers address with 1-based months, while the calendar
 * stores months from 0. Each constructor and accessor converts between the two. parse builds an
 * instance from text through a strict SimpleDateFormat, and format renders the current value
 * through a pattern that defaults to date and time. addDays and addMonths change the wrapped
 * calendar in place, so every later getter and format call sees the shifted value.
 */
package VelreBex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarDate 
{
	private GregorianCalendar calendar = null;
	
	public CalendarDate() 
	{
		calendar = new GregorianCalendar();
	}
	
	public CalendarDate(int year, int month, int day)
	{
		// GregorianCalendar counts months from 0, so a caller's month 3 is stored as 2, which the
		// calendar treats as March.
		calendar = new GregorianCalendar(year, month-1, day);
	}

	public CalendarDate(int year, int month, int day, int hour, int minute, int second)
	{
		calendar = new GregorianCalendar(year, month-1, day, hour, minute, second);
	}
		
	public static CalendarDate parse(String date) throws RemoteException
	{
		throw new RemoteException("parse", "TODO: Doesn't implementation in Java version.");
	}
	
	public static CalendarDate parse(String date, String format) throws Exception
	{
		CalendarDate calendarDate = null;
		
		if (format != null && format.length() > 0) 
		{
			Date parsedDate = null;
			
			try 
			{
				SimpleDateFormat df = new SimpleDateFormat(format);
				// With leniency off, out-of-range fields such as month 13 or day 32 make parse
				// fail instead of rolling into the next month or year.
				df.setLenient(false);
				parsedDate = df.parse(date);
				
				// Date.getYear counts from 1900 and Date.getMonth from 0, so both are shifted back
				// to the 1-based form the six-argument constructor expects.
				calendarDate = new CalendarDate(
					parsedDate.getYear() + 1900, 
					parsedDate.getMonth() + 1, 
					parsedDate.getDate(), 
					parsedDate.getHours(), 
					parsedDate.getMinutes(), 
					parsedDate.getSeconds());
			}
			catch (Exception pe) 
			{
				// Every failure, including a null date string or text that does not match the
				// pattern, surfaces as this one message, without the original exception attached.
				throw new Exception("Error parsing Date value [" + date + "].");
			}
		}
		else
			throw new Exception("Error parsing Date value with no format.");
		
		return calendarDate;
	}
	
	public String formatDateTime()
	{
		return format("yyyy-MM-dd HH:mm:ss");
	}
	
	public String formatDate()
	{
		return format("yyyy-MM-dd");
	}
	
	public String format(String format)
	{
		// A null or empty pattern falls back to the same pattern formatDateTime uses.
		if (format == null || format.length() <= 0) 
			format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(this.calendar.getTime());
	}

	public int getYear()
	{
		return calendar.get(java.util.Calendar.YEAR);
	}

	// 1 to 12
	public int getMonth()
	{
		return calendar.get(java.util.Calendar.MONTH) + 1;
	}

	public int getDay()
	{
		return calendar.get(java.util.Calendar.DAY_OF_MONTH);
	}

	public void addDays(int days)
	{
		// Calendar.add carries into larger fields, so adding 1 day to day 31 of a 31-day month
		// moves to day 1 of the next month.
		calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
	}

	public void addMonths(int months)
	{
		// When the target month is shorter, the day is clamped, so day 31 plus one month into a
		// 30-day month gives day 30.
		calendar.add(java.util.Calendar.MONTH, months);
	}
}
