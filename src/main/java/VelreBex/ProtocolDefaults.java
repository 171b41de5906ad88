/*
 * Protocol settings whose constructor sets protocolVersion to 22.
 */
package VelreBex;

class ProtocolDefaults extends ProtocolBase {
  public ProtocolDefaults() {
    protocolVersion = 22;
  }
}
