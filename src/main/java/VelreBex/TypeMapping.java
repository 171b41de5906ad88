package VelreBex;

/**
 * How a connection maps column values to Java values: whether a bit is read as a number (1/0) when it
 * is asked for as text. {@link TypeResolver} is the name the data connection uses.
 */
class TypeMapping
{
  private boolean booleanAsBit = true;

  public boolean isBooleanAsBit()
  {
    return booleanAsBit;
  }

  public void setBooleanAsBit(boolean booleanAsBit)
  {
    this.booleanAsBit = booleanAsBit;
  }
}
