package VelreBex;

/** The parameters of a key: the name of its curve or parameter set (Ed25519, Ed448). */
public class CryptoParams
{
    private final String name;

    public CryptoParams(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
