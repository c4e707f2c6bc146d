/*
 * Keeps an ordered list of child widgets and passes variable resets down through nested
 * containers.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Widget that holds and manages child widgets.
 */
public class ContainerNode extends Widget
{
	public ArrayList<Widget> children;

	public ContainerNode() 
	{
		this.children = new ArrayList<Widget>();
	}
	
	public void addChild(final Widget child) 
	{
		// If the child already belongs to this node, the append followed by remove(child) drops
		// the first occurrence, so one entry remains, moved to the end.
		this.children.add(child);
		// The previous parent is cast to ContainerNode, and the child is taken out of its list
		// without being reset.
		if (child.getParent() != null) 
		{
			((ContainerNode) child.getParent()).children.remove(child);
		}
		child.setParent(this);
	}
	
	public ArrayList<Widget> getChildren() 
	{
		return this.children;
	}

	@Override
	public void reset() 
	{
		// Only the list is emptied here, and the children are not reset, unlike in removeChild.
		this.children.clear();
		super.reset();
	}
	
	public void detachChildren() 
	{
		if (children == null) 
		{
			return;
		}
		int count = children.size();
		for (int i=0;i<count;i++) 
		{
			Widget widget = children.get(i);
			if (widget instanceof ContainerNode) 
			{
				((ContainerNode) widget).detachChildren();
			}
		}
	}
	
	public void removeChild(final Widget child) 
	{
		this.children.remove(child);
		child.reset();
	}
	
	public void clearChildren()
	{
		this.children.clear();
	}
	
	@Override
    public void resetVariables(final ObjectCaches cache) 
	{
        super.resetVariables(cache);
        
        // This node is reset first, then each child in list order, and nested containers recurse
        // through this same override.
        int count = this.children.size();
        for (int i=0;i<count;i++)
        {
        	Widget widget = this.children.get(i);
        	widget.resetVariables(cache);
        }
    }
}
