package VelreBex;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts column values to a requested SQL type.
 */
abstract class ValueConverter
{
   private static final BigDecimal NULL_DECIMAL;
   private final StringBuilder buffer;
   private TypeConverter converter;
   protected ConnectionSettings2 session;

   static
   {
      NULL_DECIMAL = (BigDecimal) null;
   }

   protected ValueConverter(TypeConverter converter, ConnectionSettings2 session)
   {
      this.buffer = new StringBuilder();
      this.converter = converter;
      this.session = session;
   }

   protected Object convertValue(Object value, ColumnInfo columnInfo, int newType) throws Exception
   {
      if (newType == columnInfo.getType())
      {
         return value;
      }
      if (null == value)
      {
         return value;
      }
      if (Types.TIMESTAMP == columnInfo.getType())
      {
         if (java.sql.Types.TIMESTAMP == newType)
         {
            return value;
         }
         ConnectionSettings2 settings = getSession();
         String temp;
         if (settings != null && StringUtil.hasText(settings.dateTimeStringFormat))
         {
            temp = ((Timestamp) value).toString();
            buffer.setLength(0);
            if (columnInfo.getLength() > 0)
            {
               buffer.append(temp);
            }
            else
            {
               String trimmed = temp.substring(0, temp.lastIndexOf("."));
               buffer.append(trimmed);
            }
            //pad zeros.
            int value1 = columnInfo.getLength() - (temp.substring(temp.lastIndexOf(".") + 1)).length();
            while(value1 > 0)
            {
               buffer.append("0");
               value1--;
            }
            value = buffer.toString();
            return value;
         }
         DateValue date = new DateValue((java.util.Date) value);
         date.setKind(0);
         value = date;
      }
      else if (Types.DATE == columnInfo.getType())
      {
         if (Types.DATE == newType)
         {
            return value;
         }
         DateValue date = new DateValue((java.util.Date) value);
         date.setKind(1);
         value = date;
      }
      else if (Types.TIME == columnInfo.getType())
      {
         if (Types.TIME == newType)
         {
            return value;
         }
         DateValue date = new DateValue((java.util.Date) value);
         date.setKind(2);
         value = date;
      }
      else if (66647 == columnInfo.getType())
      {
         if ((Types.VARCHAR == newType))
         {
            String string = (String) converter.convert(value, Types.VARCHAR, 0, null);
            if (string != null)
            {
               string = string.toUpperCase();
            }
            return string;
         }
      }
      else
      {
         if (Types.BINARY == newType)
         {
            if ((columnInfo.getType() == Types.LONGVARBINARY) || (columnInfo.getType() == Types.VARBINARY))
            {
               return value;
            }
            if (columnInfo.getType() == Types.LONGNVARCHAR)
            {
               return StringUtil.toBytes((String) value);
            }
         }
         else
         {
            if (Types.LONGVARBINARY == newType)
            {
               if (Types.VARBINARY == columnInfo.getType() || Types.BINARY == columnInfo.getType())
               {
                  return new ByteArrayInputStream((byte[]) value);
               }
               if (Types.LONGNVARCHAR == columnInfo.getType())
               {
                  return new ByteArrayInputStream(StringUtil.toBytes((String) value));
               }
            }
            else
            {
               if (Types.LONGVARCHAR == newType)
               {
                  if (Types.LONGVARBINARY == columnInfo.getType() || Types.VARBINARY == columnInfo.getType() || Types.BINARY == columnInfo.getType())
                  {
                     return new ByteArrayInputStream((byte[]) value);
                  }
               }
               else
               {
                  if (Types.CLOB == newType)
                  {
                     if (Types.LONGNVARCHAR == columnInfo.getType())
                     {
                        return new CharStream(((String) value).toCharArray());
                     }
                  }
                  else
                  {
                     if (Types.BLOB == newType)
                     {
                        if ((columnInfo.getType() == Types.LONGVARBINARY) || (columnInfo.getType() == Types.VARBINARY) || (columnInfo.getType() == Types.BINARY))
                        {
                           return value;
                        }
                        if (columnInfo.getType() == Types.LONGNVARCHAR)
                        {
                           return StringUtil.toBytes((String) value);
                        }
                     }
                  }
               }
            }
         }
      }
      switch (newType)
      {
         case Types.BIGINT:
            return converter.convert(value, (long) 0);
         case Types.BOOLEAN:
            return converter.convert(value, false);
         case Types.TINYINT:
            return converter.convert(value, (byte) 0);
         case Types.SMALLINT:
            return converter.convert(value, (short) 0);
         case Types.INTEGER:
            return converter.convert(value, 0);
         case Types.DECIMAL:
            return converter.convert(value, NULL_DECIMAL);
         case Types.FLOAT:
            return converter.convert(value, (float) 0);
         case Types.DOUBLE:
            return converter.convert(value, (double) 0);
         default:
            break;
      }
      return converter.convert(value, newType, columnInfo.getLength(), null);
   }

   protected abstract ConnectionSettings2 getSession();
}
