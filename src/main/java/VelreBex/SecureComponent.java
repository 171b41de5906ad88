package VelreBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * The S/MIME component: it holds the component's settings, set through its
 * setters or config("Name=Value") and read through config("Name"). Signing, encryption and
 * their events are not here; nothing in the driver uses them.
 */
public class SecureComponent
{
  public boolean initializing;
  private final SecureComponentEvents events;
  private final Object owner;
  private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public SecureComponent(SecureComponentEvents events, Object owner) {
    this.events = events;
    this.owner = owner;
  }

  private void set(String name, Object value) { settings.put(name, String.valueOf(value)); }

  public void setActive(boolean value) { set("Active", value); }

  public void setEncryptionEnabled(boolean value) { set("EncryptionEnabled", value); }

  public void setEncryptionAlgorithm(String value) { set("EncryptionAlgorithm", value); }

  public void setSigningEnabled(boolean value) { set("SigningEnabled", value); }

  public void setStrictMode(boolean value) { set("StrictMode", value); }

  public void setOverwrite(boolean value) { set("Overwrite", value); }

  public void setKeyPassword(String value) { set("KeyPassword", value); }

  public void setKey(byte[] value) { set("Key", java.util.Base64.getEncoder().encodeToString(value)); }

  public void setKeyFile(String value) { set("KeyFile", value); }

  public void setCertificateStore(String value) { set("CertificateStore", value); }

  public void setUseTimestamp(boolean value) { set("UseTimestamp", value); }

  public void setHashAlgorithm(String value) { set("HashAlgorithm", value); }

  public void setDetached(boolean value) { set("Detached", value); }

  public void setIncludeCertificate(boolean value) { set("IncludeCertificate", value); }

  /** "Name=Value" sets a setting and gives ""; "Name" gives its value ("" when unset). */
  public String config(String text) {
    int eq = text.indexOf('=');
    if (eq < 0) return settings.getOrDefault(text.trim(), "");
    set(text.substring(0, eq).trim(), text.substring(eq + 1));
    return "";
  }
}
