/*
 * Declares what a cluster session offers beyond SessionBase: starting from a node request, node id
 * and columns, reporting state, errors, completion and closure, and exchanging process events. It
 * also covers assigning node connections and producing a summary. Most methods declare Exception,
 * so callers must handle failures from any implementation.
 */
package VelreBex;

import java.util.List;

public interface ClusterSession extends SessionBase
{
  void setError(int errorcode, int severity, int networkerrorcode, int state);
  SessionState getState();
  void start(NodeRequest request, int nodeid, ColumnInfo[] columns) throws Exception;
  void setActive(boolean state) throws Exception;
  void setParent(ClusterSession parent);
  boolean acknowledge(boolean ack) throws Exception;
  /**
   * Takes the events held so far and returns a list, leaving the merge rule to each
   * implementation.
   */
  List<ProcessEvent> mergeEvents(List<ProcessEvent> oldEvents) throws Exception;
  List<ProcessEvent> getEvents() throws Exception;
  int getId();
  ColumnInfo[] getColumns();
  boolean flush(boolean isFlush) throws Exception;
  boolean isCompleted();
  boolean isClosed();
  void setHandler(SessionHandler handler);
  ProcessEvent processEvent(ProcessEvent e) throws Exception;
  boolean assignConnections(List<NodeConnection> connections) throws Exception;
  String getSummary() throws Exception;
}
