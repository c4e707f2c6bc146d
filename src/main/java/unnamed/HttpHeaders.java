package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class HttpHeaders {

    /**
     * Kept in insertion order with duplicates allowed; every lookup matches names
     * case-insensitively.
     */
    public final ArrayList<Header> headers = new ArrayList<Header>();

    public static final String[] ignoredHeaders = {
            "X-Android-Attachment-StoreData"
    };

    /**
     * Adds this header.
     *
     * @param name  the name.
     * @param value the value.
     */
    public void add(String name, String value) {
        headers.add(new Header(name, value));
    }

    /**
     * Clears all header fields.
     */
    public void clear() {
        headers.clear();
    }

    /**
     * Returns the first value of this name.
     *
     * @param name the field name.
     * @return the value of the field, or null if there is none.
     */
    public String get(String name) {
        String[] vals = getAll(name);
        if (vals == null) return null;
        // getAll returns null rather than an empty array, so index 0 exists whenever this line is
        // reached.
        return vals[0];
    }

    /**
     * Returns all values of this name.
     *
     * @param name the field name.
     * @return the values of the field, or null if there are none.
     */
    public String[] getAll(String name) {
        ArrayList<String> found = new ArrayList<String>();
        for (Header header : headers)
            if (header.name.equalsIgnoreCase(name))
                found.add(header.value);

        if (found.size() == 0)
            return null;

        return found.toArray(new String[0]);
    }

    /**
     * Remove any header that matches this name.
     *
     * @param name the header name.
     */
    public void remove(String name) {
        ArrayList<Header> toRemove = new ArrayList<Header>();
        for (Header header : headers)
            if (header.name.equalsIgnoreCase(name))
                toRemove.add(header);
        // Matches are collected first because removing from the list inside its own for-each loop
        // would throw ConcurrentModificationException.
        headers.removeAll(toRemove);
    }

    /**
     * Sets this header.
     *
     * @param name  the name.
     * @param value the value.
     */
    public void set(String name, String value) {
        // A null name or value is ignored and any existing values stay in place.
        if (name == null || value == null)
            return;

        // Replacing removes every earlier value and moves the header to the end of the order.
        remove(name);
        add(name, value);
    }

    public void writeTo(OutputStream out) throws IOException {
        // Uses the platform default charset; the writer is flushed but not closed, so the caller's
        // stream stays open.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);

        for (Header header : headers) {
            // Ignored headers stay in the list and are returned by get, but are never written.
            if (!CollectionUtils.contains(ignoredHeaders, header.name)) {
                // Each header is written as "Name: value" plus CRLF; no blank line is written
                // after the block.
                writer.write(header.name + ": " + header.value + "\r\n");
            }
        }
        writer.flush();
    }

    @Override
    public String toString() {
        return headers == null ? null : headers.toString();
    }

    /**
     * A simple name/value class.
     */
    public static class Header {

        /**
         * The name.
         */
        public final String name;

        /**
         * The value.
         */
        public final String value;

        /**
         * Creates a new instance of Header.
         *
         * @param name  the name.
         * @param value the value.
         */
        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }

    }

}
