package VelreBex;

/** An item of an ItemList. */
public interface Item
{
}
