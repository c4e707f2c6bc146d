/*
 * Adds a verify form that checks a host against given name arrays and signals failure by throwing
 * SSLException.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

/**
 * Envelope for SSL HostnameVerifier.
 */
public interface SslHostnameVerifier extends HostnameVerifier {

    void verify(String host, String[] cns,
      String[] subjectAlts) throws SSLException;

}
