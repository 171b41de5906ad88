/*
 * Represents an ALTER TABLE action that drops the given constraint, with its command type fixed to
 * DROP_CONSTRAINT.
 */
package VelreBex;

public class DropConstraintStatement extends AlterTableAction {
	private final TableRef constraint;

	public DropConstraintStatement(TableRef constraint) {
		super(AlterCommandType.DROP_CONSTRAINT);

		this.constraint = constraint;
	}

	public TableRef getConstraint() {
		return constraint;
	}
}
