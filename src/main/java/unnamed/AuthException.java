/*
 * Carries an ADAL error code together with details of a failed HTTP exchange: a status code, a map
 * of single-valued entries and a map of multi-valued headers. These details come from a wrapped
 * AuthException cause, an HttpWebResponse or an ADAL AuthenticationResult. Setters can replace
 * them afterwards. getMessage prefers the exception's own message and otherwise falls back to the
 * error code's localized description.
 */
package unnamed;

import android.content.Context;

import com.microsoft.identity.common.java.net.HttpResponse;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.Logger;
import com.microsoft.identity.common.adal.internal.net.HttpWebResponse;
import com.microsoft.identity.common.adal.internal.util.ExceptionExtensions;
import com.microsoft.identity.common.adal.internal.util.HashMapExtensions;

public class AuthException extends Exception {
    static final long serialVersionUID = 1L;
    public ADALError errorCode;
    public HashMap<String, String> headers = null;
    public HashMap<String, List<String>> multiValueHeaders = null;
    /**
     * -1 means no status code has been recorded.
     */
    public int statusCode = -1;

    public AuthException() {
    }

    public AuthException(ADALError errorCode) {
        this.errorCode = errorCode;
    }

    public AuthException(ADALError errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AuthException(ADALError errorCode, String message, HttpWebResponse response) {
        super(message);
        this.errorCode = errorCode;
        this.populateFromResponse(response);
    }

    public AuthException(ADALError errorCode, String message, Throwable throwable) {
        super(message, throwable);
        this.errorCode = errorCode;
        // Only a cause that is itself an AuthException passes on its status and maps. The maps are
        // shallow-copied, so adding or removing entries on the cause later does not show here.
        if (throwable != null) {
            if (throwable instanceof AuthException) {
                AuthException exception = (AuthException) throwable;
                this.statusCode = exception.getStatusCode();
                if (exception.getHeaders() != null) {
                    this.headers = new HashMap(exception.getHeaders());
                }

                if (exception.getMultiValueHeaders() != null) {
                    this.multiValueHeaders = new HashMap(exception.getMultiValueHeaders());
                }
            }

        }
    }

    public AuthException(ADALError errorCode, String message, HttpWebResponse response, Throwable throwable) {
        // The cause's details are copied first, then the response overwrites them. A non-null
        // response always replaces the status code, but replaces each map only when the response
        // supplies that part.
        this(errorCode, message, throwable);
        this.populateFromResponse(response);
    }

    public ADALError getErrorCode() {
        return this.errorCode;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public HashMap<String, List<String>> getMultiValueHeaders() {
        return this.multiValueHeaders;
    }

    public String getErrorMessage(Context context) {
        String message = super.getMessage();
        // The error code supplies the text only when the own message fails the StringUtils
        // emptiness check. When there is no error code either, the result is null.
        if (!StringUtils.isEmpty(message)) {
            return message;
        } else {
            return this.errorCode != null ? this.errorCode.getLocalizedDescription(context) : null;
        }
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void populateFromResponse(HttpWebResponse response) {
        if (response != null) {
            this.statusCode = response.getStatusCode();
            if (response.getResponseHeaders() != null) {
                // The multi-valued map takes the raw response headers, while headers is filled
                // from the body parsed as JSON.
                this.multiValueHeaders = new HashMap<>(response.getResponseHeaders());
            }

            if (response.getBody() != null) {
                try {
                    this.headers = new HashMap<>(HashMapExtensions.getJsonResponse(response));
                } catch (JSONException exception) {
                    Logger.e(AuthException.class.getSimpleName(),
                                                               "Json exception", ExceptionExtensions.getExceptionMessage(exception), ADALError.SERVER_INVALID_JSON_RESPONSE);
                }
            }

        }
    }

    @Override
    public String getMessage() {
        // Passes a null context, so the error code's description is looked up without one.
        return this.getErrorMessage(null);
    }

    public void populateFromAdalResult(AuthenticationResult result) {
        if (result != null) {
            // Unlike populateFromResponse, these maps are stored as given rather than copied, and
            // a null result leaves every field unchanged.
            this.headers = result.getHttpResponseBody();
            this.multiValueHeaders = result.getHttpResponseHeaders();
            this.statusCode = result.getServiceStatusCode();
        }

    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setMultiValueHeaders(HashMap<String, List<String>> multiValueHeaders) {
        this.multiValueHeaders = multiValueHeaders;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
