/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package VelreBex;

public interface DataSourceMarker {
}
