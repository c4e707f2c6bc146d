/*
 * Exposes an identity as a java.security Principal and a plain name.
 */
package unnamed;

import java.security.Principal;

public interface Identity
{
    Principal getPrincipal();

    String getName();
}
