package unnamed;

import com.microsoft.identity.common.java.nativeauth.authorities.NativeAuthCIAMAuthority;

import java.util.List;
import java.util.Objects;

/**
 * The parameters every native-auth command takes: the authority it goes to and the challenge
 * types the app supports. Subclasses are built with a builder that extends this one's.
 */
public abstract class BaseSignInTokenParameters {
    public final NativeAuthCIAMAuthority authority;

    public final List<String> challengeType;

    protected BaseSignInTokenParameters(BaseSignInTokenParametersBuilder<?, ?> b) {
        this.authority = b.authority;
        this.challengeType = b.challengeType;
    }

    public NativeAuthCIAMAuthority getAuthority() {
        return authority;
    }

    public List<String> getChallengeType() {
        return challengeType;
    }

    /**
     * A subclass that adds fields overrides this to refuse plain instances, keeping equals
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof BaseSignInTokenParameters;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BaseSignInTokenParameters)) {
            return false;
        }
        BaseSignInTokenParameters other = (BaseSignInTokenParameters) o;
        return other.canEqual(this) && Objects.equals(authority, other.authority)
                && Objects.equals(challengeType, other.challengeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authority, challengeType);
    }

    public abstract boolean hasChanged();

    /**
     * The parameters as text fit for the log.
     */
    public abstract String describe();

    public abstract static class BaseSignInTokenParametersBuilder<C extends BaseSignInTokenParameters,
            B extends BaseSignInTokenParametersBuilder<C, B>> {
        private NativeAuthCIAMAuthority authority;
        private List<String> challengeType;

        /**
         * Copies the fields of instance into this builder.
         */
        protected B $fillValuesFrom(C instance) {
            this.authority = instance.authority;
            this.challengeType = instance.challengeType;
            return self();
        }

        public B authority(NativeAuthCIAMAuthority authority) {
            this.authority = authority;
            return self();
        }

        public B challengeType(List<String> challengeType) {
            this.challengeType = challengeType;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "BaseSignInTokenParameters.BaseSignInTokenParametersBuilder(authority=" + this.authority
                    + ", challengeType=" + this.challengeType + ")";
        }
    }
}
