/*
 * Subclasses DataSourceBase without adding or overriding anything, so it behaves exactly as its
 * base.
 */
package VelreBex;

public class ClusterDataSource extends DataSourceBase
{
}
