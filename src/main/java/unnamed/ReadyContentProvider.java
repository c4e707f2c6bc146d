//SKEL
package unnamed;
public class ReadyContentProvider {}
