package unnamed;

import com.microsoft.identity.common.java.nativeauth.providers.NativeAuthOAuth2Configuration;
import com.microsoft.identity.common.java.nativeauth.providers.NativeAuthRequestProvider;
import com.microsoft.identity.common.java.nativeauth.providers.NativeAuthResponseHandler;
import com.microsoft.identity.common.java.net.UrlConnectionHttpClient;
import com.microsoft.identity.common.java.providers.oauth2.OAuth2StrategyParameters;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Creates {@link AuthStrategy} instances.
 */
public final class StrategyFactory {

    /**
     * Single shared holder through which create is called.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * A companion object which holds {@link #create}
     * used for creating an instance of {@link AuthStrategy}
     */
    public static final class Companion {
        /**
         * The marker argument is ignored, and this delegates to the no-arg constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Builds the sign-in, sign-up and password reset flows, each with the default HTTP
         * client, a request provider for the config and a response handler, and passes them to
         * a new {@link AuthStrategy}.
         *
         * @param config             The config object
         * @param strategyParameters Parameters specific to a type of authorization strategy.
         * @return An instance of AuthStrategy
         */
        public final AuthStrategy create(
                final NativeAuthOAuth2Configuration config,
                final OAuth2StrategyParameters strategyParameters) {
            // Both arguments are checked before any flow or HTTP client is obtained.
            Intrinsics.checkNotNullParameter(config, "config");
            Intrinsics.checkNotNullParameter(strategyParameters, "strategyParameters");

            // Each flow gets its own request provider and response handler, built from the same
            // config. Each flow obtains its client through getDefaultInstance().
            final SignInFlow signInFlow = new SignInFlow(
                    UrlConnectionHttpClient.getDefaultInstance(),
                    new NativeAuthRequestProvider(config),
                    new NativeAuthResponseHandler()
            );
            final SignUpFlow signUpFlow = new SignUpFlow(
                    UrlConnectionHttpClient.getDefaultInstance(),
                    new NativeAuthRequestProvider(config),
                    new NativeAuthResponseHandler()
            );

            final PasswordResetFlow passwordResetFlow = new PasswordResetFlow(
                    UrlConnectionHttpClient.getDefaultInstance(),
                    new NativeAuthRequestProvider(config),
                    new NativeAuthResponseHandler()
            );

            // Argument order must match AuthStrategy's constructor: parameters, config, then
            // sign-in, sign-up and password reset flows.
            return new AuthStrategy(strategyParameters, config,
                    signInFlow,
                    signUpFlow,
                    passwordResetFlow
            );
        }

        public Companion() {
        }
    }
}
