/*
 * Stands in for Samsung's clipboard data (see ClipboardExManager): the base of the formats held on the clipboard.
 */
package android.sec.clipboard.data;

public abstract class ClipboardData {
}
