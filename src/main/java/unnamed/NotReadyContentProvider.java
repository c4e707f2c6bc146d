//SKEL
package unnamed;
public class NotReadyContentProvider {}
