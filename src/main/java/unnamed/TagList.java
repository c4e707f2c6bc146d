package unnamed;

import java.util.ArrayList;

public class TagList {

    public ArrayList<String> items;

    /**
     * A list of message tags.
     *
     * @param tags a list of tags
     * @param useTagPointer reference the list directly, or make a copy.
     */
    public TagList(ArrayList<String> tags, boolean useTagPointer) {
        // A null list becomes an empty list; otherwise useTagPointer chooses between sharing the
        // caller's list and copying it.
        this.items = (tags!=null)? useTagPointer? tags: new ArrayList<String>(tags) : new ArrayList<String>(0);
    }

    /** @return the tag in slot index */
    public String getItem(int index) {
        if (index < 0 || size() <= index) {
            throw new IndexOutOfBoundsException();
        }
        return items.get(index);
    }

    /** @return the size of the tag list */
    public int size() {
        return items.size();
    }

    /**
     * Format the tags as "@tag" entries separated by commas.
     */
    public String formatTags() {
        StringBuffer tagBuff = new StringBuffer();
        // The index advances inside the loop so commas go only between tags: [a, b] gives "@a,@b",
        // an empty list gives "".
        for (int i = 0; i < items.size(); ) {
            tagBuff.append("@");
            String tag = getItem(i);
            tagBuff.append(tag);
            if (++i<items.size()) {
                tagBuff.append(",");
            }
        }
        return tagBuff.toString();
    }
}
