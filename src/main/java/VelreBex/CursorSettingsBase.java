package VelreBex;

/** Paging of a cursor over a planned SELECT: the event, catalog and schema options it was planned with; a subclass reads the most rows and the page size from the rewriter's target. */
public abstract class CursorSettingsBase
{
  protected final Event event;
  protected final Catalog catalog;
  protected final SchemaGeneratorOptions options;

  protected CursorSettingsBase(Event event, Catalog catalog, SchemaGeneratorOptions options)
  {
    this.event = event;
    this.catalog = catalog;
    this.options = options;
  }

  protected abstract int getMaxRows(BaseRewriter<Event> rew);

  protected abstract int getPageSize(BaseRewriter<Event> rew);
}
