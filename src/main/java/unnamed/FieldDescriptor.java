package unnamed;

/**
 * Names a struct or field and holds the field's default value. A writer that can omit fields
 * leaves out a field that still has its default.
 */
public class FieldDescriptor {
    private String name = "";
    private String qualifiedName = "";
    private final DefaultValue defaultValue = new DefaultValue();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public DefaultValue getDefaultValue() {
        return defaultValue;
    }

    /**
     * noDefault marks a field that has no default, such as a nullable string.
     */
    public static class DefaultValue {
        private long intValue;
        private boolean noDefault;

        public long getIntValue() {
            return intValue;
        }

        public void setIntValue(long intValue) {
            this.intValue = intValue;
        }

        public boolean isNoDefault() {
            return noDefault;
        }

        public void setNoDefault(boolean noDefault) {
            this.noDefault = noDefault;
        }
    }
}
