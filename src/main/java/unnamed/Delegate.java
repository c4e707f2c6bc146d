package unnamed;

/**
 * An unbind request.
 */
public interface Delegate extends Selectable
{
}
