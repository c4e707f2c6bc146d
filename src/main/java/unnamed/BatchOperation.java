//SKEL
package unnamed;
public class BatchOperation {}
