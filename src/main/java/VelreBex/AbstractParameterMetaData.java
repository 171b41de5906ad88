/*
 * Answers parameter-metadata queries by turning each 1-based parameter position into a name,
 * looking that name up in a metadata store and reading type, precision, scale and nullability from
 * the stored column info. The getters that read column info all go through getParameterInfo, which
 * range-checks the index first, so a bad index throws SQLException. When the list or store is
 * null, or a name is not in the store, they fall back to VARCHAR, zero precision and scale, and
 * unknown nullability.
 */
package VelreBex;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public abstract class AbstractParameterMetaData {
   private boolean closed = false;
   private MetadataStore metaSource;
   private List<Parameter> parameters;

   public AbstractParameterMetaData(List<Parameter> parameters, MetadataStore metaSource) {
      this.parameters = parameters;
      this.metaSource = metaSource;
   }

   public int getParameterCount() throws SQLException {
      // A null parameter list counts as zero parameters, so checkIndex then rejects every index.
      return this.parameters != null ? this.parameters.size() : 0;
   }

   public String getParameterClassName(int index) throws SQLException {
      ColumnInfo field = this.getParameterInfo(index);
      // Without stored info the class name is the one mapped for VARCHAR, matching the fallback in
      // getParameterType.
      return field != null ? JavaTypeMapper.getClassName(field.getDataType()) : JavaTypeMapper.getClassName(Types.VARCHAR);
   }

   public int getParameterMode(int index) throws SQLException {
      return ParameterMetaData.parameterModeIn;
   }

   public int getParameterType(int index) throws SQLException {
      ColumnInfo field = this.getParameterInfo(index);
      return field != null ? field.getDataType() : Types.VARCHAR;
   }

   public String getParameterTypeName(int index) throws SQLException {
      int type = Types.VARCHAR;
      ColumnInfo field = this.getParameterInfo(index);
      if (field != null) {
         type = field.getDataType();
      }

      try {
         return SqlTypeNames.getTypeName(type);
      } catch (Exception e) {
         throw SqlExceptions.toSqlException(e);
      }
   }

   public int getPrecision(int index) throws SQLException {
      ColumnInfo field = this.getParameterInfo(index);
      return field != null ? field.getPrecision() : 0;
   }

   public int getScale(int index) throws SQLException {
      ColumnInfo field = this.getParameterInfo(index);
      return field != null ? field.getScale() : 0;
   }

   public int isNullable(int index) throws SQLException {
      ColumnInfo field = this.getParameterInfo(index);
      if (field != null) {
         return field.isNullable() ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls;
      } else {
         return ParameterMetaData.parameterNullableUnknown;
      }
   }

   public boolean isSigned(int index) throws SQLException {
      return false;
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return false;
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
      return null;
   }

   void checkIndex(int index) throws SQLException {
      int paramCount = this.getParameterCount();
      // Indexes are 1-based: with three parameters, 1 to 3 pass while 0 and 4 throw.
      if (index < 1 || index > paramCount) {
         throw SqlExceptions.newSqlException(ErrorFactory.format("Index [{0}] in the parameter metadata is out of range.", new Object[]{index}));
      }
   }

   private ColumnInfo getParameterInfo(int index) throws SQLException {
      this.checkIndex(index);
      if (this.parameters != null && this.metaSource != null) {
         String paramName = this.parameters.get(index - 1).getName();
         // Checking contains first means an unknown name yields null, and so the callers'
         // defaults, rather than a store exception.
         if (this.metaSource.contains(paramName)) {
            try {
               return (ColumnInfo)this.metaSource.get(paramName);
            } catch (Exception e) {
               throw SqlExceptions.toSqlException(e);
            }
         }
      }

      return null;
   }
}
