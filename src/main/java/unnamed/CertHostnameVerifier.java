package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that matches the host against the certificate's first
 * common name and its DNS subject alternative names, falling back to the
 * untrusted-certificate policy and the hosts the user already trusted.
 */
public class CertHostnameVerifier implements HostnameChecker {

    public static final String TAG = "Yo";
    public String certificateNames = null;

    public String getCertificateNames() {
        return certificateNames;
    }

    public boolean verified = true;

    public boolean isVerified() {
        return verified;
    }

    /**
     * Verifies the host against the first peer certificate of the session.
     */
    @Override
    public final boolean verify(String host, SSLSession ssl) {

        try {
            X509Certificate x509 = (X509Certificate) ssl
                    .getPeerCertificates()[0];

            /*
             * get common names by parsing the X509Certificate Certificate's
             * subject name
             */
            final String[] cns = CertHostnameVerifier.getCommonNames(x509);

            /*
             * get the DNS subject alternative names of the certificate
             */
            final String[] subjectAlts = CertHostnameVerifier
                    .getSubjectAltDnsNames(x509);

            this.verifyHostnames(host, cns, subjectAlts);

        } catch (SSLException ssle) {
            verified = false;
            return false;
        }

        // if no exception is thrown by verify, cert is validated
        return true;
    }

    public void reset() {

        verified = true;
        certificateNames = null;
    }

    public final void verifyCertificate(final String host, final X509Certificate cert)
            throws SSLException {

        /*
         * get common names by parsing the X509Certificate Certificate's subject
         * name
         */

        final String[] cns = CertHostnameVerifier.getCommonNames(cert);

        /*
         * get the DNS subject alternative names of the certificate
         */
        final String[] subjectAlts = CertHostnameVerifier
                .getSubjectAltDnsNames(cert);

        this.verifyHostnames(host, cns, subjectAlts);
    }

    /**
     * Checks to see if the supplied hostname matches the first of the supplied
     * CNs or any of the DNS subject alternative names. If none matches and the
     * trusted hosts do not allow the mismatch, an SSLException is thrown.
     */
    public final void matchHostname(final String host, final String[] cns,
            final String[] subjectAlts, final boolean strictWithSubDomains)
            throws SSLException {

        /*
         * Build a list of names stored in the certificate
         */
        LinkedList<String> hostNames = new LinkedList<String>();

        /*
         * Only the first Common Name (CN) is used.
         */
        if (cns != null && cns.length > 0 && cns[0] != null) {
            hostNames.add(cns[0]);
        }

        /*
         * add all DNS subject alternate names verbatim.
         */
        if (subjectAlts != null) {
            for (final String subjectAlt : subjectAlts) {

                if (subjectAlt != null) {
                    hostNames.add(subjectAlt);
                }
            }
        }

        if (hostNames.isEmpty()) {

            String errorMessage = "Certificate for <" + host
                    + "> doesn't contain CN or DNS subjectAlt";
            throw new SSLException(errorMessage);
        }

        boolean match = false;
        StringBuffer names = new StringBuffer();

        String normalizedHost = host.trim().toLowerCase(Locale.ENGLISH);
        Iterator<String> it = hostNames.iterator();

        while (it.hasNext()) {

            // Don't trim the CN, though
            final String cn = it.next().toLowerCase(Locale.ENGLISH);

            names.append(cn);

            if (it.hasNext()) {
                names.append(",");
            }

            if (cn.startsWith("*.")
                    && cn.indexOf('.', 2) != -1
                    && isNotPublicSuffix(cn)
                    && !IpAddresses.isIpAddress(host)) {

                /*
                 * wildcard name: the host must end with the name after the "*"
                 */

                match = normalizedHost.endsWith(cn.substring(1));

                if (match && strictWithSubDomains) {
                    // In strict mode the host name must have as many "." as
                    // the wildcard name.
                    // E.g. "a.b.yyy.com" does not match *.yyy.com

                    int cnLength = countDots(cn);
                    int hostLength = countDots(normalizedHost);

                    match = cnLength == hostLength ? true : false;
                }

            } else {
                match = normalizedHost.equals(cn);
            }

            if (match) {
                break;
            }
        }

        if (!match && !acceptTrustedHosts(hostNames)) {
            FileLogger.logInfo(TAG, "host name doesn't match");
            this.certificateNames = names.toString();
            this.certificateNames = names.toString();
            throw new SSLException("hostname in certificate didn't match: <"
                    + host + "> !=" + names, new CodedException(
                    18, names.toString()));
        }
    }

    public static int countDots(String str) {

        final int len = str.length();
        int n = 0;

        for (int i = 0; i < len; i++) {
            final char chr = str.charAt(i);
            switch (chr) {
            case '.':
                n++;
            }
        }
        return n;
    }

