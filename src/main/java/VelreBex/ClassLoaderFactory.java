package VelreBex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/** Class loaders over a folder: its classes and the jars in it. */
class ClassLoaderFactory
{
    public static ClassLoader create(String path) throws java.io.IOException {
        File dir = new File(path);
        List<URL> urls = new ArrayList<URL>();
        urls.add(dir.toURI().toURL());
        File[] jars = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                urls.add(jar.toURI().toURL());
            }
        }
        return new URLClassLoader(urls.toArray(new URL[0]), ClassLoaderFactory.class.getClassLoader());
    }
}
