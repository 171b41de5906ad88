/*
 * Loads a provider class by name and forwards each algorithm list and lookup call, by reflection,
 * to the same-named public method on its instance. List calls pass no arguments; lookups pass the
 * algorithm name as one String and cast the result. Reflective failures become AlgorithmException,
 * and the TLS hash lookup falls back to the plain hash lookup.
 */
package VelreBex;

import java.util.List;

class ReflectiveAlgorithmProvider extends AlgorithmProvider {
	private String providerName = "";
	private Object providerInstance = null;

	/**
	 * Parameter types come from the runtime classes of args, and getMethod needs an exact match,
	 * so a method with a supertype parameter is not found and a null element fails; any failure,
	 * even an exception thrown by the target, is reported as a missing method.
	 */
	private static Object invokeMethod(Object instance, String name,
			Object[] args) throws AlgorithmException {
		try {
			Class[] argClasses = new Class[0];
			if (args != null) {
				argClasses = new Class[args.length];
				for (int i = 0; i < args.length; i++)
					argClasses[i] = args[i].getClass();
			}
			return instance.getClass().getMethod(name, argClasses)
					.invoke(instance, args);
		} catch (Exception ex) {
			throw new AlgorithmException("Could not call method \"" + name
					+ "\": method does not exist.");
		}
	}

	/**
	 * The target must take a single String; failures are rewrapped with the type description and
	 * ErrorCodeException.describe text.
	 */
	private static Object createInstance(Object instance, String name,
			String typeName, String typeDesc) throws AlgorithmException {
		try {
			return invokeMethod(instance, name, new Object[] { typeName });
		} catch (Exception ex) {
			throw new AlgorithmException("Could not create instance of " + typeDesc + " \""
					+ typeName + "\": " + ErrorCodeException.describe(ex));
		}
	}

	/**
	 * The name is stored only after loading and instantiate succeed; otherwise the constructor
	 * throws.
	 */
	public ReflectiveAlgorithmProvider(String providerName) throws Exception {
		Class clasz = Class.forName(providerName);
		this.providerInstance = instantiate(clasz);
		this.providerName = providerName;
	}

	@Override
	public String getName() {
		return this.providerName;
	}

	@Override
	public List getAsymmetricAlgorithms() throws AlgorithmException {
		// A null args array selects the no-argument method; a non-List result throws
		// ClassCastException.
		return (List) invokeMethod(this.providerInstance,
				"getAsymmetricAlgorithms", null);
	}

	@Override
	public List getKeyedHashAlgorithms() throws AlgorithmException {
		return (List) invokeMethod(this.providerInstance,
				"getKeyedHashAlgorithms", null);
	}

	@Override
	public List getSymmetricAlgorithms() throws AlgorithmException {
		return (List) invokeMethod(this.providerInstance,
				"getSymmetricAlgorithms", null);
	}

	@Override
	public ParameterizedHolder getAsymmetricAlgorithm(String algorithmName)
			throws AlgorithmException {
		return (ParameterizedHolder) createInstance(this.providerInstance,
				"getAsymmetricAlgorithm", algorithmName, "symmetric algorithm");
	}

	@Override
	public AbstractCodec getHashAlgorithm(String algorithmName) throws AlgorithmException {
		return (AbstractCodec) createInstance(this.providerInstance,
				"getHashAlgorithm", algorithmName, "hash algorithm");
	}

	@Override
	public AbstractCodec getTlsHashAlgorithm(String algorithmName) throws AlgorithmException {
		// Any failure of the TLS-specific method is retried as a plain hash lookup, and it is that
		// lookup's failure that propagates.
		try {
			return (AbstractCodec) createInstance(this.providerInstance,
					"getTlsHashAlgorithm", algorithmName, "tls hash algorithm");
		} catch (AlgorithmException ex) {
			return getHashAlgorithm(algorithmName);
		}
	}

	@Override
	public KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithmName) throws AlgorithmException {
		return (KeyedHashAlgorithm) createInstance(this.providerInstance,
				"getKeyedHashAlgorithm", algorithmName,
				"keyed hash algorithm");
	}

	@Override
	public ByteArrayConsumer getRandomNumberGenerator(String algorithmName)
			throws AlgorithmException {
		return (ByteArrayConsumer) createInstance(this.providerInstance,
				"getRandomNumberGenerator", algorithmName,
				"random number generator");
	}

	@Override
	public SymmetricAlgorithm getSymmetricAlgorithm(String algorithmName)
			throws AlgorithmException {
		return (SymmetricAlgorithm) createInstance(this.providerInstance,
				"getSymmetricAlgorithm", algorithmName, "symmetric algorithm");
	}
}
