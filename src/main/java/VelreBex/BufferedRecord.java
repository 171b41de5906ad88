/*
 * Record subclass with fixed type and flag values, cloned by copying state into a new instance.
 */
package VelreBex;

public class BufferedRecord extends RecordBase {

  public BufferedRecord()  {
    super();
    this.recordType= 256;
    this.infoFlags= 136;
    this.initialize();
  }
  @Override
  public Object clone() throws CloneNotSupportedException{
    BufferedRecord result= new BufferedRecord();
    this.copyTo(result);
    return result;
  }
  
}
