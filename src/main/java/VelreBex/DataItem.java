package VelreBex;

/** An item that a Measurable measures. */
public interface DataItem
{
}
