/*
 * Holds sign-in parameters plus a required continuation token; Lombok generates getters, equality
 * that includes parent fields, and a builder. A null token is rejected when the object is built.
 * toString delegates to describe, which prints only authority and challenge type, so the token
 * stays out of the text. hasChanged compares the two strings, so it returns false unless a
 * subclass overrides one of them.
 */
package unnamed;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

@Getter
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
@SuppressFBWarnings("EI_EXPOSE_REP2")
public class GetAuthMethodsCommandParameters extends BaseSignInTokenParameters {
    @NonNull
    public final String continuationToken;

    @Override
    public boolean hasChanged() {
        return !toString().equals(describe());
    }

    @NonNull
    @Override
    public String describe() {
        return "GetAuthMethodsCommandParameters(" +
                "authority=" + authority +
                ", challengeType=" + challengeType +
                ")";
    }

    @NonNull
    @Override
    public String toString() {
        return describe();
    }
}
