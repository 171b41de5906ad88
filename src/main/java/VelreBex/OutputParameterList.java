package VelreBex;

import java.util.ArrayList;

/**
 * The output parameters of a procedure call, in the order of its parameters.
 */
final class OutputParameterList extends ArrayList<PrivilegeInfo>
{
  @Override
  public PrivilegeInfo[] toArray()
  {
    return toArray(new PrivilegeInfo[0]);
  }
}
