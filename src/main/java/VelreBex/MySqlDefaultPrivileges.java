/*
 * Supplies a row of MySQL user-table column values before handing off to the base builder. The
 * values are a wildcard host, reload, lock-tables and replication flags set to "Y", and every
 * other privilege flag "N". It also sets zero resource limits, the native password plugin, and an
 * unexpired, unlocked account.
 */
package VelreBex;

final class MySqlDefaultPrivileges extends DefaultRowBuilder {
    @Override
    public SettingsStore build() throws Exception {
        // All values are put before super.build() is called.
        put("Host", "%");
        put("Reload_priv", "Y");
        put("Shutdown_priv", "N");
        put("Process_priv", "N");
        put("File_priv", "N");
        put("References_priv", "N");
        put("Index_priv", "N");
        put("Super_priv", "N");
        put("Create_tmp_table_priv", "N");
        put("Lock_tables_priv", "Y");
        put("Repl_slave_priv", "Y");
        put("Repl_client_priv", "Y");
        put("Create_view_priv", "N");
        put("Create_routine_priv", "N");
        put("Alter_routine_priv", "N");
        put("Event_priv", "N");
        put("Trigger_priv", "N");
        // In MySQL a zero for these limits means no limit.
        put("max_questions", 0);
        put("max_updates", 0);
        put("max_connections", 0);
        put("max_user_connections", 0);
        put("plugin", "mysql_native_password");
        put("password_expired", "N");
        put("account_locked", "N");
        put("Create_Tablespace_priv", "N");

        return super.build();
    }
}
