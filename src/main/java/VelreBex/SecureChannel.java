package VelreBex;

public interface SecureChannel extends SecurityFeature {
}
