package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

/**
 * Checks a host name against the common names and DNS subject alternative names of a certificate.
 */
public interface HostnameChecker extends HostnameVerifier {

    void verifyHostnames(String host, String[] commonNames, String[] subjectAlts) throws SSLException;
}
