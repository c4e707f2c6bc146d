/*
 * A Settings type that can also report whether it is selected.
 */
package unnamed;

public interface Selectable extends Settings {
    boolean isSelected();
}
