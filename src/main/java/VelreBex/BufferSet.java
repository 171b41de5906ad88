/*
 * Holds four public Buffer fields, each initialized with its own new instance when constructed.
 */
package VelreBex;

class BufferSet
{
  public Buffer first = new Buffer();
  public Buffer second = new Buffer();
  public Buffer third = new Buffer();
  public Buffer fourth = new Buffer();
}
