/*
 * Builds a DATETIME range for tomorrow, from its midnight to the following midnight, using the
 * current clock and the context's date formatter.
 */
package VelreBex;

/**
 * Returns a range for the calendar day of tomorrow.
 *
 */
class TomorrowRange extends RelativeDateRange
{

    /**
     * Creates a new TomorrowRange.
     */
    public TomorrowRange(ExpressionContext unused)
    {
        super(unused);
    }

    @Override
    public String getName()
    {
        return "TOMORROW";
    }

    @Override
    public BoundsWrapper getStart()
    {
        CalendarDateTime c;

        c = new CalendarDateTime();

        // The day is added first, then the time is zeroed by rebuilding from year, month and day.
        c.addDays(1);
        c = new CalendarDateTime(c.getYear(), c.getMonth(), c.getDay(), 0, 0, 0);

        return new BoundsWrapper(DataType.DATETIME, context.getDateFormatter().format(c));
    }

    @Override
    public BoundsWrapper getEnd()
    {
        CalendarDateTime c;

        c = new CalendarDateTime();

        // Two days ahead, truncated to midnight, gives the end exactly one day after the start.
        c.addDays(2);
        c = new CalendarDateTime(c.getYear(), c.getMonth(), c.getDay(), 0, 0, 0);

        return new BoundsWrapper(DataType.DATETIME, context.getDateFormatter().format(c));
    }

}
