package VelreBex;

/**
 * The events of a JSON core: each piece of text written, each name and value, and the end of the document.
 */
interface JsonCallback
{
  void onText(String val);
  void onEnd();
  void onName(String val);
  void onValue(int type, String val);
  void onPrimitive(String val);
  void onRaw(String val);
  void onNull();
  void onBoolean(String val);
}
