package VelreBex;

public class DropConstraintStatement extends AlterTableAction {
	private final TableRef table;

	public DropConstraintStatement(TableRef table) {
		super(AlterCommandType.DROP_CONSTRAINT);

		this.table = table;
	}

	public TableRef getTable() {
		return table;
	}
}
