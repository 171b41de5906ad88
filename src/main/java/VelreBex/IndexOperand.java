package VelreBex;

/** The operand of an index segment. */
interface IndexOperand
{
    String getText();
}
