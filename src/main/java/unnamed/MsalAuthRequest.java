package unnamed;

import java.util.Map;

/**
 * What a token request to MSAL asks for: the resource, the app registration (client id, redirect
 * URI, authority), the account (its id or user name), whether an interactive sign-in may follow
 * and the extra parameters or headers the policy adds.
 */
public class MsalAuthRequest {
    public static final String DEFAULT_AUTHORITY = "https://login.microsoftonline.com/common";

    public final String resource;
    public final String authority;
    public final String clientId;
    public final String redirectUri;
    public final String accountId;
    public final boolean interactiveAllowed;
    public final boolean useBroker;
    public final boolean skipCertCheck;
    public final Map<String, String> extraParams;

    public MsalAuthRequest(String resource, String authority, String clientId, String redirectUri, String accountId,
            boolean interactiveAllowed, boolean useBroker, boolean skipCertCheck, Map<String, String> extraParams) {
        this.resource = resource;
        this.authority = authority;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.accountId = accountId;
        this.interactiveAllowed = interactiveAllowed;
        this.useBroker = useBroker;
        this.skipCertCheck = skipCertCheck;
        this.extraParams = extraParams;
    }

    public String getResource() {
        return resource;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isInteractiveAllowed() {
        return interactiveAllowed;
    }

    /**
     * The authority the token is asked from: the request's own or the common one.
     */
    public String getTokenRequestConfig() {
        return authority != null && !authority.isEmpty() ? authority : DEFAULT_AUTHORITY;
    }
}
