package VelreBex;

/** Base of the data sources (ClusterDataSource); its subclasses add nothing yet. */
public class DataSourceBase
{
}
