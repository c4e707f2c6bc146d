/*
 * An XML event that also exposes a label and a target string.
 */
package unnamed;

import javax.xml.stream.events.XMLEvent;

public interface TargetHolder extends XMLEvent {
   String getLabel();
   String getTarget();
}
