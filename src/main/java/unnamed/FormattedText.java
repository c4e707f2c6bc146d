package unnamed;

/**
 * A message that writes its text into a given builder, so logging needs no string of its own.
 */
public interface FormattedText
{
    void formatTo( StringBuilder buffer );
}
