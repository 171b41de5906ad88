package VelreBex;

/**
 * One recipient of a mail list: address, display name, and the list (To, Cc, ...) it belongs to.
 */
public class LinkEntry
{
  private final String displayName;
  private final String address;
  private final String options;
  private final int linkRel;

  public LinkEntry(String displayName, String address, String options, int linkRel) {
    this.displayName = displayName;
    this.address = address;
    this.options = options;
    this.linkRel = linkRel;
  }

  public int getLinkRel() { return linkRel; }

  public String getOptions() { return options; }

  /** The entry as written in a header: "Name" <address>, or the bare address. */
  public String getText() {
    if (displayName == null || displayName.isEmpty()) return address;
    return "\"" + displayName.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + address + ">";
  }
}
