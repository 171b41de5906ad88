package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewrite pass over a statement, run under a root pass that shares its error list; also the context a rule
 * reads: the statement being rewritten, and how the provider supports a clause (its CustomizedCapabilities
 * entries clause=MODE, such as Grouping=AGGREGATE).
 */
public class QueryRewriter
{
  protected final QueryRewriter root;
  protected final List<Exception> errors;
  private SelectStatement statement;

  public QueryRewriter(QueryRewriter root, List<Exception> errors)
  {
    this.root = root;
    this.errors = errors;
  }

  // Takes the statement; a pass rewrites it in place.
  public void rewrite(SelectStatement statement, MetadataSource source) throws Exception
  {
    this.statement = statement;
  }

  public SelectStatement getStatement() { return statement; }

  public List<SupportMode> getSupportModes(ClauseType clause)
  {
    List<SupportMode> modes = new ArrayList<SupportMode>();
    for (String entry : SettingsRegistry.instance.getValue(ConnectionProperty.CustomizedCapabilities, new String[0]))
    {
      int eq = entry.indexOf('=');
      if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(clause.name()))
        modes.add(SupportMode.valueOf(entry.substring(eq + 1).trim().toUpperCase()));
    }
    return modes;
  }
}
