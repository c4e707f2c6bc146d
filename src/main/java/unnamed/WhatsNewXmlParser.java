/*
 * Reads a What's New XML stream into a WhatsNewModel supplied by the caller. parse builds a DOM
 * and requires exactly one WhatsNew element. It then reads that element's version, its Entry
 * elements as feature items and its Permission elements as permission entries, resolving named
 * attributes to resource ids in this app's package. Every problem becomes an
 * IllegalArgumentException. Because the model is filled step by step, values added before a
 * failure stay in it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WhatsNewXmlParser
{
    public final String packageName;
    public final Resources resources;
    
    public WhatsNewXmlParser(final Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }
    
    /**
     * Each Entry yields one feature item whose description must name a string resource; a
     * condition is set only when that attribute is non-empty.
     */
    public final void parseEntries(final WhatsNewModel whatsNewModel, final NodeList list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getLength(); ++i) {
            final Element element = (Element)list.item(i);
            final int resourceId = this.getResourceId(element.getAttribute("description"), "string", "Entry", "description");
            final String condition = element.getAttribute("condition");
            final PermissionItem item = new PermissionItem();
            if (!TextUtils.isEmpty((CharSequence)condition)) {
                item.setCondition(condition);
            }
            item.setDescription(resourceId);
            whatsNewModel.addFeatureEntry(item);
        }
    }
    
    /**
     * Title and description must resolve to string resources. Condition, key and image are
     * optional and skipped when empty, and image is resolved as a drawable.
     */
    public final void parsePermissions(final WhatsNewModel whatsNewModel, final NodeList list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.getLength(); ++i) {
            final Element element = (Element)list.item(i);
            final String titleAttribute = element.getAttribute("title");
            final int descriptionId = this.getResourceId(element.getAttribute("description"), "string", "Permission", "description");
            final String image = element.getAttribute("image");
            final String condition = element.getAttribute("condition");
            final String key = element.getAttribute("key");
            final PermissionEntryModel permissionEntryModel = new PermissionEntryModel();
            if (!TextUtils.isEmpty((CharSequence)condition)) {
                permissionEntryModel.setCondition(condition);
            }
            if (!TextUtils.isEmpty((CharSequence)key)) {
                permissionEntryModel.setKey(key);
            }
            permissionEntryModel.setTitle(this.getResourceId(titleAttribute, "string", "Permission", "title"));
            permissionEntryModel.setDescription(descriptionId);
            if (!TextUtils.isEmpty((CharSequence)image)) {
                permissionEntryModel.setImage(this.getResourceId(image, "drawable", "Permission", "image"));
            }
            whatsNewModel.addPermissionEntry(permissionEntryModel);
        }
    }
    
    /**
     * getElementsByTagName searches all descendants, so Entry and Permission elements at any depth
     * under the root are read, with Entries read first.
     */
    public final void parseRootElement(final WhatsNewModel whatsNewModel, final Element element) {
        this.parseVersion(whatsNewModel, element.getAttribute("version"));
        this.parseEntries(whatsNewModel, element.getElementsByTagName("Entry"));
        this.parsePermissions(whatsNewModel, element.getElementsByTagName("Permission"));
    }
    
    /**
     * Accepts only positive integers: "3" sets version 3, while "0", "-1" or a non-number throw.
     * The parse error is replaced rather than chained.
     */
    public final void parseVersion(final WhatsNewModel whatsNewModel, final String value) {
        int version;
        try {
            version = Integer.parseInt(value);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Root WhatsNew element must have integer version attribute");
        }
        if (version <= 0) {
            throw new IllegalArgumentException("Root WhatsNew element must have integer version attribute > 0");
        }
        whatsNewModel.setVersion(version);
    }
    
    @SuppressLint({ "DiscouragedApi" })
    public final int getResourceId(final String name, final String type, final String tag, final String attribute) {
        // getIdentifier returns 0 when no resource matches; that case becomes an exception naming
        // the tag and attribute that referred to the resource.
        final int identifier = this.resources.getIdentifier(name, type, this.packageName);
        if (identifier == 0) {
            throw new IllegalArgumentException("Cannot find resource id for name=" + name + " type=" + type + " defined in tag=" + tag + " attribute=" + attribute);
        }
        return identifier;
    }
    
    public void parse(final WhatsNewModel whatsNewModel, final InputStream inputStream) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Couldn't parse XML", ex);
        }
        final NodeList roots = document.getElementsByTagName("WhatsNew");
        // Zero matches, or more than one at any depth, are rejected before any change is made to
        // the model.
        if (roots == null || roots.getLength() != 1) {
            throw new IllegalArgumentException("There must be a single element with tag WhatsNew");
        }
        this.parseRootElement(whatsNewModel, (Element)roots.item(0));
    }
}
