//SKEL
package unnamed;
public class MimeTypes {}
