/*
 * Runs an operation found by name through the engine and collects every row of the resulting
 * cursor. open must run before fetchAll. If the operation is not found or execute returns no
 * cursor, fetchAll returns an empty list.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ResultListFetcher extends ResultFetcherBase {

	private ResultHandler resultHandler = null;
	private Cursor cursor = null;
	
	public ResultListFetcher(ExecutionContext context, VariableScope varScope, Object target, Hashtable parameters, ResultHandler resultHandler) {
		super(context, varScope, target, parameters);
		
		this.resultHandler = resultHandler;
	}

	@Override
	public void open() throws Exception {
		Operation op = engine.findOperation((String) target);
		if (op != null) {
			// A missing parameter table is replaced with an empty one, so execute always gets a
			// non-null table.
			Hashtable parameters = this.parameters;
			if (parameters == null) {
				parameters = new Hashtable();
			}
			cursor = engine.execute(context, op, parameters, resultHandler);
		}
		
		if (cursor != null) {
			// Step 1 and limit -1 are set before any reads; the handler is attached as an event
			// handler only if it also implements CursorEventHandler.
			cursor.setStep(1);
			cursor.setLimit(-1);
			if(resultHandler instanceof CursorEventHandler) {
				cursor.setEventHandler((CursorEventHandler) resultHandler);
			}
		}
	}

	@Override
	public List<SettingsStore> fetchAll() throws OperationException {
		List<SettingsStore> expRowList = new ArrayList<SettingsStore>();
		if (cursor == null) {
			return expRowList;
		}
		
		// Reading stops at the end of the rows or as soon as the cursor reports it is stopped;
		// each row store is added as the cursor returns it.
		while (!cursor.isStopped() && cursor.advance(-1)) {
			SettingsStore currentRowStore = cursor.getRow();
			expRowList.add(currentRowStore);
		}
		
		return expRowList;
	}
}
