//SKEL
package unnamed;
public class AttachmentInfo {}
