package VelreBex;

/**
 * A member written into a JSON object: its name and its value (the text of a string, else the JSON text).
 */
final class JsonMember
{
  private final String name;
  private final String value;

  JsonMember(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  String getName() { return name; }

  String getValue() { return value; }
}
