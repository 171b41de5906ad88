package VelreBex;

class ClusterConnectionOptions extends ConnectionOptions
{
  public ClusterConnectionOptions(){
    super();
    ((OptionsBase) this).setFlags(7);
  }
}
