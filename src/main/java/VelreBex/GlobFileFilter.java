/*
 * Accepts only regular files whose names match a wildcard pattern, "*" unless given.
 */
package VelreBex;

import java.io.File;
import java.io.FilenameFilter;

class GlobFileFilter implements FilenameFilter {
	
    private String pattern = "*";

    public GlobFileFilter() {
    }
    public GlobFileFilter(String globPattern) {
        pattern = globPattern;
    }
    @Override
    public boolean accept(File dir, String fileName) {
        // The name is resolved against the directory, so subdirectories fail before pattern
        // matching.
        return ((new File(dir.getAbsolutePath(), fileName)).isFile()
            && WildcardMatcher.matches(fileName, pattern));
    }
}
