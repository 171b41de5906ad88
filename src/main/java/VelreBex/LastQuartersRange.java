/*
 * Builds a DATETIME range covering the count whole calendar quarters just before the current one.
 * Both bounds are read from the current clock and formatted by the context's date formatter.
 */
package VelreBex;

/**
 * Returns a date range for the last quarters before the current quarter.
 *
 */
class LastQuartersRange extends RelativeDateRange
{

    /**
     * Creates a new LastQuartersRange.
     */
    public LastQuartersRange(ExpressionContext numberOfQuarters)
    {
        super(numberOfQuarters);
    }

    @Override
    public String getName()
    {
        return "LAST_N_QUARTERS";
    }

    @Override
    public BoundsWrapper getStart()
    {
        CalendarDateTime c;

        c = new CalendarDateTime();

        // In May, (5 - 1) % 3 = 1; with count 2 this subtracts 7 months, reaching October, the
        // first month of that quarter.
        c.addMonths(-1 * (3 * count + ((c.getMonth() - 1) % 3)));
        // Rebuilding from year and month sets the first day at midnight.
        c = new CalendarDateTime(c.getYear(), c.getMonth(), 1, 0, 0, 0);

        return new BoundsWrapper(DataType.DATETIME, context.getDateFormatter().format(c));
    }

    @Override
    public BoundsWrapper getEnd()
    {
        CalendarDateTime c;

        c = new CalendarDateTime();

        // In May this subtracts 1 month, reaching April, where the current quarter starts.
        c.addMonths(-1 * ((c.getMonth() - 1) % 3));
        c = new CalendarDateTime(c.getYear(), c.getMonth(), 1, 0, 0, 0);

        return new BoundsWrapper(DataType.DATETIME, context.getDateFormatter().format(c));
    }

}
