/*
 * Splits a path string into tokens once, when setPath is called, and then hands them out in order
 * through hasNext and next. Tokens are the text between dots, a ".." token for each double dot,
 * and bracketed parts; a bracket part that ends in a quote loses its brackets and quotes. Calling
 * setPath again replaces the tokens and restarts from the first one.
 */
package VelreBex;

import java.util.Vector;

class PathIterator {
    private Vector<String> pathTokens = null;
    private int tokenIndex = 0;

    public PathIterator() {
    }

    public void setPath(String pathString) {
        pathTokens = parsePath(pathString);
        tokenIndex = 0;
    }

    /**
     * Returns null before any setPath call and once every token has been returned.
     */
    public String next() {
        if (pathTokens != null && hasNext()) {
            return pathTokens.get(tokenIndex++);
        }
        return null;
    }

    public boolean hasNext() {
        return (pathTokens != null) && (tokenIndex < pathTokens.size());
    }

    // Splits a path into its tokens ("..", names and bracketed parts)

    private static Vector<String> parsePath(String path) {
        Vector<String> result = new Vector<String>();
        int start = 0;
        int end = 0;
        int length = path.length();
        // Starts as a character that is neither a dot nor a quote, so the first character is never
        // treated as coming after one.
        char lastch = '0';

        if (length <= 0) {
            return result;
        }

        for (int i = 0; i < length; i++) {
            char ch = path.charAt(i);

            switch (ch) {
                case '.':
                    end = i;
                    // In "a..b" the first dot adds "a" and moves start to 2; the second dot adds
                    // "..", and "b" is added after the loop.
                    if (lastch == '.') {
                        // found '..' notation
                        result.add("..");
                    } else {
                        if ((end - start) > 0) {
                            result.add(SubstringUtil.substring(path, start, end));
                        }
                    }
                    start = end + 1;
                    break;
                case '[':
                    end = i;
                    if ((end - start) > 0) {
                        result.add(SubstringUtil.substring(path, start, end));
                    }
                    // Start stays on the '[' itself, so the ']' case can include it or skip past
                    // it.
                    start = end;
                    break;
                case ']':
                    end = i;
                    // For "a['b']", start is 1 at the ']' at index 6, so indices 3 to 5 are taken
                    // and the bracket and quotes are dropped; "a[0]" keeps "[0]" whole.
                    if (lastch == '\'') {
                        result.add(SubstringUtil.substring(path, start + 2, end - 1));
                    } else {
                        result.add(SubstringUtil.substring(path, start, end + 1));
                    }
                    start = end + 1;
                    break;
            }
            lastch = ch;
        }

        end = length;
        if (start < end) {
            result.add(SubstringUtil.substringFrom(path, start));
        }

        return result;
    }

}
