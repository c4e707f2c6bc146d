/*
 * Turns an iCalendar stream into an ICalendar. read() builds a tree of Node components from the
 * unfolded content lines. parse() then turns each top-level VTIMEZONE into a ParameterSink kept in
 * zones, and builds the calendar's own properties and one Component per child through build() and
 * addProperties(). zones is shared state: it must be filled before addProperties runs, because a
 * property with a TZID looks its zone up there and otherwise falls back to the platform zone of
 * that id. zones is never cleared, so definitions from an earlier parse() on the same instance
 * stay in use.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads iCalendar text (RFC 5545): unfolds continuation lines, splits each content line into
 * name, parameters and value, nests components by BEGIN/END, and builds the calendar with its
 * properties. Times with a TZID are read in that zone: the platform zone of that id, or else the
 * zone its VTIMEZONE describes (standard and daylight offsets and yearly change rules).
 */
public class CalendarParser {

    /**
     * Optional signed week number followed by a two-letter day: "-1SU" gives groups "-1" and "SU",
     * while plain "SU" leaves group 1 null.
     */
    public static final Pattern BYDAY = Pattern.compile("([+-]?\\d+)?(SU|MO|TU|WE|TH|FR|SA)");
    /**
     * Two letters per day starting at Sunday, so a day's index divided by 2 is its offset from
     * Sunday: "TU" sits at 4, giving 2.
     */
    public static final String DAYS = "SUMOTUWETHFRSA";

    /** One content line. */
    public static final class Line {
        /**
         * Number of the first physical line of the unfolded line, reported in parse errors.
         */
        public final int lineNo;
        public final String name;
        /**
         * Each entry is {name, value} as written and in order; names are not upper-cased and
         * quotes stay in the value.
         */
        public final List<String[]> parameters = new ArrayList<String[]>();
        /**
         * Everything after the first colon outside quotes, set by split once the parameters are
         * read.
         */
        public String value;

        public Line(int lineNo, String name) {
            this.lineNo = lineNo;
            this.name = name;
        }
    }

    /** A component as read: its lines and its sub-components. */
    public static final class Node {
        public final String name;
        public final List<Line> lines = new ArrayList<Line>();
        public final List<Node> children = new ArrayList<Node>();

        public Node(String name) {
            this.name = name;
        }

        /**
         * Value of the first line with this name, or null when there is none; pass the name
         * upper-case, since line names are stored upper-cased.
         */
        public String value(String property) {
            for (Line line : lines) {
                if (line.name.equals(property)) {
                    return line.value;
                }
            }
            return null;
        }
    }

    /**
     * Keyed by TZID exactly as written, so lookups are case-sensitive; a later VTIMEZONE with the
     * same TZID replaces an earlier one.
     */
    public final Map<String, ParameterSink> zones = new HashMap<String, ParameterSink>();

    public ICalendar parse(InputStream in) throws IOException, IcsParseException {
        Node root = read(in);
        // Only the root's direct children are scanned, so a VTIMEZONE nested deeper is not
        // registered.
        for (Node child : root.children) {
            if (child.name.equals("VTIMEZONE") && child.value("TZID") != null) {
                String tzid = child.value("TZID");
                zones.put(tzid, new ParameterSink(tzid, toZone(tzid, child)));
            }
        }
        ICalendar calendar = new ICalendar(PropertyName.forName(root.name));
        addProperties(root, calendar.properties);
        for (Node child : root.children) {
            // VTIMEZONE children are built here too, so they also appear among the calendar's
            // components.
            calendar.components.add(build(child));
        }
        return calendar;
    }

