package VelreBex;

/** A group of the objects of a result. */
public interface ResultGroup
{
}
