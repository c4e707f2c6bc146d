/*
 * Wraps an HttpURLConnection's response and follows temporary redirects by hand. execute reads the
 * response code and hands a 302 to getRedirectedResponse, which opens each new connection through
 * ReaderOptions, copies timeouts and headers, resends POST data when needed and recurses hop by
 * hop. execute then marks the result auth-failed when a 401 or 403 arrives after the client key
 * manager was used during the request. Callers read the body once through getInputStream, which
 * unwraps gzip, and release the connection with close.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;

public class HttpResult {

  /**
   * Set by getInputStream; non-null means the body was already handed out and cannot be requested
   * again.
   */
  public InputStream stream;
  public final HttpURLConnection connection;
  /**
   * True after close, or after execute flags an auth failure; either way getInputStream then
   * throws.
   */
  public boolean closed;
  /**
   * Captured once at construction; HttpURLConnection gives -1 when no length was sent, so only an
   * explicit 0 counts as no content.
   */
  public final int contentLength;
  public int responseCode;
  /**
   * When true, getResponseCode reports 401 whatever code the server actually sent.
   */
  public boolean authFailed;
  public static final String TAG = "Dv";

  public HttpResult(HttpURLConnection connection, int responseCode) {
    super();
    this.authFailed = false;
    this.contentLength = connection.getContentLength();
    this.responseCode = responseCode;
    this.connection = connection;
  }

  /**
   * Any exception, checked or not, leaves through sneakyThrow unchanged, so IOExceptions reach
   * callers without a throws clause.
   */
  public static HttpResult execute(ReaderOptions builder, HttpURLConnection connection,
      byte[] postData, String command, KeyManager keyManager) {
    try {
      // Recorded before any redirect so forced hops can go back to the caller's method.
      String originalMethod = connection.getRequestMethod();
      // Lets the key manager say whether it was used during this request rather than earlier.
      long start = System.currentTimeMillis();

      // An interrupted thread stops before blocking on the network.
      if (Thread.currentThread().isInterrupted()) {
        connection.disconnect();
        throw new IOException("Thread has been interrupted");
      }

      int responseCode;
      // A first failure reading the code is logged and the call retried once; a second failure
      // propagates.
      try {
        responseCode = connection.getResponseCode();
      } catch (Exception e) {
        FileLogger.logError(TAG, e, "Http request caught exception: ");
        responseCode = connection.getResponseCode();
      }
      HttpResult result = new HttpResult(connection, responseCode);
      // Only 302 is followed here; other redirect codes are returned as they are.
      if (result.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
        result = getRedirectedResponse(0, builder, connection.getURL().toString(),
            postData, command, originalMethod, result, false);
      }

      // 401 or 403 becomes an auth failure only over HTTPS with a CertKeyManager that was accessed
      // since start; closed is set too, so getInputStream refuses afterwards.
      if (isAuthError(result.responseCode)) {
        if (connection instanceof HttpsURLConnection && keyManager != null) {
          if (keyManager instanceof SslFactoryCache.CertKeyManager) {
            if (((SslFactoryCache.CertKeyManager) keyManager)
                .isAccessedSince(start)) {
              result.authFailed = true;
              result.closed = true;
            }
          }
        }
      }
      return result;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean isAuthError(int responseCode) {
    return (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
        || responseCode == HttpURLConnection.HTTP_FORBIDDEN);
  }

  public static boolean isRetryWithCode(int responseCode) {
    return (responseCode == 449
        || responseCode == HttpURLConnection.HTTP_FORBIDDEN);
  }

  /**
   * Follows one redirect hop and recurses for further hops. count is the hop number and initialUrl
   * the URL first requested. usePost asks to re-request the current URL with originalMethod
   * instead of following Location.
   */
  public static HttpResult getRedirectedResponse(int count, ReaderOptions builder,
      String initialUrl, byte[] postData, String command, String originalMethod,
      HttpResult result, boolean usePost) throws IOException {

    FileLogger.logInfo(TAG, "getRedirectedResponse count=" + count + " originalMethod="
        + originalMethod + " forceOriginalMethod=" + usePost + " initialUrl=" + initialUrl);

    // count starts at 0, so at most 21 hops run before the last result is returned unfollowed.
    if (count > 20) {
      // Sanity check to avoid infinitely looping on redirects
      FileLogger.logWarning(TAG, "Too many redirects, aborting");
      return result;
    }

    HttpURLConnection oldConnection = result.connection;
    String newUrl;

    if (usePost) {
      // A forced hop re-requests the URL the previous hop reached.
      newUrl = oldConnection.getURL().toString();
    } else {
      newUrl = result.connection.getHeaderField("Location");
      if (newUrl == null) {
        FileLogger.logWarning(TAG, "Received redirection but URL was null, aborting");
        return result;
      }

      try {
        Uri uri = Uri.parse(newUrl);
        if (!uri.isAbsolute()) {
          FileLogger.logInfo(TAG, "Redirection to URL ", uri.toString(), " is not absolute.");
          Uri.Builder uriBuilder = uri.buildUpon();
          Uri oldUri = Uri.parse(oldConnection.getURL().toString());
          uriBuilder.scheme(oldUri.getScheme());
          uriBuilder.authority(oldUri.getAuthority());
          newUrl = uriBuilder.build().toString();
          FileLogger.logInfo(TAG, "Redirecting to absolute URL ", newUrl);
        }

      } catch (Exception e) {
        throw new IOException("Cannot process new URL during redirection: "
            + newUrl, e);
      }
    }

    // Landing on the URL first requested forces the original method; a forced hop always ends the
    // chain, since its method matches originalMethod.
    if (newUrl.equals(initialUrl)) {
      // Sanity check to avoid looping on redirects that match the URL
      usePost = true;
    }
    // Plain redirects are followed with GET; only a forced hop keeps originalMethod, for example
    // POST.
    String newMethod = usePost ? originalMethod : "GET";
    // The body is resent only when this hop uses POST and there is non-empty data.
    boolean sendCommandData = newMethod.equals("POST") && postData != null
        && postData.length > 0;
    boolean sendMail = false;
    // These mail commands change the POST headers set below.
    if (command != null) {
      if (command.startsWith("SendMail")
          || command.startsWith("SmartForward")
          || command.startsWith("SmartReply")) {
        sendMail = true;
      }
    }
    FileLogger.logInfo(TAG, "Following redirect with method "
        + newMethod + " to " + newUrl);

    HttpURLConnection connection = builder.openConnection(newUrl);
    connection.setDoInput(true);
    connection.setRequestMethod(newMethod);

    // Redirects are followed by this method
    connection.setInstanceFollowRedirects(false);

    // Both timeouts carry over from the previous hop.
    int originalTimeout = oldConnection.getReadTimeout();
    connection.setReadTimeout(originalTimeout);
    connection.setConnectTimeout(oldConnection.getConnectTimeout());

    builder.setConnectionHeaders(connection, true, oldConnection.getReadTimeout());

    if (newMethod.equals("POST")) {
      builder.setPostHeaders(connection, sendMail, sendCommandData);
    }

    // The previous connection is released before the new request; failures there are ignored.
    try {
      oldConnection.disconnect();
    } catch (Exception e) {
      // Ignored
    }

    // Fixed-length streaming sends exactly postData.length bytes; on a write failure the new
    // connection is dropped before the exception is rethrown.
    if (sendCommandData) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Length",
          Integer.toString(postData.length));
      connection.setFixedLengthStreamingMode(postData.length);

      try {
        OutputStream os = connection.getOutputStream();
        try {
          os.write(postData);
        } finally {
          os.close();
        }
      } catch (IOException e) {
        connection.disconnect();
        throw e;
      }
    }

    // Ensure we have a link to the active connection
    synchronized (builder.getConnectionLock()) {
      // Published under the builder's lock so the builder refers to the connection now in flight.
      builder.activeConnection = connection;
    }

    if (Thread.currentThread().isInterrupted()) {
      connection.disconnect();
      throw new IOException("Thread has been interrupted");
    }

    int responseCode;
    try {
      responseCode = connection.getResponseCode();
    } catch (Exception e) {
      FileLogger.logError(TAG, e, "Http request caught exception: ");
      responseCode = connection.getResponseCode();
    }
    // Any non-200 reply to an unforced hop recurses: another 302 is followed normally, and any
    // other code forces a retry of the current URL with originalMethod.
    if (responseCode != HttpURLConnection.HTTP_OK && !usePost) {
      if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
        return getRedirectedResponse(count + 1, builder, initialUrl, postData, command,
            originalMethod, new HttpResult(connection, responseCode), false);
      } else {
        return getRedirectedResponse(
            count + 1, builder, initialUrl, postData, command, originalMethod,
            new HttpResult(connection, responseCode),
            true); // Force originalMethod
      }
    } else if (!originalMethod.equals(newMethod)) {
      // A 200 reached by GET when the caller used another method repeats that URL with the
      // original method: POST to A, 302 to B, GET B returns 200, then B is requested again with
      // POST.
      return getRedirectedResponse(
          count + 1, builder, initialUrl, postData, command, originalMethod,
          new HttpResult(connection, responseCode),
          true); // Force originalMethod
    } else {
      // Reached when this hop used originalMethod and, unless it was forced, got 200.
      return new HttpResult(connection, responseCode);
    }
  }

  /**
   * Only the first call has an effect; it disconnects and closes a gzip-wrapped stream.
   */
  public void close() {
    if (!this.closed) {
      if (this.connection != null) {
        this.connection.disconnect();
      }
      if (stream instanceof GZIPInputStream) {
        try {
          stream.close();
        } catch (IOException e) {
          // Ignored
        }
      }

      this.closed = true;
    }
  }

  public String getHeader(String name) {
    return connection == null ? null : connection.getHeaderField(name);
  }

  /**
   * An unknown length (-1) does not count as no content.
   */
  public boolean hasNoContent() {
    return contentLength == 0;
  }

  /**
   * A second call, or a call after close, throws IllegalStateException. When the connection has no
   * body, null is returned and the stream stays unclaimed, so a later call is still allowed.
   */
  public InputStream getInputStream() {
    if (stream != null || closed) {
      throw new IllegalStateException(
          "Can't reuse stream or get closed stream");
    }
    InputStream is = null;
    try {
      is = connection.getInputStream();
      String contentEncoding = connection.getContentEncoding();
      // Content-Encoding is compared case-insensitively, so GZIP and gzip are both unwrapped.
      if (contentEncoding != null
          && contentEncoding.toLowerCase(Locale.US).equals("gzip")) {
        is = new GZIPInputStream(is);
      }
    } catch (IllegalStateException e) {
      // No input stream
    } catch (IOException e) {
      // No input stream
    }

    stream = is;
    return stream;
  }

  public int getContentLength() {
    return contentLength;
  }

  public int getResponseCode() {
    return authFailed ? HttpURLConnection.HTTP_UNAUTHORIZED : responseCode;
  }

  public boolean isAuthFailed() {
    return authFailed;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Never returns normally; the RuntimeException return type only lets callers write throw
    // sneakyThrow(t).
    throw (T) thrown;
  }
}
