package unnamed;

/**
 * The letter sections of a contact list's rows.
 */
public class SectionIndex {

    /**
     * Where a row stands in its section: the section's title on its first row (null on the
     * others), and whether it is the section's last row.
     */
    public static class SectionInfo {
        public final String header;
        public final boolean lastInSection;

        public SectionInfo(String header, boolean lastInSection) {
            this.header = header;
            this.lastInSection = lastInSection;
        }
    }
}
