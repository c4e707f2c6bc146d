/*
 * Walks the XML with a pull parser and builds a map from each element's name attribute to its
 * typed value. While a set element is open, string text goes into that set instead of the map. The
 * set is stored under its own name when its end tag arrives. Start tags of any other kind are
 * skipped, and a later entry with the same name replaces an earlier one.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a preferences file in the platform's SharedPreferences XML form: a map element holding
 * string, boolean, int, long and float elements (name, value) and set elements of strings.
 */
public class XmlPreferencesReader {

    public static Map<String, Object> read(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding makes the parser detect the encoding from the input.
        parser.setInput(in, null);
        Map<String, Object> map = new HashMap<String, Object>();
        Set<String> set = null;
        String setName = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if ("string".equals(tag)) {
                    // nextText reads the element's text and leaves the parser on its end tag.
                    String text = parser.nextText();
                    if (set != null) {
                        set.add(text);
                    } else {
                        map.put(name, text);
                    }
                } else if ("boolean".equals(tag)) {
                    // A missing value attribute yields false here, while the int and long branches
                    // throw NumberFormatException and the float branch NullPointerException.
                    map.put(name, Boolean.valueOf(value));
                } else if ("int".equals(tag)) {
                    map.put(name, Integer.valueOf(value));
                } else if ("long".equals(tag)) {
                    map.put(name, Long.valueOf(value));
                } else if ("float".equals(tag)) {
                    map.put(name, Float.valueOf(value));
                } else if ("set".equals(tag)) {
                    set = new HashSet<String>();
                    setName = name;
                }
            } else if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                map.put(setName, set);
                set = null;
            }
        }
        return map;
    }
}
