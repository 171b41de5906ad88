package VelreBex;

/**
 * A program's listener of a JsonWriter: the events of the JSON core, handed on.
 */
interface JsonListener extends JsonCallback
{
}
