/*
 * Client for the FIDO2 API that turns registration and sign requests into tasks yielding a
 * PendingIntent. Both constructors share one static Api and ClientKey with no options. Each
 * request method wraps its argument in an executor, builds an ApiMethod with a fixed limit value
 * and hands it to the inherited execute.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.tasks.Task;

public class Fido2Client extends ApiClientBase<Api.ApiOptions.NoOptions> {

    public static final Api.ClientKey clientKey = new Api.ClientKey<>();
    public static final Api api = new Api<>("Fido.FIDO2_API",new Fido2ApiImpl() , clientKey);

    @Deprecated
    public Fido2Client(Activity activity) {
        super(activity, api, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    @Deprecated
    public Fido2Client(Context context) {
        super(context, api, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    public Task<PendingIntent> getRegisterIntent(AuthRequestOptions options) {
        return execute(ApiMethod.builder().setExecutor(new RegisterOperation(this, options)).setLimit(5407).build());
    }

    public Task<PendingIntent> getSignIntent(SignRequest callback) {
        return execute(ApiMethod.builder().setExecutor(new ServiceCallbackAdapter(this, callback)).setLimit(5408).build());
    }
}
