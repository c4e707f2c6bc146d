/*
 * Plain Result holder pairing a Google sign-in account with its Status. Both public fields start
 * null until the caller sets them.
 */
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Result;

public class SignInResult
    implements Result
{
    public GoogleSignInAccount account;
    public Status status;

    public SignInResult()
    {
    }

    public GoogleSignInAccount getAccount()
    {
        return this.account;
    }

    @Override
	public Status getStatus()
    {
        return this.status;
    }
}
