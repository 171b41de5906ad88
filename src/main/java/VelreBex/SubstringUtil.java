package VelreBex;

/** The parts of a text the JSON path tokenizer cuts out. */
final class SubstringUtil
{
  private SubstringUtil() {}

  static String substring(String text, int start, int end) { return text.substring(start, end); }

  static String substringFrom(String text, int start) { return text.substring(start); }
}
