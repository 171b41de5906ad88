package VelreBex;

/** {@link ValueComparator} under the name the schema entries use. */
interface Comparator2 extends ValueComparator
{
}
