//SKEL
package unnamed;
public class DatabaseSchema {}
