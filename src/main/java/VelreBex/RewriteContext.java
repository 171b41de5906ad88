package VelreBex;

/**
 * What a rewrite rule is applied in: the metadata source of the statement.
 */
public class RewriteContext
{
  private final MetadataSource source;

  public RewriteContext(MetadataSource source)
  {
    this.source = source;
  }

  public MetadataSource getSource() { return source; }
}
