package VelreBex;

/** The provider a statement context reads through, under the name the engine files use. */
interface DataProvider extends MetadataProvider
{
}
