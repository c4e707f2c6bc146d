/*
 * Sign-in parameters that add a scope list and an authentication scheme to the base parameters,
 * built through a self-typed generic builder. The constructor copies both fields out of the
 * builder, and fromParent does the reverse, loading the base fields and these two into a builder
 * so an existing instance can be rebuilt with changes. equals, hashCode and canEqual cover both
 * fields on top of the superclass's own.
 */
package unnamed;

import com.microsoft.identity.common.java.authscheme.AbstractAuthenticationScheme;

import java.util.List;

public abstract class SignInTokenParameters extends BaseSignInTokenParameters {

    public final List<String> scopes;

    public final AbstractAuthenticationScheme authenticationScheme;

    public SignInTokenParameters(Builder<?, ?> b) {
        super(b);
        this.scopes = Builder.scopesOf(b);
        this.authenticationScheme = Builder.authenticationSchemeOf(b);
    }

    public static AbstractAuthenticationScheme authenticationSchemeOf(SignInTokenParameters params) {
        return params.authenticationScheme;
    }

    @SuppressWarnings({"checkstyle:MissingJavadocType", "checkstyle:MissingJavadocMethod"})
    public static abstract class Builder<C extends SignInTokenParameters, B extends Builder<C, B>> extends BaseBuilder<C, B> {
        public List<String> scopes;
        public AbstractAuthenticationScheme authenticationScheme;

        // Subclasses return themselves here so the setters can give back the concrete builder
        // type.
        public abstract B self();

        public static void copyFields(SignInTokenParameters self, Builder<?, ?> b) {
            b.setScopes(self.scopes);
            b.setAuthenticationScheme(SignInTokenParameters.authenticationSchemeOf(self));
        }

        public static List scopesOf(Builder b) {
            return b.scopes;
        }

        public static AbstractAuthenticationScheme authenticationSchemeOf(Builder b) {
            return b.authenticationScheme;
        }

        // super.copyBase handles the inherited fields; copyFields then sets the scopes and scheme
        // through the setters.
        public B fromParent(C self) {
            super.copyBase(self);
            copyFields(self, this);
            return self();
        }

        public B setAuthenticationScheme(AbstractAuthenticationScheme authenticationScheme) {
            this.authenticationScheme = authenticationScheme;
            return self();
        }

        public B setScopes(List<String> scopes) {
            this.scopes = scopes;
            return self();
        }

        @Override
        public String toString() {
            return "BaseSignInTokenCommandParameters.BaseSignInTokenCommandParametersBuilder(super=" + super.toString() + ", scopes=" + this.scopes + ", authenticationScheme=" + this.authenticationScheme + ")";
        }
    }

    @Override
    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public boolean canEqual(Object other) {
        // A subclass that overrides canEqual can refuse equality with a plain instance. equals
        // asks the other object, which keeps the comparison symmetric.
        return other instanceof SignInTokenParameters;
    }

    @Override
    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SignInTokenParameters)) {
            return false;
        } else {
            SignInTokenParameters other = (SignInTokenParameters) o;
            if (!other.canEqual(this)) {
                return false;
            } else if (!super.equals(o)) {
                return false;
            } else {
                List<String> this$scopes = this.getScopes();
                List<String> other$scopes = other.getScopes();
                // Null scopes equal only null scopes; otherwise List.equals compares the elements
                // in order.
                if (this$scopes == null) {
                    if (other$scopes != null) {
                        return false;
                    }
                } else if (!this$scopes.equals(other$scopes)) {
                    return false;
                }

                AbstractAuthenticationScheme this$authenticationScheme = this.getAuthenticationScheme();
                AbstractAuthenticationScheme other$authenticationScheme = other.getAuthenticationScheme();
                if (this$authenticationScheme == null) {
                    if (other$authenticationScheme != null) {
                        return false;
                    }
                } else if (!this$authenticationScheme.equals(other$authenticationScheme)) {
                    return false;
                }

                return true;
            }
        }
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public List<String> getScopes() {
        return this.scopes;
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public AbstractAuthenticationScheme getAuthenticationScheme() {
        return this.authenticationScheme;
    }

    @Override
    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    public int hashCode() {
        int result = super.hashCode();
        List<String> $scopes = this.getScopes();
        // Each field is folded in with multiplier 59, using 43 for null. With a base hash of 1 and
        // both fields null, the result is (1*59+43)*59+43 = 6061.
        result = result * 59 + ($scopes == null ? 43 : $scopes.hashCode());
        AbstractAuthenticationScheme $authenticationScheme = this.getAuthenticationScheme();
        result = result * 59 + ($authenticationScheme == null ? 43 : $authenticationScheme.hashCode());
        return result;
    }
}
