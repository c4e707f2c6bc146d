package unnamed;

/**
 * One observance (STANDARD or DAYLIGHT) of a time zone definition: from its DTSTART, repeated by
 * its RRULE, local time is UTC plus TZOFFSETTO.
 */
public abstract class AbstractTimeRule extends Component {

    private static final long serialVersionUID = 1L;

    public AbstractTimeRule(String name, PropertyFactory properties) {
        super(name, properties);
    }
}
