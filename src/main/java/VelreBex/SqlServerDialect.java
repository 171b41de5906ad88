package VelreBex;

import java.util.Iterator;
import java.util.Locale;

public class SqlServerDialect extends SqlDialect
{

    public SqlServerDialect()
    {
    }

    @Override
    public SelectStatement parseStatement(SqlTokenizer parser) throws Exception
    {
        SelectStatement result = null;
        SqlToken token = parser.peek();
        if (token.is("SET"))
        {
            result = new SetStatement(parser, this);
        } else
        if (token.is("DECLARE"))
        {
            result = new DeclareStatement(parser, this);
        } else
        if (token.is("execute") || token.is("exec"))
        {
            int srcPos = parser.position();
            parser.next();
            if (parser.next().is("sp_executesql"))
                result = BatchItem.parse(parser.next().text, this).getStatement();
            else
                parser.reset(srcPos);
        }
        return result;
    }

    @Override
    public Expression parseExpression(SqlTokenizer parser)
        throws Exception
    {
        SqlToken token = parser.peek();
        Expression result = null;
        if (token.type == TokenType.Parameter && token.text.startsWith("@@"))
        {
            parser.next();
            result = new SystemVariable(token.text);
        } else
        if (token.type == TokenType.Number)
        {
            String tokenValue = token.text.toUpperCase();
            boolean isNumber = StringUtil.isNumeric(tokenValue, true) && !StringUtil.isNumeric(tokenValue, false);
            if (isNumber && tokenValue.indexOf("E") > -1)
            {
                double value = StringUtil.parseDouble(token.text, 0.0D);
                result = new BoundsWrapper(DataType.NUMBER, String.valueOf(value));
                parser.next();
            }
        } else
        if (token.type == TokenType.Bool)
        {
            // Booleans are written as 1 or 0
            parser.next();
            result = new BoundsWrapper(DataType.NUMBER, token.text == null ? null : (StringUtil.equalsIgnoreCase("true", token.text) ? "1" : "0"));
        }
        return result;
    }

    @Override
    public String formatExpression(Expression expr)
        throws Exception
    {
        String result = null;
        if (expr instanceof SystemVariable)
        {
            result = ((SystemVariable)expr).getName();
        } else
        if (expr instanceof FunctionCall)
        {
            FunctionCall innerCall = (FunctionCall)expr;
            String funcName = innerCall.getName();
            if (StringUtil.equalsIgnoreCase("COUNT", funcName))
            {
                SettingsHolder templateOptions = SettingsHolder.forDialect(this);
                result = templateOptions.format(new FunctionCall("COUNT_BIG", innerCall.getSchema(), innerCall.getArguments(), innerCall.getOptions(), null));
            } else
            if (StringUtil.equalsIgnoreCase("TRIM", funcName) && (innerCall.getArguments().size() == 1 || innerCall.getArguments().size() == 2))
            {
                SettingsHolder options = SettingsHolder.forDialect(this);
                StringBuilder sb = new StringBuilder();
                sb.append(funcName).append("(");
                if (innerCall.getArguments().size() == 2)
                {
                    sb.append(options.format((Expression)innerCall.getArguments().get(0))).append(" FROM ");
                    sb.append(options.format((Expression)innerCall.getArguments().get(1)));
                } else
                {
                    sb.append(options.format((Expression)innerCall.getArguments().get(0)));
                }
                sb.append(")");
                result = sb.toString();
            }
        }
        return result;
    }

    @Override
    public String escapeIdentifier(String s, String openquote, String closequote)
        throws Exception
    {
        String s1 = s;
        if (null == s1 || 0 == s1.length())
            return s1;
        if ((null == openquote || 0 != openquote.length()) && (null == closequote || 0 != closequote.length()))
        {
            if (null == openquote || null == closequote)
            {
                openquote = "[";
                closequote = "]";
            }
            char lc = openquote.charAt(0);
            char rc = closequote.charAt(0);
            // Double every closing quote character
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s1.length(); i++)
            {
                char ch = s1.charAt(i);
                if (ch == rc)
                    sb.append(ch);
                sb.append(ch);
            }

            return sb.toString();
        } else
        {
            return s1;
        }
    }

    @Override
    public String formatColumn(Column column)
        throws Exception
    {
        String result = null;
        if ("UUID".equals(column.dataType))
        {
            result = '[' + escapeIdentifier(column.name, "[", "]") + "] uniqueidentifier";
        } else
        if (StringUtil.equalsIgnoreCase(column.autoIncrement, "AUTOINCREMENT") || StringUtil.equalsIgnoreCase(column.autoIncrement, "AUTO_INCREMENT"))
        {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(escapeIdentifier(column.name, "[", "]")).append("]"); // bracketed, as the UUID branch and formatPrimaryKey write it
            sb.append(" ").append(TypeFormatter.format(column.dataType, column.size, column.scale));
            if (!column.nullable)
                sb.append(" NOT NULL");
            if (!column.autoIncrement.equals(""))
                sb.append(" ").append("IDENTITY");
            if (!column.defaultValue.equals(""))
                sb.append(" DEFAULT ").append(column.defaultValue);
            if (column.unique)
                sb.append(" UNIQUE");
            if (column.collation != null && column.collation.length() > 0)
                sb.append(" COLLATE ").append(column.collation);
            result = sb.toString();
        }
        return result;
    }

    @Override
    public String formatPrimaryKey(ExprList<Column> colList)
        throws Exception
    {
        boolean hasUuid = false;
        for (Iterator itr = colList.iterator(); itr.hasNext();)
        {
            Column col = (Column)itr.next();

            if (col.primaryKey && "UUID".equals(col.dataType))
                hasUuid = true;
        }

        if (!hasUuid)
            return null;
        StringBuilder sb = new StringBuilder();
        for (Iterator itr = colList.iterator(); itr.hasNext();)
        {
            Column col = (Column)itr.next();

            if (!col.primaryKey)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append("[").append(escapeIdentifier(col.name, "[", "]")).append("]");
        }

        return "PRIMARY KEY(" + sb.toString() + ")";
    }

    @Override
    public String formatLiteral(BoundsWrapper lv)
    {
        Bounds data = lv.getBounds();
        if (data.getValue() == null || data.getType() == DataType.NULL)
            return "NULL";
        if (data.getType() == DataType.DATETIME)
            return "'" + data.format("") + "'";
        if (data.getType() == DataType.STRING)
        {
            StringBuilder sb = new StringBuilder();
            SqlLiteral.appendQuoted(sb, data.formatLocalized("", Locale.US));
            return sb.toString();
        } else
        {
            return data.formatLocalized("", Locale.US);
        }
    }
}
