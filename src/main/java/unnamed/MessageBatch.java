//SKEL
package unnamed;
public class MessageBatch {}
