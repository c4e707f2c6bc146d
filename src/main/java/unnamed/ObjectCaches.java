/*
 * Groups three object pools, each constructed with a bound of 256, and a 32-slot SolverVariable
 * array that starts with every slot null.
 */
package unnamed;

import androidx.constraintlayout.core.ArrayRow;
import androidx.constraintlayout.core.SolverVariable;

public class ObjectCaches {

    public ObjectPool<ArrayRow> primaryCache = new BoundedObjectPool<ArrayRow>(
            256);
    public ObjectPool<ArrayRow> secondaryCache = new BoundedObjectPool<ArrayRow>(
            256);
    public ObjectPool<SolverVariable> typeCache  = new BoundedObjectPool<SolverVariable>(256);
    public SolverVariable[] buffers = new SolverVariable[32];


}
