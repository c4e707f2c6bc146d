/*
 * A constraint-layout helper widget that keeps its own growable array of child widgets. add and
 * removeAllIds manage the array. visitChildren puts every child into a WidgetGroup and then lets
 * Grouping pull in their dependents. firstChildOffset reports the first horizontal or vertical
 * group already assigned to a child.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class ChildListNode extends ConstraintWidget implements Helper {
	@Override
	public void updateConstraints(ConstraintWidgetContainer visitor) {
		
	}

	@Override
	public void add(ConstraintWidget child) {
		// The helper itself and null are skipped. Duplicates are not checked, so one child can be
		// stored twice.
		if (child == this || child == null)
			/* ignore */ ;
		else {
			// Capacity doubles when full. The fifth add grows the array from 4 to 8 slots.
			if (childCount + 1 > children.length) {
				children = Arrays.copyOf(children, children.length * 2);
			}

			children[childCount++] = child;
		}
	}

	@Override
	public void removeAllIds() {
		childCount = 0;
		// Nulling the slots drops the references to old children. The capacity reached so far is
		// kept.
		Arrays.fill(children, null);
	}

	public void visitChildren(ArrayList<WidgetGroup> result, int offset, WidgetGroup context) {
		int i;
		for (i = 0; i < childCount; i++) {
			context.add(children[i]);
		}
		// All children join the context before any dependents are searched for, so the search sees
		// the whole set.
		for (i = 0; i < childCount; i++) {
			Grouping.findDependents(children[i], offset, result, context);
		}
	}
	

	/**
	 * Pass 0 for horizontal or 1 for vertical. The result is the first child's group other than
	 * -1. If no child has one, or which is any other value, the result is -1.
	 */
	public int firstChildOffset(int which) {
		int result = -1;
		int i = 0;
		while (i < this.childCount) {
			ConstraintWidget child = this.children[i];
			if (which == 0) {
				if (child.horizontalGroup != -1) {
					result = child.horizontalGroup;
					break;
				}
			}
			if (which == 1) {
				if (child.verticalGroup != -1) {
					result = child.verticalGroup;
					break;
				}
			}
			i++;
		}
		return result;
	}
	public ConstraintWidget[] children = new ConstraintWidget[4];	
	public int childCount = 0;

}
