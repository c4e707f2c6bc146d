/*
 * Holds an attribute description and a value, and renders them either as an indented multi-line
 * dump or as search-filter text. Both renderings turn the value into text through describeValue.
 * toString gives the dump with no prefix.
 */
package unnamed;

/**
 * An attribute value assertion: an attribute description paired with an asserted value.
 */
public class AttributeAssertion {
	public String description;
	public ValueHolder2<?> value;

	/**
	 * Strings pass through unchanged. Byte arrays and RawValue bytes are decoded by
	 * ByteUtils2.utf8ToString, and a CachedStringValue yields its getValue(). Null becomes an
	 * empty string, and any other non-null type becomes the literal "<unknown type>".
	 */
	public static String describeValue(Object valueObject) {
		String valueString;
		if (valueObject != null) {
			if (valueObject instanceof String) {
				valueString = (String) valueObject;
			}
			else if (valueObject instanceof byte[]) {
				valueString = ByteUtils2.utf8ToString((byte[])valueObject);
			}
			else if (valueObject instanceof CachedStringValue) {
				valueString = ((CachedStringValue)valueObject).getValue();
			}
			else if (valueObject instanceof RawValue) {
				valueString = ByteUtils2.utf8ToString(((RawValue)valueObject).getValue());
			}
			else {
				valueString = "<unknown type>";
			}
		}
		else {
			valueString = "";
		}

		return valueString;
	}

	public ValueHolder2<?> getValue2() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public void setValue (ValueHolder2<?> value) {
		this.value = value;
	}

	public void setDescription (String description) {
		this.description = description;
	}

	/**
	 * The prefix is written before each of the three output lines, so nested dumps can be indented
	 * by passing spaces.
	 */
	public String format (String prefix) {
		StringBuffer result = new StringBuffer();

		result.append (prefix);
		result.append ("AttributeValueAssertion\n");
		result.append (prefix);
		result.append ("    Assertion description : '");
		if (description == null) {
			result.append ("null");
		} else {
			result.append (description);
		}
		result.append ("'\n");

		result.append (prefix);
		result.append ("    Assertion value : '");
		result.append (describeValue (value));
		result.append ("'\n");

		return result.toString();
	}

	/**
	 * Renders this attribute assertion in search filter notation.
	 *
	 * @param filterChoice The filter choice: 0 equality, 1 greater-or-equal,
	 *                     2 less-or-equal, 3 approximate match.
	 *
	 * @return A string representation of this attribute assertion.
	 */
	public String formatFilter (int filterChoice) {
		StringBuffer result = new StringBuffer();

		// StringBuffer appends a null description as the text "null", so no null check is needed
		// here.
		result.append (description);
		// The operator goes between the description and the rendered value with no spaces. For
		// description "cn" and choice 1, the output is "cn>=" followed by the value text.
		switch (filterChoice) {
			case 0:
				result.append ('=');
				break;
			case 1:
				result.append (">=");
				break;
			case 2:
				result.append ("<=");
				break;
			case 3:
				result.append ("~=");
				break;
			// Any choice outside 0 to 3 is rejected here, before any value text is produced.
			default:
				throw new IllegalArgumentException
				("Unexpected filter type: " + filterChoice);
		}

		result.append (describeValue (value));

		return result.toString();
	}

	@Override
	public String toString() {
		return format ("");
	}

}
