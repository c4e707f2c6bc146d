//SKEL
package unnamed;
public class EmailProviderContract {}
