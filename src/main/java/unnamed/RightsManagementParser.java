/*
 * Reads a WBXML response that must open with tag 1157 and turns it into a top-level status plus a
 * RightsManagementInfo holding its own status and a template array. Each method descends one
 * nesting level: it loops on nextTag with its enclosing tag until the end marker 3, dispatches on
 * the inherited tag field, and calls skipTag on anything it does not recognise. parse must run
 * before getRightsManagementInfo or isSuccess mean anything, since both read fields that only
 * parse fills in.
 */
package unnamed;

import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RightsManagementParser extends WbxmlParser {

    public static final String TAG = "nn0";
    
    /**
     * Stays null unless parse meets a 1195 element; a second such element replaces the first.
     */
    public RightsManagementInfo rightsManagementInfo;

    /**
     * Stays 0 until a top-level 1158 element is read, so isSuccess is false when the response
     * carries no status.
     */
    public int status;

    public RightsManagementParser(InputStream in) throws IOException {
        super(in);
    }

    public RightsManagementInfo getRightsManagementInfo() {
        return rightsManagementInfo;
    }

    // Tag value 3 marks the end of the enclosing element
    public boolean parse() throws IOException {
        // Anything other than 1157 as the first tag aborts before any field is touched.
        if (nextTag(0) != 1157) {
            throw new IOException();
        }
        while (nextTag(0) != 3) {
            if (tag == 1195) {
                FileLogger.logDebug(TAG, "parse RMI");
                rightsManagementInfo = parseRightsManagementInfo();
            } else if (tag == 1158) {
                int value = getValueInt();
                FileLogger.logDebug(TAG, "parse Status: " + value);
                // A status other than 1 is only logged; parsing goes on and the value is still
                // stored.
                if (value != 1) {
                    FileLogger.logWarning(TAG,
                            "Error in RightsManagementParser status=" + value);
                }
                status = value;
            } else {
                FileLogger.logDebug(TAG, "parse Unknown tag: " + tag);
                // Skipping the whole unknown element keeps the reader aligned, so the next nextTag
                // call lands on a sibling rather than inside the skipped content.
                skipTag();
            }
        }
        return true;
    }

    public final RightsManagementInfo parseRightsManagementInfo() throws IOException {
        RightsManagementInfo rightsManagementInfo = new RightsManagementInfo();
        // Passing the enclosing tag to nextTag lets each nested loop stop at its own end marker,
        // and control then returns to the caller's loop.
        while (nextTag(1195) != 3) {
            if (tag == 1159) {
                FileLogger.logDebug(TAG, "parseRightsManagementInfo GET");
                parseGet(rightsManagementInfo);
            } else if (tag == 1158) {
                int value = getValueInt();
                FileLogger.logDebug(TAG, "parseRightsManagementInfo Status: " + value);
                if (value != 1) {
                    FileLogger.logWarning(TAG,
                            "Error in RightsManagementParser.parseRightsManagementInfo status="
                                    + value);
                }
                // This status belongs to the info object and is separate from the top-level status
                // field that isSuccess reads.
                rightsManagementInfo.mStatus = value;
            } else {
                FileLogger.logDebug(TAG, "parseRightsManagementInfo unknown tag: " + tag);
                skipTag();
            }
        }
        return rightsManagementInfo;
    }

    public final void parseGet(RightsManagementInfo rightsManagementInfo) throws IOException {
        while (nextTag(1159) != 3) {
            if (tag == 1542) {
                FileLogger.logDebug(TAG, "parseGet RIGHTS_TEMPLATES");
                rightsManagementInfo.mTemplates = parseRightsManagementTemplates();
            } else {
                FileLogger.logDebug(TAG, "parseGet unknown tag: " + tag);
                skipTag();
            }
        }
    }

    public final RightsManagementTemplate[] parseRightsManagementTemplates() throws IOException {
        RightsManagementTemplate rightsManagementTemplate;
        ArrayList<RightsManagementTemplate> rightsManagementTemplates =
                new ArrayList<RightsManagementTemplate>();
        RightsManagementTemplate[] templatesArray = null;
        while (nextTag(1542) != 3) {
            if (tag == 1543) {
                FileLogger.logDebug(TAG, "parseRightManagementTemplates RIGHTS_TEMPLATE");
                rightsManagementTemplate = parseRightManagementTemplate();
                // Templates with the all-zero id are skipped
                if (!"00000000-0000-0000-0000-000000000000"
                        .equals(rightsManagementTemplate.mId)) {
                    rightsManagementTemplates.add(rightsManagementTemplate);
                }
            } else {
                FileLogger.logDebug(TAG, "parseRightManagementTemplates unknown tag: " + tag);
                skipTag();
            }
        }
        // With no kept templates the method returns null rather than an empty array, so mTemplates
        // can be null after parsing; for example, two templates that are both skipped by the id
        // check give null.
        if (rightsManagementTemplates.size() > 0) {
            templatesArray = rightsManagementTemplates
                    .toArray(new RightsManagementTemplate[rightsManagementTemplates.size()]);
        }
        return templatesArray;
    }

    public final RightsManagementTemplate parseRightManagementTemplate() throws IOException {
        RightsManagementTemplate rightsManagementTemplate = new RightsManagementTemplate();
        while (nextTag(1543) != 3) {
            if (tag == 1556) {
                // A missing id element leaves mId null, which fails the equals check in the
                // caller, so the template is kept.
                rightsManagementTemplate.mId = getValue();
                FileLogger.logDebug(TAG,
                        "parseRightManagementTemplate RIGHTS_TEMPLATE_ID value="
                                + rightsManagementTemplate.mId);
            } else if (tag == 1557) {
                rightsManagementTemplate.mName = getValue();
                FileLogger.logDebug(TAG,
                        "parseRightManagementTemplate RIGHTS_TEMPLATE_NAME value="
                                + rightsManagementTemplate.mName);
            } else if (tag == 1558) {
                rightsManagementTemplate.mDescription = getValue();
                FileLogger.logDebug(TAG,
                        "parseRightManagementTemplate RIGHTS_TEMPLATE_DESCRIPTION value="
                                + rightsManagementTemplate.mDescription);
            } else {
                FileLogger.logDebug(TAG, "parseRightManagementTemplate unknown tag: " + tag);
                skipTag();
            }
        }
        return rightsManagementTemplate;
    }

    public boolean isSuccess() {
        // Only the top-level status counts here; a failing status inside the info element does not
        // change the result.
        return status == 1;
    }
}
