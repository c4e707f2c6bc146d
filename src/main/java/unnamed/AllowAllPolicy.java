/*
 * ResolutionPolicy whose check method a does nothing for any sender, certificate chain or action,
 * shared through one instance named ALLOW_ALL.
 */
package unnamed;

/**
 * A policy implementation that disables all validation.
 *
 */
@Deprecated
public class AllowAllPolicy extends ResolutionPolicy
{

    public static final AllowAllPolicy INSTANCE = new AllowAllPolicy();

    @Override
    public final void a(String fromAddress,
            String[] certChainEncoded, String[] action)
    {
    }

    @Override
    public final String toString()
    {
        return "ALLOW_ALL";
    }

}
