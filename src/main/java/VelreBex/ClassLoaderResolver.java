/*
 * Resolves classes by name through a class loader built over a filesystem root, wrapping each
 * loaded type in a ClassDefinition. The constructor must succeed first, and it throws IOException
 * when the root path does not exist.
 */
package VelreBex;

import java.io.File;
import java.io.IOException;

class ClassLoaderResolver implements ClassResolver {
    private AppConfig installConfig;
    private ClassLoader classLoader;

    public ClassLoaderResolver(String rootPath, AppConfig appConfig) throws IOException {
        installConfig = appConfig;
        File f = new File(rootPath);
        if (f.exists()) {
            // The loader is built from the canonical path, so relative segments and symbolic links
            // are resolved before the factory sees it.
            classLoader = ClassLoaderFactory.create(f.getCanonicalPath());
        } else throw new IOException("File does not exist.");
    }

    @Override
    public SourceDefinition resolveSource(String classFullName) throws OperationException {
        return null;
    }

    @Override
    public ClassDefinition resolveClass(String classFullName, int expectedVersion) throws OperationException {
        ClassDefinition etlClass = new ClassDefinition();
        try {
            etlClass.type = classLoader.loadClass(classFullName);
        } catch (ClassNotFoundException e) {
            // A class the loader cannot find yields null instead of an exception, so callers must
            // check for null.
            return null;
        }
        if (etlClass.type != null)
            return etlClass;
        return null;
    }
}
