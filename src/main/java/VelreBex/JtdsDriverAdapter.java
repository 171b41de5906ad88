/*
 * SQL Server dialect that names the jTDS JDBC driver class and whose factory method builds another
 * such adapter.
 */
package VelreBex;

class JtdsDriverAdapter extends SqlServerDialect
{
    public JtdsDriverAdapter() {
        super();
        super.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
    }
    
    @Override
    public String getDriverClassName() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }
    
    @Override
    protected DialectBase createInstance() {
        return new JtdsDriverAdapter();
    }
}
