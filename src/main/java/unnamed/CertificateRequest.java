/*
 * Holds the target, issuer and subject distinguished names and a key algorithm for a certificate
 * generation request, and tags each instance with a fixed dotted identifier at construction. The
 * fields are public, and the overridden accessors only read or write them, so setting a field
 * directly has the same effect as calling its setter.
 */
package unnamed;

public class CertificateRequest
extends AbstractRequest
implements EncodedValue {

	
	public String subjectDn;
	public String issuerDn;
	public String targetDn;
	public String keyAlgorithm;

	public CertificateRequest() {
		// The identifier is applied before any field is set, so every instance carries it even
		// while all four strings are still null.
		withValue("1.3.6.1.4.1.18060.0.1.8");
	}

	@Override
	public String getTargetDn() {
		return targetDn;
	}

	@Override
	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	@Override
	public String getIssuerDn() {
		return issuerDn;
	}

	@Override
	public String getSubjectDn() {
		return subjectDn;
	}

	@Override
	public void setTargetDn(String targetDn) {
		this.targetDn = targetDn;
		
	}

	@Override
	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
		
	}

	@Override
	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
		
	}

	@Override
	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
		
	}
	
	
	public String  toString() {
		// Null fields print as the text null, because string concatenation converts them that way.
		return "Certficate Generation Object { " + " Target Dn: " + targetDn 
				+ ", Issuer Dn: " + issuerDn
				+ ", Subject Dn: " + subjectDn
				+ ", Key Algorithm: " + keyAlgorithm
				+ " }";
	}
	
}