    /**
     * A physical line starting with a space or tab is appended, minus that first character, to the
     * pending logical line; any other line first flushes the pending one and then starts a new
     * one. The loop runs once more at end of input (raw null) so the last pending line is flushed
     * before the break. Example: "SUMMARY:Lo" followed by " ng" gives "SUMMARY:Long".
     */
    public Node read(InputStream in) throws IOException, IcsParseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<Node> stack = new ArrayList<Node>();
        Node root = null;
        StringBuilder logical = null;
        int logicalNo = 0;
        int lineNo = 0;
        String raw;
        while (true) {
            raw = reader.readLine();
            lineNo++;
            // A space- or tab-led line with no pending logical line is not folded; it starts a
            // logical line of its own.
            if (raw != null && !raw.isEmpty() && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t') && logical != null) {
                logical.append(raw, 1, raw.length());
                continue;
            }
            // Empty physical lines give an empty builder and are skipped.
            if (logical != null && logical.length() > 0) {
                Line line = split(logical.toString(), logicalNo);
                if (line.name.equals("BEGIN")) {
                    // Names are upper-cased so that END matches BEGIN regardless of case.
                    Node node = new Node(line.value.toUpperCase());
                    if (root == null) {
                        root = node;
                    } else if (stack.isEmpty()) {
                        // Only one top-level component is allowed; a BEGIN after the root has
                        // closed is rejected.
                        throw new IcsParseException("Content after END:" + root.name, logicalNo);
                    } else {
                        stack.get(stack.size() - 1).children.add(node);
                    }
                    stack.add(node);
                } else if (line.name.equals("END")) {
                    // END must close the innermost open component, so BEGIN:A, BEGIN:B, END:A
                    // fails here.
                    if (stack.isEmpty() || !stack.get(stack.size() - 1).name.equals(line.value.toUpperCase())) {
                        throw new IcsParseException("Unexpected END:" + line.value, logicalNo);
                    }
                    stack.remove(stack.size() - 1);
                } else if (stack.isEmpty()) {
                    throw new IcsParseException("Property " + line.name + " outside a component", logicalNo);
                } else {
                    stack.get(stack.size() - 1).lines.add(line);
                }
            }
            if (raw == null) {
                break;
            }
            logical = new StringBuilder(raw);
            // Errors point at the first physical line of the logical line.
            logicalNo = lineNo;
        }
        if (root == null) {
            throw new IcsParseException("No calendar data", lineNo);
        }
        if (!stack.isEmpty()) {
            throw new IcsParseException("Missing END:" + stack.get(stack.size() - 1).name, lineNo);
        }
        return root;
    }

    /** NAME;PARAM=value;PARAM="quoted:value":value */
    public static Line split(String text, int lineNo) throws IcsParseException {
        // The name runs up to the first ';' or ':'; an empty name or a line with neither delimiter
        // is rejected. Each ';' starts a parameter that runs to the next ';' or ':' outside double
        // quotes, so a quoted colon stays in the parameter. Example: DTSTART;TZID="A:B":V gives
        // name DTSTART, parameter {TZID, "A:B"} with the quotes kept, and value V.
        int i = 0;
        int n = text.length();
        while (i < n && text.charAt(i) != ';' && text.charAt(i) != ':') {
            i++;
        }
        if (i == 0 || i == n) {
            throw new IcsParseException("Invalid content line [" + text + "]", lineNo);
        }
        Line line = new Line(lineNo, text.substring(0, i).toUpperCase());
        while (text.charAt(i) == ';') {
            int start = ++i;
            boolean quoted = false;
            while (i < n && (quoted || (text.charAt(i) != ';' && text.charAt(i) != ':'))) {
                if (text.charAt(i) == '"') {
                    quoted = !quoted;
                }
                i++;
            }
            // Reached the end without a value colon, for example because a quote was never closed.
            if (i == n) {
                throw new IcsParseException("Missing value in [" + text + "]", lineNo);
            }
            String parameter = text.substring(start, i);
            int eq = parameter.indexOf('=');
            // Rejects a parameter with no '=' or with an empty name; an empty parameter value is
            // accepted.
            if (eq <= 0) {
                throw new IcsParseException("Invalid parameter [" + parameter + "]", lineNo);
            }
            line.parameters.add(new String[] {parameter.substring(0, eq), parameter.substring(eq + 1)});
        }
        // The value may itself contain colons, since only the first delimiter after the parameters
        // is used.
        line.value = text.substring(i + 1);
        return line;
    }

    /**
     * Children are built and added only under VEVENT; the children of any other component are not
     * carried over.
     */
    public Component build(Node node) throws IcsParseException {
        Component component;
        if (node.name.equals("VEVENT")) {
            VEvent event = new VEvent(new PropertyFactory());
            for (Node child : node.children) {
                event.components.add(build(child));
            }
            component = event;
        } else if (node.name.equals("DAYLIGHT")) {
            component = new DaylightTimeRule(new PropertyFactory());
        } else {
            component = new Component(node.name);
        }
        addProperties(node, component.getProperties());
        return component;
    }

    @SuppressWarnings("unchecked")
    public void addProperties(Node node, PropertyFactory properties) throws IcsParseException {
        for (Line line : node.lines) {
            NamedAttribute property = DateDefaults.getInstance().createProperty(line.name);
            try {
                for (String[] parameter : line.parameters) {
                    property.getParameters().add(ParameterFactory.getFactory().createParameter(parameter[0], parameter[1]));
                }
                Parameter tzid = property.getParameter("TZID");
                if (property instanceof PropertyBase && tzid != null) {
                    ParameterSink zone = zones.get(tzid.getValue());
                    if (zone == null) {
                        // TimeZone.getTimeZone returns GMT for an id it does not know, so an
                        // undefined, unknown TZID reads as GMT.
                        zone = new ParameterSink(tzid.getValue(), TimeZone.getTimeZone(tzid.getValue()));
                    }
                    ((PropertyBase) property).applyParameters(zone);
                }
                // Text-typed values have their escapes removed; other values are kept as written.
                property.setValue(property.isText() ? ValueFormatter.unescapeText(line.value) : line.value);
            } catch (IllegalArgumentException e) {
                throw new IcsParseException(e.getMessage(), line.lineNo, e);
            }
            properties.add(property);
        }
    }

    /**
     * The platform zone when the TZID is a zone id it knows, else the zone built from the
     * definition's latest STANDARD and DAYLIGHT observances.
     */
    public static TimeZone toZone(String tzid, Node definition) throws IcsParseException {
        // getTimeZone answers GMT for unknown ids, so comparing the ids tells whether the platform
        // knows tzid.
        TimeZone known = TimeZone.getTimeZone(tzid);
        if (known.getID().equals(tzid)) {
            return known;
        }
        Node standard = null;
        Node daylight = null;
        // When several observances of one kind appear, the last in document order is the one used.
        for (Node observance : definition.children) {
            if (observance.name.equals("STANDARD")) {
                standard = observance;
            } else if (observance.name.equals("DAYLIGHT")) {
                daylight = observance;
            }
        }
        // The raw offset comes from STANDARD, or from DAYLIGHT when there is no STANDARD.
        Node base = standard != null ? standard : daylight;
        if (base == null || base.value("TZOFFSETTO") == null) {
            throw new IcsParseException("Time zone " + tzid + " has no offset", 0);
        }
        try {
            int rawOffset = (int) new UtcOffsetValue(base.value("TZOFFSETTO")).getOffset();
            // Unless both observances have an RRULE and DAYLIGHT has an offset, the zone has a
            // fixed offset and no daylight time.
            if (standard == null || daylight == null || standard.value("RRULE") == null
                    || daylight.value("RRULE") == null || daylight.value("TZOFFSETTO") == null) {
                return new SimpleTimeZone(rawOffset, tzid);
            }
            // Daylight offset minus standard offset: +0200 against +0100 gives one hour of
            // savings.
            int savings = (int) new UtcOffsetValue(daylight.value("TZOFFSETTO")).getOffset() - rawOffset;
            int[] start = rule(daylight);
            int[] end = rule(standard);
            // Daylight time starts by the DAYLIGHT rule and ends by the STANDARD rule; a negative
            // week counts back from the month's end, so -1 with SU means the last Sunday.
            return new SimpleTimeZone(rawOffset, tzid, start[0], start[1], start[2], start[3],
                    end[0], end[1], end[2], end[3], savings);
        } catch (IllegalArgumentException e) {
            throw new IcsParseException("Time zone " + tzid + ": " + e.getMessage(), 0, e);
        }
    }

    /** {month, week of month, day of week, wall-clock time of day in ms} of a yearly rule. */
    public static int[] rule(Node observance) {
        // Keys and values are upper-cased, and parts without '=' are ignored. A missing BYDAY
        // becomes "null" through String.valueOf, which fails the match instead of throwing. Only
        // FREQ=YEARLY with a BYMONTH and one BYDAY is accepted; a list such as "1SU,2SU" does not
        // match.
        Map<String, String> parts = new HashMap<String, String>();
        for (String part : observance.value("RRULE").split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq).toUpperCase(), part.substring(eq + 1).toUpperCase());
            }
        }
        Matcher day = BYDAY.matcher(String.valueOf(parts.get("BYDAY")));
        if (!"YEARLY".equals(parts.get("FREQ")) || parts.get("BYMONTH") == null || !day.matches()) {
            throw new IllegalArgumentException("unsupported rule " + observance.value("RRULE"));
        }
        int week = day.group(1) != null ? Integer.parseInt(day.group(1)) : 1;
        // Calendar.SUNDAY is 1, so "MO" at index 2 gives 1 + 1, which is Calendar.MONDAY.
        int dayOfWeek = Calendar.SUNDAY + DAYS.indexOf(day.group(2)) / 2;
        String start = String.valueOf(observance.value("DTSTART"));
        int t = start.indexOf('T');
        int time = 0;
        // The time of day is read from the hhmmss after DTSTART's 'T': T020000 gives 7,200,000 ms.
        // A date-only or missing DTSTART gives midnight.
        if (t >= 0 && start.length() >= t + 7) {
            time = (Integer.parseInt(start.substring(t + 1, t + 3)) * 3600
                    + Integer.parseInt(start.substring(t + 3, t + 5)) * 60
                    + Integer.parseInt(start.substring(t + 5, t + 7))) * 1000;
        }
        // BYMONTH is 1-based and Calendar months are 0-based, so BYMONTH=3 gives 2. A non-numeric
        // month throws NumberFormatException, which toZone catches as an IllegalArgumentException.
        return new int[] {Integer.parseInt(parts.get("BYMONTH")) - 1, week, dayOfWeek, time};
    }
}
