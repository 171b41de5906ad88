/*
 * Keeps a size with data blocks, resetting blocks that no longer fit.
 */
package VelreBex;

public abstract class ParameterizedHolder
{
  protected int size;
  protected DataBlock[] blocks;
  
  public void setSize(int s)
    throws HashingException
  {
    if (!BlockUtil.fits(blocks, s)) {
      BlockUtil.reset(blocks);
    }
    size = s;
  }
}
