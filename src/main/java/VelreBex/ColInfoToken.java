package VelreBex;

/**
 * COLINFO (0xA5): the base-table columns of a browse-mode result.
 */
public class ColInfoToken extends Element
{
  public final ColInfoField[] fields;

  public ColInfoToken(ColInfoField[] fields)
  {
    super(165);
    this.fields = fields;
  }
}
