//SKEL
package unnamed;
public class EventAttachment {}
