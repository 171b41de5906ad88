package VelreBex;

import java.util.Hashtable;
import java.util.List;

/** The state of a result: its status and what it holds as a list, grouped, and by key. */
public interface ResultInfo
{
    ResultStatus getStatus();

    List<Object> getList();

    Hashtable<ResultGroup, List<Object>> getTable();

    Hashtable<Object, Object> getMap();
}
