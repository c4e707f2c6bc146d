/*
 * Parses and formats MIME content-type strings of the form type/subtype followed by ;name=value
 * parameters. parse creates a MimeType and passes one ParseCursor through parseType and then
 * parseParameters. These advance its position with skipSpaces, parseToken and parseQuotedString,
 * and any syntax error throws an IllegalArgumentException with no message. Type, subtype and
 * parameter names are lowercased, while values keep their case. formatMimeType goes the other way,
 * quoting every parameter value.
 */
package unnamed;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MimeTypeParser
{
    public static MimeTypeParser instance = null;

    public MimeTypeParser()
    {
    }

    /**
     * Example: type text/plain with parameter charset=utf-8 gives text/plain; charset="utf-8".
     * Parameters follow the Hashtable's key enumeration order, not insertion order. The MimeType
     * must have a parameters table; parse(null) and the no-arg constructor leave it null.
     */
    public static String formatMimeType(MimeType mimetype)
    {
        StringBuilder stringbuffer = new StringBuilder();
        stringbuffer.append(mimetype.getFullType());
        for(Enumeration enumeration = MimeType.getParameters(mimetype).keys(); enumeration.hasMoreElements();)
        {
            String name = (String)enumeration.nextElement();
            String value = (String)MimeType.getParameters(mimetype).get(name);
            stringbuffer.append("; ");
            stringbuffer.append(name);
            stringbuffer.append("=\"");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again: a value a"b is written as "a\"b".
            stringbuffer.append(value.replace("\\", "\\\\").replace("\"", "\\\""));
            stringbuffer.append('"');
        }

        return stringbuffer.toString();
    }

    /**
     * Skips every character outside '!'..'~', not only spaces, so tabs, control characters and
     * non-ASCII letters are all skipped. Returns s.length() when nothing visible remains;
     * skipSpaces("  a", 0) is 2.
     */
    public static int skipSpaces(String s, int i)
    {
        int j;
        for(j = i; j < s.length() && !isVisibleChar(s.charAt(j)); j++) { }
        return j;
    }

    public static boolean isVisibleChar(char c)
    {
        return c >= '!' && c <= '~';
    }

    /**
     * The space, tab, '{' and '}' are not in this set; space and tab end a token only because they
     * are not visible characters.
     */
    public static boolean isSeparator(char c)
    {
        return c == '(' || c == ')' || c == '[' || c == ']' || c == '<' || c == '>' || c == '@' || c == ',' || c == ';' || c == ':' || c == '\\' || c == '"' || c == '/' || c == '?' || c == '=';
    }

    /**
     * A null input returns a MimeType whose type, subtype and tables are all null, without
     * throwing. Example: " Text/HTML ; Charset=UTF-8" gives type text, subtype html and parameter
     * charset=UTF-8.
     */
    public static MimeType parse(String s)
    {
        if(instance == null)
            instance = new MimeTypeParser();
        MimeType mimetype = new MimeType();
        if(s != null)
        {
            ParseCursor parsecursor = new ParseCursor(null);
            parseType(s, mimetype, parsecursor);
            parseParameters(s, mimetype, parsecursor);
        }
        return mimetype;
    }

    public static void parseParameter(String s, MimeType mimetype, ParseCursor parsecursor)
    {
        // The name is lowercased, so getParameter lookups on a parsed MimeType must use lowercase
        // keys.
        String name = parseToken(s, parsecursor).toLowerCase();
        parsecursor.position = skipSpaces(s, parsecursor.position);
        if(parsecursor.position >= s.length() || s.charAt(parsecursor.position) != '=')
            throw new IllegalArgumentException();
        // Whitespace is allowed on both sides of '='; an '=' as the last visible character throws.
        parsecursor.position = skipSpaces(s, ++parsecursor.position);
        if(parsecursor.position >= s.length())
            throw new IllegalArgumentException();
        String value;
        // A quoted value may hold spaces and separators; an unquoted value stops at the first
        // separator or invisible character.
        if(s.charAt(parsecursor.position) == '"')
            value = parseQuotedString(s, parsecursor);
        else
            value = parseToken(s, parsecursor);
        // A repeated name overwrites the earlier value.
        MimeType.getParameters(mimetype).put(name, value);
    }

    public static void parseParameters(String s, MimeType mimetype, ParseCursor parsecursor)
    {
        // Fresh tables are installed before any parameter is read; parsing leaves extras empty.
        MimeType.setParameters(mimetype, new Hashtable());
        MimeType.setExtras(mimetype, new Hashtable());
        parsecursor.position = skipSpaces(s, parsecursor.position);
        // Each parameter must be introduced by ';', so "text/plain x=1" throws. A trailing ';'
        // with nothing after it throws from parseToken.
        for(; parsecursor.position < s.length(); parsecursor.position = skipSpaces(s, parsecursor.position))
        {
            if(s.charAt(parsecursor.position) != ';')
                throw new IllegalArgumentException();
            parsecursor.position++;
            parseParameter(s, mimetype, parsecursor);
        }

    }

    /**
     * Entered with the cursor on the opening quote. flag is false only right after a backslash:
     * that backslash is dropped and the next character is appended literally. Example: "a\"b"
     * yields a"b and leaves the cursor just past the closing quote.
     */
    public static String parseQuotedString(String s, ParseCursor parsecursor)
    {
        StringBuilder stringbuffer = new StringBuilder();
        boolean flag = true;
        parsecursor.position++;
        // An opening quote as the last character throws.
        if(parsecursor.position >= s.length())
            throw new IllegalArgumentException();
        do
        {
            if(s.charAt(parsecursor.position) == '"' && flag)
            {
                parsecursor.position++;
                return stringbuffer.toString();
            }
            char c = s.charAt(parsecursor.position++);
            if(!flag)
                flag = true;
            else
            if(c == '\\')
                flag = false;
            if(flag)
                stringbuffer.append(c);
        } while(parsecursor.position != s.length());

        // No closing quote was found
        throw new IllegalArgumentException();
    }

    /**
     * Invisible characters before the token are skipped, and the token must then start with a
     * non-separator. It runs until the end of the string, a separator or an invisible character.
     * The first character needs no visibility test, since skipSpaces has already stopped on a
     * visible one.
     */
    public static String parseToken(String s, ParseCursor parsecursor)
    {
        StringBuilder stringbuffer = new StringBuilder();
        parsecursor.position = skipSpaces(s, parsecursor.position);
        if(parsecursor.position >= s.length() || isSeparator(s.charAt(parsecursor.position)))
            throw new IllegalArgumentException();
        do
            stringbuffer = stringbuffer.append(s.charAt(parsecursor.position++));
        while(parsecursor.position < s.length() && isVisibleChar(s.charAt(parsecursor.position)) && !isSeparator(s.charAt(parsecursor.position)));
        return stringbuffer.toString();
    }

    /**
     * Whitespace is allowed around '/'. A missing '/', as in "text", throws after the type has
     * already been stored on the MimeType.
     */
    public static void parseType(String s, MimeType mimetype, ParseCursor parsecursor)
    {
        MimeType.setType(mimetype, parseToken(s, parsecursor).toLowerCase());
        parsecursor.position = skipSpaces(s, parsecursor.position);
        if(parsecursor.position >= s.length() || s.charAt(parsecursor.position) != '/')
        {
            throw new IllegalArgumentException();
        } else
        {
            parsecursor.position++;
            MimeType.setSubtype(mimetype, parseToken(s, parsecursor).toLowerCase());
            return;
        }
    }

    /**
     * A shared read position: each parse step starts where the previous one stopped and leaves the
     * cursor after what it consumed.
     */
    public static final class ParseCursor
    {

        public int position;

        public ParseCursor()
        {
            position = 0;
        }

        public ParseCursor(AccessMarker marker)
        {
            this();
        }
    }


    public static final class MimeType
        implements Cloneable, Serializable
    {

        private static final long serialVersionUID = -6693571907475992044L;
        public String type;
        public String subtype;
        public Hashtable<String, String> parameters;
        public Hashtable<String, Object> extras;

        public static Hashtable getParameters(MimeType mimetype)
        {
            return mimetype.parameters;
        }

        public static void setParameters(MimeType mimetype, Hashtable hashtable)
        {
            mimetype.parameters = hashtable;
        }

        public static void setType(MimeType mimetype, String s)
        {
            mimetype.type = s;
        }

        public static void setSubtype(MimeType mimetype, String s)
        {
            mimetype.subtype = s;
        }

        public static void setExtras(MimeType mimetype, Hashtable hashtable)
        {
            mimetype.extras = hashtable;
        }

        /**
         * Copies both tables shallowly, so entries added to the clone do not reach the original.
         * Throws if the tables are null, as they are after the no-arg constructor.
         */
        public Object clone()
        {
            MimeType mimetype = new MimeType(type, subtype);
            mimetype.parameters = (Hashtable)parameters.clone();
            mimetype.extras = (Hashtable)extras.clone();
            return mimetype;
        }

        /**
         * Strips one pair of surrounding quotes without unescaping, and skips null or empty
         * results. "\"\"" becomes empty and is not stored, while a lone "\"" of length 1 is kept.
         * Unlike parseParameter, the name is not lowercased.
         */
        public void addParameter(String name, String value)
        {
            if(value == null)
                return;
            if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
                value = value.substring(1, value.length() - 1);
            if(value.length() == 0)
                return;
            else
                parameters.put(name, value);
        }

        /**
         * Compares only type and subtype, case-sensitively; parsed values are already lowercase.
         */
        public boolean sameType(MimeType mimetype)
        {
            if(mimetype == null)
                return false;
            else
                return getFullType().equals(mimetype.getFullType());
        }

        /**
         * A null part appears as the word null, because StringBuilder appends null that way.
         */
        public String getFullType()
        {
            return new StringBuilder().append(type).append("/").append(subtype).toString();
        }

        public String getParameter(String s)
        {
            return parameters.get(s);
        }

        public String getType()
        {
            return type;
        }

        public String getSubtype()
        {
            return subtype;
        }

        public MimeType(String s, String s1)
        {
            type = null;
            subtype = null;
            parameters = null;
            extras = null;
            type = s;
            subtype = s1;
            parameters = new Hashtable();
            extras = new Hashtable();
        }

        /**
         * Leaves both tables null; parse fills them only for non-null input.
         */
        public MimeType()
        {
            type = null;
            subtype = null;
            parameters = null;
            extras = null;
        }
    }

}
