package VelreBex;

import java.sql.Types;
import java.util.Hashtable;

/**
 * A column of a reply. Its length is the size of the column, except for times and timestamps, where it
 * is the number of digits of the fraction of a second (ValueConverter pads or trims the fraction to it).
 */
class ResultColumn extends ColumnInfo
{
  ResultColumn(int ordinal, String catalog, String schema, String table, String baseTable, String columnName, String baseColumnName, int dataType, int providerType, String typeName, int precision, int scale, boolean computed, boolean hidden, boolean unique, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity, String description, String defaultValue, Hashtable<String, String> properties)
  {
    super(ordinal, catalog, schema, table, baseTable, columnName, baseColumnName, dataType, providerType, typeName, precision, scale, computed, hidden, unique, nullable, readOnly, primaryKey, identity, description, defaultValue, properties);
  }

  @Override
  public int getLength()
  {
    return getType() == Types.TIME || getType() == Types.TIMESTAMP ? getScale() : super.getLength();
  }
}
