/*
 * Wraps class-loader and URL resource lookups in AccessController.doPrivileged so they run with
 * this class's own permissions instead of those of each caller on the stack. The lookup helpers
 * report failure by returning null instead of throwing. The two stream openers rethrow the wrapped
 * cause as an IOException. The multi-resource lookups collect the non-null URLs from the loader's
 * enumeration into an array.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PrivilegedResourceUtil {

    public static ClassLoader getContextClassLoader2() {
        return AccessController.doPrivileged(
                new PrivilegedAction<ClassLoader>() {
                    public ClassLoader run() {
                        // The loader stays null when reading the context loader throws
                        // SecurityException, so callers must handle a null loader.
                        ClassLoader loader = null;

                        try {
                            loader = Thread.currentThread().getContextClassLoader();
                        } catch (SecurityException ex) {
                        }

                        return loader;
                    }
                }
        );
    }

    public static InputStream getResourceAsStream(
            final Class clazz, final String name)
            throws IOException
    {
        try {
            // Class.getResourceAsStream returns null when no resource has that name, so a null
            // result means the resource was not found rather than that an error occurred.
            return (InputStream) java.security.AccessController.doPrivileged(
                    new java.security.PrivilegedExceptionAction()
                    {
                        public Object run()
                        {
                            return clazz.getResourceAsStream(name);
                        }
                    }
            );
        } catch (java.security.PrivilegedActionException ex) {
            throw (IOException) ex.getException();
        }
    }

    public static URL[] getResources(
            final ClassLoader loader, final String name)
    {
        return (URL[]) java.security.AccessController.doPrivileged(
                new java.security.PrivilegedAction()
                {
                    public Object run()
                    {
                        // This stays null unless at least one URL is found, so callers get null,
                        // never an empty array, when nothing matches or when an IOException or
                        // SecurityException occurs.
                        URL[] results = null;

                        try {
                            List<URL> resources = new ArrayList<URL>();

                            Enumeration<URL> e = loader.getResources(name);
                            // Null enumerations and null elements are skipped; for example, an
                            // enumeration yielding two URLs and one null gives an array of length
                            // two.
                            while ((e != null) && (e.hasMoreElements())) {
                                URL resource = e.nextElement();

                                if (resource != null) {
                                    resources.add(resource);
                                }
                            }

                            if (resources.size() > 0) {
                                results = new URL[resources.size()];
                                // toArray fills the pre-sized array, which fits exactly, and
                                // returns that same array.
                                results = resources.toArray(results);
                            }
                        } catch (IOException ex) {
                        } catch (SecurityException ex) {
                            // just return null
                        }

                        return results;
                    }
                }
        );
    }

    /**
     * Uses the same collection rules as getResources, but queries through the system class loader,
     * so no loader argument is needed.
     */
    public static URL[] getSystemResources(
            final String name)
    {
        return (URL[]) java.security.AccessController.doPrivileged(
                new java.security.PrivilegedAction()
                {
                    public Object run()
                    {
                        URL[] results = null;

                        try {
                            List<URL> resources = new ArrayList<URL>();

                            Enumeration<URL> e = ClassLoader.getSystemResources(name);
                            while ((e != null) && (e.hasMoreElements())) {
                                URL resource = e.nextElement();

                                if (resource != null) {
                                    resources.add(resource);
                                }
                            }

                            if (resources.size() > 0) {
                                results = new URL[resources.size()];
                                results = resources.toArray(results);
                            }
                        } catch (IOException ex) {
                        } catch (SecurityException ex) {
                            // just return null
                        }

                        return results;
                    }
                }
        );
    }

    public static InputStream openStream(final URL url)
            throws IOException
    {
        try {
            return (InputStream) java.security.AccessController.doPrivileged(
                    new java.security.PrivilegedExceptionAction()
                    {
                        public Object run()
                                throws IOException
                        {
                            // An IOException thrown while opening the connection comes out of
                            // doPrivileged as a PrivilegedActionException and is unwrapped below.
                            return url.openStream();
                        }
                    }
            );
        } catch (java.security.PrivilegedActionException ex) {
            // getException returns the checked exception thrown by run, which here can only be an
            // IOException because run declares nothing else.
            throw (IOException) ex.getException();
        }
    }
}
