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
    default Class findClass(String packageQualifiedClassName) throws OperationException {
        ClassDefinition found = resolveClass(packageQualifiedClassName, 0);
        if (found == null) throw new OperationException("ClassNotFound", "Class not found: " + packageQualifiedClassName);
        return found.type;
    }

    /**
     * Instantiates an object using the specified package name/class name combination.
     * @param packageQualifiedClassName the fully-qualified package and class name of the object to instantiate.
     * @return an object of the specified package and class name/
     * @throws OperationException if unable to locate the package or class within the loaded classes.
     */
    default Object createInstance(String packageQualifiedClassName) throws OperationException {
        try {
            return findClass(packageQualifiedClassName).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new OperationException("ClassNotFound", "Could not create " + packageQualifiedClassName + ": " + e, e);
        }
    }

    /** The source of a class, or null where none is known. */
    SourceDefinition resolveSource(String classFullName) throws OperationException;

    /** The class of that name (at least the expected version), or null. */
    ClassDefinition resolveClass(String classFullName, int expectedVersion) throws OperationException;
}
