package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of a key ring: its primary key packets (public and secret parts), subkeys and user IDs.
 */
public class KeyEntry
{
  private final List<PgpKeyPacket> packets = new ArrayList<>();
  private final List<PgpKeyPacket> subkeys = new ArrayList<>();
  private final List<String> userIds = new ArrayList<>();
  private KeyRingListener listener;

  public void addPacket(PgpKeyPacket packet) {
    packets.add(packet);
    for (String id : packet.getUserIds()) if (!userIds.contains(id)) userIds.add(id);
  }

  public void addSubkey(PgpKeyPacket packet) { subkeys.add(packet); }

  public void setListener(KeyRingListener listener) { this.listener = listener; }

  public void setUserId(String userId) {
    userIds.remove(userId);
    userIds.add(0, userId);
  }

  /** Whether a user ID contains the text (case-insensitive), as GnuPG matches. */
  public boolean matchesUserId(String text) {
    for (String id : userIds) if (id.toLowerCase().contains(text.toLowerCase())) return true;
    return false;
  }

  /** Whether the text is this key's or a subkey's ID, long or short (last 8 digits), with or without 0x. */
  public boolean matchesKeyId(String text) {
    String hex = text.toUpperCase().startsWith("0X") ? text.substring(2).toUpperCase() : text.toUpperCase();
    if (hex.length() != 8 && hex.length() != 16) return false;
    List<PgpKeyPacket> all = new ArrayList<>(packets);
    all.addAll(subkeys);
    for (PgpKeyPacket p : all) if (String.format("%016X", p.getKeyId()).endsWith(hex)) return true;
    return false;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (PgpKeyPacket p : packets) {
      sb.append(p.isRevocation() ? "rev " : p.isSecret() ? "sec " : "pub ").append(String.format("%016X", p.getKeyId())).append('\n');
    }
    for (String id : userIds) sb.append("uid ").append(id).append('\n');
    for (PgpKeyPacket p : subkeys) sb.append(p.isSecret() ? "ssb " : "sub ").append(String.format("%016X", p.getKeyId())).append('\n');
    return sb.toString();
  }
}
