package unnamed;

/**
 * Base of the date values; its one subclass, DefaultDateValue, adds nothing, and nothing calls a
 * member of either.
 */
public class DateValueBase {
}
