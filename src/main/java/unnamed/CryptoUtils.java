//SKEL
package unnamed;
public class CryptoUtils {}
