/*
 * Static helpers that read a TypedArray value only when the XML element being parsed carries the
 * named attribute in the Android namespace. Otherwise the getters return the caller's default, and
 * getColorStateList returns null. hasAttribute is the shared gate for all of them. The two color
 * helpers also tell a literal color apart from a resource reference and inflate a ColorStateList
 * or ComplexColorValue for references.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.ColorStateListInflaterCompat;

import org.xmlpull.v1.XmlPullParser;

public class TypedArrayUtils {
    public static boolean getBoolean(TypedArray a, XmlPullParser parser, String attrName, int resId, boolean defaultValue) {
        if (!hasAttribute(parser, attrName)) {
            return defaultValue;
        }
        return a.getBoolean(resId, defaultValue);
    }

    public static int getColor(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) {
        if (!hasAttribute(parser, attrName)) {
            return defaultValue;
        }
        return a.getColor(resId, defaultValue);
    }

    /**
     * Returns null when the attribute is absent. An unresolved theme attribute throws. A literal
     * color type gives a single-color list, and any other type is inflated from the attribute's
     * resource id, which is 0 when it has none.
     */
    public static ColorStateList getColorStateList(TypedArray a, XmlPullParser parser, Resources.Theme theme, String attrName, int resId) {
        if (hasAttribute(parser, attrName)) {
            TypedValue value = new TypedValue();
            a.getValue(resId, value);
            // A theme reference that did not resolve.
            if (value.type == TypedValue.TYPE_ATTRIBUTE) {
                throw new UnsupportedOperationException("Failed to resolve attribute at index " + resId + ": " + value);
            } else if (value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                return ColorStateListInflaterCompat.inflate(a.getResources(), a.getResourceId(resId, 0), theme);
            } else {
                return toColorStateList(value);
            }
        }
        return null;
    }

    public static ColorStateList toColorStateList(TypedValue value) {
        return ColorStateList.valueOf(value.data);
    }

    /**
     * A literal color is wrapped directly. Anything else is inflated from the resource id, and if
     * inflation returns null or the attribute is absent, defaultValue is wrapped as a color
     * instead.
     */
    public static ComplexColorValue getComplexValue(TypedArray a, XmlPullParser parser, Resources.Theme theme, String attrName, int resId, int defaultValue) {
        ComplexColorValue val;
        if (hasAttribute(parser, attrName)) {
            TypedValue value = new TypedValue();
            a.getValue(resId, value);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return ComplexColorValue.fromColor(value.data);
            }
            val = ComplexColorValue.inflate(a.getResources(), a.getResourceId(resId, 0), theme);
            if (val != null) {
                return val;
            }
        }
        return ComplexColorValue.fromColor(defaultValue);
    }

    public static float getFloat(TypedArray a, XmlPullParser parser, String attrName, int resId, float defaultValue) {
        if (!hasAttribute(parser, attrName)) {
            return defaultValue;
        }
        return a.getFloat(resId, defaultValue);
    }

    public static int getInt(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) {
        if (!hasAttribute(parser, attrName)) {
            return defaultValue;
        }
        return a.getInt(resId, defaultValue);
    }

    /**
     * Only attributes in the android namespace count, so an app-namespace attribute with the same
     * local name returns false.
     */
    public static boolean hasAttribute(XmlPullParser parser, String attrName) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    /**
     * Without a theme, Resources.obtainAttributes is used and no theme attributes are resolved.
     * With one, no default style attribute or resource is applied.
     */
    public static TypedArray obtainStyledAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }
}
