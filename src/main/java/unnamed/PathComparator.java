/*
 * Orders cookies by path, so a cookie whose normalized path extends another's sorts before it.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;
import org.apache.http.cookie.Cookie;

public class PathComparator implements Serializable, Comparator<Cookie> {

    private static final long serialVersionUID = 7523645369616405818L;
    public static final PathComparator INSTANCE = new PathComparator();

    @Override
    public int compare(Cookie o1, Cookie o2) {
        String path1 = normalizedPath(o1);
        String path2 = normalizedPath(o2);
        if (path1.equals(path2)) {
            return 0;
        } else if (path1.startsWith(path2)) {
            return -1;
        } else if (path2.startsWith(path1)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A null path becomes "/" and a trailing "/" is added, so "/a" and "/a/" compare equal.
     */
    public final String normalizedPath(Cookie cookie) {
        String cookiePath = cookie.getPath();
        if (cookiePath == null) {
            cookiePath = "/";
        }
        if (!cookiePath.endsWith("/")) {
            cookiePath = cookiePath + '/';
        }
        return cookiePath;
    }
}
