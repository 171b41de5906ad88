/*
 * Wraps the first BatchExecutor found on a connection's handler chain, and validates each distinct
 * SQL text once before handing batch entries to it. When the connection is in auto-commit mode and
 * the DisableAutoCommitInBatch setting (default true) is on, executeBatch turns auto-commit off,
 * commits after the delegate runs, rolls back on failure and then turns auto-commit back on. At
 * trace level 2 or higher, each added entry is recorded with its batch offset and table, so that
 * after execution one summary line per statement group and table can be logged from the delegate's
 * update counts and exceptions.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class BatchingStatement implements BatchExecutor {
	private SqlConnection connection;
	/**
	 * Null when no handler in the chain is a BatchExecutor; every operation then does nothing or
	 * returns an empty result.
	 */
	private BatchExecutor delegate;
	/**
	 * True when the setting asks for auto-commit to be suspended around executeBatch.
	 */
	private boolean autoCommitInBatch;

	/**
	 * Used only if tracing is on, tracks the executed batch entries
	 */
	private HashMap<BatchGroupKey, ArrayList<BatchEntry>> batchEntries = new HashMap<BatchGroupKey, ArrayList<BatchEntry>>();

	private static ParameterList batchLogger = new ParameterList();

	// SQL texts that were already validated
	private Hashtable<String,String> validatedQueries;
   
	/**
	 * Counts executeBatch calls; the finally block increments it whether the batch succeeds or
	 * fails.
	 */
	int batchCount = 1; // First batch is 1
	private Tracer batchTracer;
	/**
	 * Read once in the constructor. Level 2 enables entry recording and summaries, and level 4
	 * adds per-entry query and parameter tracing.
	 */
	private int traceLevel;

	public BatchingStatement(SqlConnection connection) throws Exception {
		this.connection = connection;
		validatedQueries = new Hashtable<String,String>();
		
		delegate = findDelegate(connection);
		autoCommitInBatch = this.connection.getSetting("DisableAutoCommitInBatch",
				this.connection.getDefault(
						ConnectionProperty.DisableAutoCommitInBatch, true));
		traceLevel = this.connection.getTraceLevel();
		this.batchTracer = this.connection.getTracer();
		if (this.batchTracer != null) {
			if (traceLevel >= 2) {
				batchEntries = new HashMap<BatchGroupKey, ArrayList<BatchEntry>>();
			}
		}

	}

	private void recordBatchEntry(BatchItem query) {
		// Runs right after the delegate has added the entry, so size minus one is that entry's
		// index. The third entry added gives size 3 and offset 2, and that offset is later passed
		// to getUpdateCount and getBatchException.
		int batchOffset = delegate.getBatchSize() - 1;
		BatchGroupKey key = query.getGroupKey();

		// Entries without a parsed statement have no table and are summarised under UNKNOWN TABLE.
		TableRef tableRef = (query.getStatement() == null) ? null : query.getStatement().getTable();

		if (!batchEntries.containsKey(key)) {
			batchEntries.put(key, new ArrayList<BatchEntry>());
		}
		batchEntries.get(key).add(
				new BatchEntry(batchOffset, tableRef));
	}

	@Override
	public void addBatch(StatementHandle handle, BatchItem query)
			throws Exception {
		if (delegate != null) {
			// Validation runs before anything reaches the delegate, so an exception from it means
			// the delegate is never called for this entry.
			validateOnce(query);

			// First trace what we are going to do
			if (this.batchTracer != null) {
				if (traceLevel >= 4) {
					StringBuilder msgstr = new StringBuilder();
					msgstr.append("Executing general addbatch operation.");
					msgstr.append(" Query:");
					msgstr.append((query.getStatement()==null) ? query.getSql() : query.getStatement().toString());
					msgstr.append(".");
					String traceStr = msgstr.toString();
					this.connection.trace(traceStr, 4);
				}
			}

			// Make the call
			delegate.addBatch(handle, query);

			// Record the entry for the batch summary
			if (this.batchTracer != null) {
				// Recorded only after the add, so that the offset derived from the delegate's size
				// points at this entry.
				if (traceLevel >= 2) {
					recordBatchEntry(query);
				}
			}

		}
	}

	@Override
	public void addBatchWithParams(StatementHandle handle, BatchItem query,
			ParameterList paramList) throws Exception {
		if (delegate != null) {
			validateOnce(query);

			// First trace what we are going to do
			if (this.batchTracer != null) {
				if (traceLevel >= 4) {
					StringBuilder msgstr = new StringBuilder();
					msgstr.append("Executing general addbatch operation.");
					msgstr.append(" Query:");
					msgstr.append((query.getStatement()==null) ? query.getSql() : query.getStatement().toString());					msgstr.append(".");
					String traceStr = msgstr.toString();
					this.connection.trace(traceStr, 4);
				}
			}

			// Make the call
			delegate.addBatchWithParams(handle, query, paramList);

			// Now trace the parameters
			if (this.batchTracer != null) {
				if (traceLevel >= 4) {
					StringBuilder traceBuilder = new StringBuilder();
					traceBuilder.append("Inserted data. Parameters:");
					// Each value is shown in its string form, separated by commas; a Java null
					// prints as [null] and the EXPLICIT_NULL marker prints by name.
					for (int ii = 0; ii < paramList.size(); ii++) {
						if (ii != 0) {
							traceBuilder.append(",");
						}
						Object parameterValue = paramList.get(ii).getValue();
						if (null == parameterValue) {
							traceBuilder.append("[null]");
						} else if (NullValue.EXPLICIT_NULL.equals(parameterValue)) {
							traceBuilder.append("EXPLICIT_NULL");
						} else {
							traceBuilder.append(parameterValue);
						}
					}
					traceBuilder.append(".");
					this.connection.trace(traceBuilder.toString(), 4);
				}

				// Same as above
				if (traceLevel >= 2) {
					recordBatchEntry(query);
				}

			}
		}
   }

	@Override
	public void clearBatch() throws Exception {
		// Clearing the cache means every SQL text is validated again when the next batch is built.
		validatedQueries.clear();		
		
		if (delegate != null) {
			delegate.clearBatch();
		}
		if (batchEntries != null) {
			batchEntries.clear();
		}
		
	}

	@Override
	public int[] executeBatch() throws Exception {

		int[] returnInts = new int[0];
		// 1. If in autocommit, and if option turned on
		boolean autoCommitTurnedOff = false;
		try {
			// A failure to read or switch auto-commit is only logged. The batch still runs, and
			// autoCommitTurnedOff stays false, so no commit or re-enable follows.
			if (autoCommitInBatch && isAutoCommit()) {
				autoCommitTurnedOff = switchAutoCommit(false);
			}
		} catch (Exception ex) {
			connection.log(2,
                    LogCategory.BATCH, ex.getMessage());
		}

		// 2. Execute the batch
		try {
			if (delegate != null) {
				returnInts = delegate.executeBatch();
				// 2.1 If auto-commit was turned off, commit
				if (autoCommitTurnedOff) {
					// Commits only when this method itself suspended auto-commit; otherwise
					// committing is left to the caller.
					connection.commit();
				}
			}

			// 3. Trace a summary of the batch
			if (batchTracer != null) {
				if (traceLevel >= 2) {
    				// Must run before the finally block clears batchEntries, because it reads the
    				// recorded offsets.
    				logBatchSummary();
    			}
			}
			return returnInts;
		} catch (Exception fex) {
			// Roll back instead of committing
			connection.rollback();
			// A failure in the delegate, the commit or the summary is first rolled back, then
			// rethrown wrapped with the formatted original message.
			throw new RemoteException("Batch", ChannelException.formatMessage(fex), fex);
		} finally {
			// Entries are cleared whatever the outcome, so each summary covers only entries added
			// since the previous execute or clear.
			if (batchEntries != null) {
				batchEntries.clear();
			}
			batchCount++;

			// 4. Turn auto-commit back on
			if (autoCommitTurnedOff)
				switchAutoCommit(true);
		}
	}
	
	/**
	 * Groups each statement key's entries by table name with a marking pass. The first unmarked
	 * entry fixes a table, and later entries with the same name are marked and added to its
	 * counts. For entries [A, B, A] it logs A with two operations and B with one. Each line sums
	 * the delegate's update counts and counts entries that have a batch exception; those
	 * exceptions are also traced at level 1.
	 */
	private void logBatchSummary() {
        // Logs one summary line per statement group and table name
	    
 	    Enumeration groupKeys = ExceptionFormatter.enumerateKeys(batchEntries);
 	    
 	    // Each key has one or more entries with a table name and batch offset
 	    while (groupKeys.hasMoreElements()) {
 	        BatchGroupKey key = (BatchGroupKey) groupKeys.nextElement();
 	        
 	       ArrayList<BatchEntry> batchExecutions = batchEntries.get(key);

 	        // Marks the entries already counted for a table
 	       boolean[] match = new boolean[batchExecutions.size()];
 	        // Number of queries executed
 	       int numQueryExecuted = 0;
 	        // Assume all batches were ok, for count of affected rows
 	       int affectedRows = 0;
 	        // Number of failures
 	       int failures = 0;
           String queryName = key.toString();
 	        for (int ii = 0 ; ii < batchExecutions.size(); ii++) {
 	            if (match[ii] == false) {
 	                BatchEntry firstEntry = batchExecutions.get(ii);
 	                     
 	                String tableName = (firstEntry.table == null) ? "UNKNOWN TABLE" : firstEntry.table.getName();			 			 
 	                
 	                // Start out with the (implied) first match
 	                match[ii] = true;
 	                
 	                numQueryExecuted++;
 	                affectedRows+= getUpdateCount(firstEntry.offset);
                    if (getBatchException(firstEntry.offset) != null) {
                    	connection.trace(
                    			"Executing batch failed. Error: " + ExceptionFormatter.format(getBatchException(firstEntry.offset)), 1);
						failures++;
                    }
 	                
 	                // Now iterate over the rest to see if they match
 	                for (int jj = ii ; jj < batchExecutions.size(); jj++) {
 	                    if (match[jj] == false) {
 	                        BatchEntry otherEntry = batchExecutions.get(jj);
 	                        String test = (otherEntry.table == null) ? "UNKNOWN TABLE" : otherEntry.table.getName();
 	                        if (test.equals(tableName)) {
 	                            match[jj] = true;
 	                            numQueryExecuted++;
 	                            affectedRows+= getUpdateCount(otherEntry.offset);
 	                            if (getBatchException(otherEntry.offset) != null) {	                                
 	            					connection.trace(
 	                    			    "Executing batch failed. Error: " + ExceptionFormatter.format(getBatchException(otherEntry.offset)), 1);
 									failures++;
 	                    		}
 	                        }
 	                    }
 	                }

 	            	String traceBatch = TextFormatter.format("Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.",
 	            			queryName, tableName, numQueryExecuted, affectedRows, failures);				 			
 	            	
 	            	connection.log(2, LogCategory.BATCH,
 	            			traceBatch);
 	                // Reset the counts for the next table
 	                numQueryExecuted = 0;
 	                affectedRows = 0;
 	                failures = 0;
 	            }   
 	        }
 	    }					
	}

	/**
	 * Without a delegate, these accessors report 0 rows, no exception and an empty batch.
	 */
	@Override
	public int getUpdateCount(int batchOffset)
	{
		if (delegate != null) {
			return delegate.getUpdateCount(batchOffset);
		}
		return 0;
	}

	@Override
	public Exception getBatchException(int batchOffset) {
		if (delegate != null) {
			 return delegate.getBatchException(batchOffset);
     }
     return null;
	}

	@Override
	public int getBatchSize() {
		if (delegate != null) {
			return delegate.getBatchSize();
		}
		return 0;
	}

	/**
	 * Walks the connection's handler chain from its head through getNext and returns the first
	 * handler that also implements BatchExecutor, or null at the end of the chain.
	 */
	private static BatchExecutor findDelegate(SqlConnection connection)
			throws Exception {
		MetadataConnection delegate = connection.getHandlerChain();
		while (delegate != null) {
			if (delegate instanceof BatchExecutor) {
				return (BatchExecutor) delegate;
			}
			delegate = delegate.getNext();
		}
		return null;
	}

	private boolean isAutoCommit() throws Exception {

		return connection.getAutoCommit();
	}

	/**
	 * Reports true whenever setAutoCommit returns, so the caller's flag records that a switch was
	 * made.
	 */
	private boolean switchAutoCommit(boolean autoCommit) throws Exception {
	   connection.setAutoCommit(autoCommit);
	   return true;
	}

	/**
	 * Caches validated SQL text by value, so repeated adds of the same text are validated once
	 * until clearBatch. Text that fails validation is not cached and is checked again on its next
	 * add.
	 */
	private void validateOnce(BatchItem query) throws Exception {
		
		// Only statements with SQL text are validated
		if ((query == null) || (query.getSql() == null)) return;

		if (validatedQueries.containsKey(query.getSql())) {										
			return;
		} 		
		StatementValidator.validate(query, connection);
		validatedQueries.put(query.getSql(), "true");
	}
}
