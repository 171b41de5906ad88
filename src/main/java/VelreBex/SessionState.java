package VelreBex;

import java.util.Hashtable;
import java.util.List;

public class SessionState implements ResultInfo
{
    private ResultStatus status;
    private List<Object> list;
    private Hashtable<ResultGroup, List<Object>> table;
    private Hashtable<Object, Object> map;
    
    public SessionState(final ResultStatus status) {
        this.status = status;
    }
    
    public void setStatus(final ResultStatus status) {
        if (status == ResultStatus.Partial) {
            if (this.status == ResultStatus.None) {
                return;
            }
        }
        else if (status == ResultStatus.Complete && (this.status == ResultStatus.None || this.status == ResultStatus.Partial)) {
            return;
        }
        this.status = status;
    }
    
    public void setList(final List<Object> list) {
        this.list = list;
    }
    
    public void setTable(final Hashtable<ResultGroup, List<Object>> table) {
        this.table = table;
    }
    
    public void setMap(final Hashtable<Object, Object> map) {
        this.map = map;
    }
    
    @Override
    public ResultStatus getStatus() {
        return this.status;
    }
    
    @Override
    public List<Object> getList() {
        return this.list;
    }
    
    @Override
    public Hashtable<ResultGroup, List<Object>> getTable() {
        return this.table;
    }
    
    @Override
    public Hashtable<Object, Object> getMap() {
        return this.map;
    }

    /** Set when the session logs nothing. */
    public boolean silent;

    /** Whether results are still to come. */
    public boolean isOpen() {
        return this.status != ResultStatus.Complete;
    }
}
