/*
 * A concrete subclass of DateValueBase that adds no fields or methods.
 */
package unnamed;

public class DefaultDateValue extends DateValueBase
{

}
