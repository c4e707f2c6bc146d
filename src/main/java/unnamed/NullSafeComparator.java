package unnamed;

public class NullSafeComparator {


  /**
   * Null sorts before any non-null value. The same reference, or two nulls, compares equal without
   * calling compareTo.
   */
  static public <T extends Comparable<?>> int compareNullsFirst(T one, T two) {
    //identical (including both being null)
    if (one==two)
      return 0;
      
    //one is null (but not both)
    if (one==null)
      return -1;
    
    //two is null (but not one)
    if (two==null)
      return 1;
    
    //neither is null
    @SuppressWarnings("unchecked")
    Comparable<T> comparable = (Comparable<T>)one;    
    return comparable.compareTo(two);
  }
  
  
      

  
}
