package VelreBex;

/**
 * Defines all types of 'options' that we may have when modifying/altering an existing object
 * 
 */
public enum AlterCommandType
{
    ADD_COLUMN,
    ALTER_COLUMN,
    DROP_COLUMN,
    RENAME_COLUMN,
    RENAME_TABLE,
    ADD_FOREIGN_KEY,
    DROP_CONSTRAINT,
    ADD_CONSTRAINT
}
