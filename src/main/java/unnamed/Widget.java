package unnamed;

import androidx.constraintlayout.core.SolverVariable;

/**
 * A node of a widget tree with the solver variable that places it.
 */
public class Widget
{
	public Widget parent;
	public SolverVariable variable;

	public Widget getParent() 
	{
		return this.parent;
	}

	public void setParent(final Widget parent) 
	{
		this.parent = parent;
	}

	/**
	 * Leaves the parent; the variable stays for the next solve.
	 */
	public void reset() 
	{
		this.parent = null;
	}

	/**
	 * Takes the variable from the cache's pool the first time (a new one when the pool is empty),
	 * and clears it for a new solve.
	 */
	public void resetVariables(final ObjectCaches cache) 
	{
		if (this.variable == null) 
		{
			this.variable = cache.typeCache.acquire();
		}
		if (this.variable == null) 
		{
			this.variable = new SolverVariable(SolverVariable.Type.UNRESTRICTED, null);
		}
		else 
		{
			this.variable.reset();
		}
	}
}
