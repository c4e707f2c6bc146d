//SKEL
package unnamed;
public class UriHelper {}
