/*
 * Connection options whose constructor sets the flags to 7 after the defaults.
 */
package VelreBex;

class ClusterConnectionOptions extends ConnectionOptions
{
  public ClusterConnectionOptions(){
    super();
    setFlags(7);
  }
}
