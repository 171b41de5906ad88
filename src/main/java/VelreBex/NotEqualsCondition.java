/*
 * Builds a not-equals condition from a template element: the constructor resolves the tag name,
 * reads each attribute into fields inherited from ConditionBase, then picks a case-sensitive or
 * case-insensitive operator. An unknown attribute, or a missing attr or value, raises
 * TemplateException carrying the resolved tag name.
 */
package VelreBex;

import java.util.Enumeration;

class NotEqualsCondition extends ConditionBase
{

    /**
     * NAMES.resolve maps an element to a name from this set, and that name is used in error
     * messages and returned by getTagName.
     */
    static final ElementNames NAMES = new ElementNames(
            "notequals",
            "rsb:notequals",
            "api:notequals",
            "arc:notequals",
            "notequal"
    );
    private String name;

    public NotEqualsCondition(TemplateElement transform)
            throws TemplateException
    {
        name = null;
        node = transform;
        // The name is resolved before the attribute loop so that any exception thrown inside the
        // loop can report it.
        name = NAMES.resolve(node);
        target = null;
        int argCount = 0;
        String propertyCase = null;
        // Attribute names match regardless of letter case, and a repeated attribute overwrites the
        // earlier value.
        for (Enumeration cells = node.attributes.elements(); cells.hasMoreElements(); )
        {
            ElementAttribute cell = (ElementAttribute) cells.nextElement();
            String propertyName = cell.getName();
            String propertyValue = cell.getValue();
            if (propertyName.equalsIgnoreCase("attr"))
                attribute = new ValueExpression(propertyValue, node);
            else
            if (propertyName.equalsIgnoreCase("value"))
                value = new ValueExpression(propertyValue, node);
            else
            if (propertyName.equalsIgnoreCase("item"))
                item = new ValueExpression(propertyValue, node);
            else
            if (propertyName.equalsIgnoreCase("action"))
                action = propertyValue;
            else
            if (propertyName.equalsIgnoreCase("case"))
                propertyCase = propertyValue;
            else
                throw new TemplateException(name, "Unknown attribute " + propertyName + '.', node);
            argCount++;
        }

        operator = "notequals";
        // A case value of ignore or insensitive, in any letter case, selects notequalsignorecase;
        // any other case value keeps notequals.
        if (propertyCase != null && (propertyCase.equalsIgnoreCase("ignore") || propertyCase.equalsIgnoreCase("insensitive")))
            operator = "notequalsignorecase";
        // Only attr and value are required here; item and action may stay unset.
        if (attribute == null || value == null)
            throw new TemplateException(name, "Attribute 'attr' and 'value' must be specified for " + name + '.', node);
        else
            return;
    }

    @Override
    public String getTagName()
    {
        return name;
    }
}
