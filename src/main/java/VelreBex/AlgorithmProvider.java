package VelreBex;

import java.util.List;

/** Gives the algorithms of a provider by name. */
public abstract class AlgorithmProvider
{
    public abstract String getName();
    public abstract List getAsymmetricAlgorithms() throws AlgorithmException;
    public abstract List getKeyedHashAlgorithms() throws AlgorithmException;
    public abstract List getSymmetricAlgorithms() throws AlgorithmException;
    public abstract ParameterizedHolder getAsymmetricAlgorithm(String name) throws AlgorithmException;
    public abstract AbstractCodec getHashAlgorithm(String name) throws AlgorithmException;
    public abstract AbstractCodec getTlsHashAlgorithm(String name) throws AlgorithmException;
    public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws AlgorithmException;
    public abstract ByteArrayConsumer getRandomNumberGenerator(String name) throws AlgorithmException;
    public abstract SymmetricAlgorithm getSymmetricAlgorithm(String name) throws AlgorithmException;

    protected static Object instantiate(Class type) throws Exception {
        return type.getDeclaredConstructor().newInstance();
    }
}
