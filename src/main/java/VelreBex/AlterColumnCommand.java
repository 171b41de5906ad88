package VelreBex;

public final class AlterColumnCommand extends AlterTableAction {

    public AlterColumnCommand(ExprList<Column> inputColumns) {
        super(AlterCommandType.ALTER_COLUMN, inputColumns, false, false, false);
    }

}
