package unnamed;

import com.microsoft.identity.common.java.nativeauth.authorities.NativeAuthCIAMAuthority;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * The parameters every native-auth command takes: the authority it goes to and the challenge
 * types the app supports.
 */
@Getter
@EqualsAndHashCode
@SuperBuilder(toBuilder = true)
public abstract class BaseSignInTokenParameters {
    public final NativeAuthCIAMAuthority authority;

    public final List<String> challengeType;

    public abstract boolean hasChanged();

    /**
     * The parameters as text fit for the log.
     */
    public abstract String describe();
}