    /**
     * Extracts the array of SubjectAlt DNS names from an X509Certificate.
     * Returns null if there aren't any.
     * 
     * @param cert
     *            X509Certificate
     * @return Array of SubjectALT DNS names stored in the certificate. Null if
     *         none.
     */
    public static String[] getSubjectAltDnsNames(X509Certificate cert) {

        final int subjectType = 2;
        final List<String> subjectAltList = new LinkedList<String>();
        Collection<List<?>> c = null;

        try {
            c = cert.getSubjectAlternativeNames();

        } catch (final CertificateParsingException cpe) {
            Logger.getLogger(CertHostnameVerifier.class.getSimpleName()).log(
                    Level.FINE, "Error parsing certificate.", cpe);
        }

        if (c != null) {

            for (List<?> aC : c) {

                @SuppressWarnings("unchecked")
                final List<Object> list = (List<Object>) aC;
                final int type = ((Integer) list.get(0)).intValue();

                if (type == subjectType) {
                    String s = (String) list.get(1);
                    subjectAltList.add(s);
                }
            }
        }

        if (!subjectAltList.isEmpty()) {
            final String[] subjectAlts = new String[subjectAltList.size()];
            subjectAltList.toArray(subjectAlts);
            return subjectAlts;
        } else {
            return null;
        }
    }

    /**
     * Extracts the array of Common Names from an X509Certificate. Returns null
     * if there aren't any.
     * 
     * @param cert
     *            X509Certificate
     * @return Array of common names stored in the certificate subject. Null if
     *         none.
     */
    public static String[] getCommonNames(X509Certificate cert) {

        final LinkedList<String> cnList = new LinkedList<String>();

        final String subjectPrincipal = cert.getSubjectX500Principal()
                .toString();
        final StringTokenizer st = new StringTokenizer(subjectPrincipal, ",");

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            int x = tok.indexOf("CN=");
            if (x >= 0) {
                String cn = tok.substring(x + "CN=".length());
                cnList.add(cn);
            }
        }

        if (!cnList.isEmpty()) {
            final String[] cns = new String[cnList.size()];
            cnList.toArray(cns);
            return cns;
        } else {
            return null;
        }
    }

    /**
     * Decides whether a host-name mismatch may be accepted: never when server
     * certificate validation is configured; otherwise under the ACCEPT_ALL
     * policy (which also stores the names as trusted hosts), or when one of the
     * names is already a trusted host.
     * 
     * @param accountCommonNameList
     *            the names found in the certificate
     * @return true if the mismatch is accepted
     */
    public final boolean acceptTrustedHosts(
            LinkedList<String> accountCommonNameList) {

        boolean allowHostMismatch = false;
        UntrustedCertPolicy trustedCertPolicy = null;
        Context ctx = null;
        boolean validateEmail = false;
        try {

            MaaS360PIMAppConfig config = AccountAuthStore.getInstance(false)
                    .getPimAppConfig();
            trustedCertPolicy = config.getUntrustedCertHandlingConfig();
            validateEmail = config.shouldValidateEmailServerCertificate();
            ctx = AccountAuthStore.getInstance(false).getContext();
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
        }

        if (validateEmail) {
            return allowHostMismatch;
        }

        /*
         * REJECT_ALL ignores even the hosts the user accepted earlier.
         */
        if (trustedCertPolicy == UntrustedCertPolicy.REJECT_ALL) {
            return allowHostMismatch;
        }

        for (String cn : accountCommonNameList) {

            String trustedHost = cn.toLowerCase(Locale.ENGLISH);

            if (trustedCertPolicy == UntrustedCertPolicy.ACCEPT_ALL) {

                synchronized (CertHostnameVerifier.class) {
                    if (trustedHosts == null) {
                        trustedHosts = new ArrayList<String>();
                    }

                    if (!trustedHosts.contains(trustedHost)) {

                        trustedHosts.add(trustedHost);
                        Account2.HostnameStore.store(ctx, trustedHost,
                                1);
                    }
                }
                allowHostMismatch = true;
            }
            else {
                if (trustedHosts != null
                        && trustedHosts.contains(trustedHost)) {
                    allowHostMismatch = true;
                    break;
                }
            }

        }

        return allowHostMismatch;
    }

    /*
     * Hosts accepted earlier, shared by all instances.
     */
    public static List<String> trustedHosts = null;

    public static void setTrustedHosts(List<String> trustedHosts) {
        CertHostnameVerifier.trustedHosts = trustedHosts;
    }

    public static final String[] PUBLIC_SUFFIXES = { "ac", "co", "com", "ed",
            "edu", "go", "gouv", "gov", "info", "lg", "ne", "net", "or", "org" };

    static {
        Arrays.sort(PUBLIC_SUFFIXES);
    }

    /**
     * Returns false for wildcard names such as *.co.uk whose base is a
     * second-level public suffix, true otherwise.
     * 
     * @param cn
     *            lower-case wildcard name
     * @return true if the wildcard may be used for matching
     */
    public static boolean isNotPublicSuffix(String cn) {

        if (cn.length() < 7 || cn.length() > 9) {
            return true;
        }

        if (cn.charAt(cn.length() - 3) != '.') {
            return true;
        }

        String sufix = cn.substring(2, cn.length() - 3);
        int idx = Arrays.binarySearch(PUBLIC_SUFFIXES, sufix);
        return idx < 0;
    }

    @Override
    public void verifyHostnames(String hostName, String[] commonNames,
            String[] subjectAlts) throws SSLException {
        matchHostname(hostName, commonNames, subjectAlts, false);
    }

    @Override
    public final String toString() {
        return "CUSTOMER_HOSTNAMVERIFIER";
    }
}
