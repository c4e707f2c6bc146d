/*
 * Container node whose children are kept in an ordered list that may hold repeated keys. Name
 * lookups treat that list as alternating key, value pairs: findChild scans value positions and
 * tests the scalar just before each one. getMap and getList cast the match, or fall back to shared
 * EMPTY instances instead of returning null. clear recurses into the children, then drops the
 * list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * An object with no value but 0 or more children.
 * 
 * ValueTree can have more than one child of same type (key) 
 * 
 * 
 */
public class ValueTree extends ValueNode {
	public ValueTree() {
		children = new ArrayList<ValueNode>();
	}
	
	@Override
	public void clear() {
		// The null check makes a second clear skip the children instead of walking a dropped list.
		if (null != children) {
			for (ValueNode child : children) {
				child.clear();
			}
			children = null;
		}
		super.clear();
	}
	
	/**
	 * Shared fallback returned by getMap and getMapAt when nothing usable is found; it ignores
	 * clear and rejects addChild.
	 */
	public static final ValueTree EMPTY = new ValueTree() {
		@Override
		public void clear() {
			// the shared empty instance is never cleared
		}

		@Override
		public void addChild(ValueNode node) {
			throw new RuntimeException();
		}
	};

	public ArrayList<ValueNode> children;
	
	 
	public final boolean isContainer() {
		return true;
	}
	
	public final boolean isScalar() {
		return false;
	}
	
	
	public void addChild(ValueNode node) {
		if (null == node) {
			throw new RuntimeException("Can't add null");
		}
		children.add(node);
	}

	/**
	 * Tests every child position, values included, not only key positions, so a value equal to key
	 * also counts.
	 */
	public final boolean hasKey(String key) {
		for (int i = 0; i < size(); i++) {
			if (getListAt(i).matches(key)) {
				return true;
			}
		}
		return false;
	}

	public final String describe() {
		return appendTo(new StringBuilder()).toString();
	}

	public final StringBuilder appendTo(StringBuilder sb) {
		sb.append('[');
		// Containers recurse and scalars print their text; a child that is neither adds nothing
		// between its commas. For example, children a and [b] give "[a,[b]]".
		for (int i = 0; i < children.size(); i++) {
			if (i > 0) sb.append(',');
			final ValueNode child = childAt(i);
			if (child.isContainer()) {
				getMapAt(i).appendTo(sb);
			} else if (child.isScalar()) {
				sb.append(getListAt(i).getText());
			}
		}
		return sb.append(']');
	}

	public final ValueNode childAt(int index) {
		// An index at or past the end returns ValueNode.EMPTY; a negative index still reaches get.
		return index >= children.size() ? ValueNode.EMPTY : children.get(index);
	}

	public final ValueNode findChild(String name, boolean ignoreCase) {
		// Starting at 1 and stepping by 2 makes i-1 the key and i its value. With an odd size, the
		// last key has no value and is never matched. Trace: in [k1,v1,k2,v2], a search for "k2"
		// tests positions 0 and 2 and returns v2.
		for (int i = 1; i < size(); i+=2) {
			if (matches(i-1, name, ignoreCase)) {
				return children.get(i);
			}
		}
		return null;
	}

	public final ValueTree getMap(String name) {
		return getMap(name, false);
	}

	public final ValueTree getMap(String name, boolean ignoreCase) {
		final ValueNode live = findChild(name, ignoreCase);
		// The cast expects the value after a matching key to be a ValueTree; a scalar there throws
		// ClassCastException.
		return live != null ? ((ValueTree) live) : ValueTree.EMPTY;
	}

	public final StringDataSourceBase getList(String name) {
		return getList(name, false);
	}

	public final StringDataSourceBase getList(String name, boolean ignoreCase) {
		final ValueNode live = findChild(name, ignoreCase);
		// Same expectation here: a container after a matching key throws ClassCastException.
		return live != null ? ((StringDataSourceBase) live) : StringDataSourceBase.EMPTY;
	}

	public final ValueTree getMapAt(int index) {
		final ValueNode child = childAt(index);
		return child.isContainer() ? ((ValueTree) child) : ValueTree.EMPTY;
	}

	public final StringDataSourceBase getListAt(int index) {
		final ValueNode live = childAt(index);
		return live.isScalar() ? ((StringDataSourceBase) live) : StringDataSourceBase.EMPTY;
	}

	public final boolean matchesAt(int index, String key) {
		return matches(index, key, false);
	}

	public final boolean matches(int index, String key, boolean ignoreCase) {
		return ignoreCase ? getListAt(index).matchesIgnoreCase(key)
				: getListAt(index).matches(key);
	}

	public final boolean isEmpty() {
		return size() == 0;
	}

	public final int size() {
		return children.size();
	}
	
	@Override
	public String toString() {
		return children.toString();
	}
}
