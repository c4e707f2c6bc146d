/*
 * Declares a chainable setup interface: each with-method sets one property (tag, credentials,
 * flags, name, permissions, suspended or enabled) and returns an AuthBuilder, alongside getters
 * and readiness checks.
 */
package unnamed;

public interface AuthBuilder extends Identifiable, Selectable {

    AuthBuilder withTag(String uidTag);

    String getToken();

    boolean isSecure();

    byte[] getCredentials();

    AuthBuilder withCredentials(byte[] rawcreds);

    boolean isReady();

    AuthBuilder withFlags(int flags);

    AuthBuilder withName(String displayName);

    String getName();

    AuthBuilder withPermissions(CriticalMessage[] msgs);

    AuthBuilder withSuspended(boolean suspended);

    AuthBuilder withEnabled(boolean enabled);

    AttributeType getDescriptor();
}
