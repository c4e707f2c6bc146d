package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

/**
 * A client of one API: its methods are read against the API's connected client.
 */
public abstract class ApiClientBase<O extends Api.ApiOptions> extends GoogleApi<O> {

    public ApiClientBase(Activity activity, Api<O> api, O options, StatusExceptionMapper exceptionMapper) {
        super(activity, api, options, exceptionMapper);
    }

    public ApiClientBase(Context context, Api<O> api, O options, StatusExceptionMapper exceptionMapper) {
        super(context, api, options, exceptionMapper);
    }

    /**
     * Runs the method on the connected client; the task completes with the method's result.
     */
    public <ResultT> Task<ResultT> execute(ApiMethod<unnamed.Api.ClientBase, ResultT> method) {
        return doRead(TaskApiCall.<Api.AnyClient, ResultT>builder()
                .run((client, callback) -> method.invoke((unnamed.Api.ClientBase) client, callback))
                .setMethodKey(method.getMethodId())
                .build());
    }
}
