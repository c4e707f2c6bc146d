/*
 * Narrows ItemReader to HeaderCollection values and adds no members.
 */
package unnamed;

public interface ItemLoader extends ItemReader<HeaderCollection>{
}
