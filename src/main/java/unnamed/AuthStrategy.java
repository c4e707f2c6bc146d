/*
 * Bundles one app registration's strategy parameters and native-auth configuration with its
 * sign-in, sign-up and password reset flow objects, in final fields that only the constructor
 * sets; nothing here reads or checks them.
 */
package unnamed;

import com.microsoft.identity.common.java.nativeauth.providers.NativeAuthOAuth2Configuration;
import com.microsoft.identity.common.java.providers.oauth2.OAuth2StrategyParameters;

/**
 * The native-auth strategy of one app registration: its sign-in, sign-up and password reset flows.
 */
public class AuthStrategy {
    public final OAuth2StrategyParameters strategyParameters;
    public final NativeAuthOAuth2Configuration config;
    public final SignInFlow signInFlow;
    public final SignUpFlow signUpFlow;
    public final PasswordResetFlow passwordResetFlow;

    /**
     * Each argument is stored by reference exactly as given, null included.
     */
    public AuthStrategy(OAuth2StrategyParameters strategyParameters, NativeAuthOAuth2Configuration config,
            SignInFlow signInFlow, SignUpFlow signUpFlow, PasswordResetFlow passwordResetFlow) {
        this.strategyParameters = strategyParameters;
        this.config = config;
        this.signInFlow = signInFlow;
        this.signUpFlow = signUpFlow;
        this.passwordResetFlow = passwordResetFlow;
    }
}
