package VelreBex;

/** The options for how the columns of a planned result are described: SchemaContext under the planner's name. */
class SchemaGeneratorOptions extends SchemaContext
{
}
