//SKEL
package unnamed;
public class SearchResultSet {}
