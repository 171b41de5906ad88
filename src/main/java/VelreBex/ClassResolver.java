package VelreBex;

/**
 * Supports the dynamic loading of classes and entities based on type names.
 */
public interface ClassResolver {

    /**
     * Locates a class based on its package qualified name
     * @param packageQualifiedClassName package and class name
     * @return the {@link java.lang.Class} corresponding to the specified package-qualified class name
     * @throws OperationException if package or class is not found
     */
    Class findClass(String packageQualifiedClassName) throws OperationException;

    /**
     * Instantiates an object using the specified package name/class name combination.
     * @param packageQualifiedClassName the fully-qualified package and class name of the object to instantiate.
     * @return an object of the specified package and class name/
     * @throws OperationException if unable to locate the package or class within the loaded classes.
     */
    Object createInstance(String packageQualifiedClassName) throws OperationException;
}
