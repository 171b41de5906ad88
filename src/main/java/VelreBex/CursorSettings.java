/*
 * Cursor settings whose max rows and page size come from the rewriter's target; both overrides
 * cast that target to WrappedNode, so any other target type throws ClassCastException.
 */
package VelreBex;

public class CursorSettings extends CursorSettingsBase {

    public CursorSettings(Event event, Catalog catalog, SchemaGeneratorOptions schemaGeneratorOptions) {
        super(event, catalog, schemaGeneratorOptions);
    }

    @Override
    protected int getMaxRows(BaseRewriter<Event> rew) {
        return ((WrappedNode) rew.getTarget()).maxRows();
    }

    @Override
    protected int getPageSize(BaseRewriter<Event> rew) {
        return ((WrappedNode) rew.getTarget()).pageSize();
    }

}
