/*
 * Models the CUTYPE parameter: the constructor names it CUTYPE for the superclass and the shared
 * parameter factory, then stores the value after ValueFormatter.normalize without checking it
 * against an allowed set, and five shared instances cover the standard kinds.
 */
package unnamed;

public class CalendarUserType extends Parameter {
	
	private static final long serialVersionUID = -3134064324693983052L;

	public CalendarUserType(String value) {
		super("CUTYPE", ParameterFactory.getFactory());
		this.value = ValueFormatter.normalize(value);
	}
	
	public String value;
	
	@Override
	public final String getValue() {
		return value;
	}

	public static final CalendarUserType INDIVIDUAL = new CalendarUserType("INDIVIDUAL");

	public static final CalendarUserType GROUP = new CalendarUserType("GROUP");

	public static final CalendarUserType RESOURCE = new CalendarUserType("RESOURCE");

	public static final CalendarUserType ROOM = new CalendarUserType("ROOM");

	public static final CalendarUserType UNKNOWN = new CalendarUserType("UNKNOWN");
}
