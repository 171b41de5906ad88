package VelreBex;

/** The tables, columns and keys a query is planned against: a metadata source under the engine's name. */
public interface Catalog extends MetadataSource
{
}
