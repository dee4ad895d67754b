/*
 * Joins path strings by plain concatenation; concat("/a", "b") gives "/ab".
 */
package paths;

/**
 * Path helpers of the download service.
 */
public final class PathUtils {

    /**
     * Joins the two parts as they are, with no separator between them.
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}
