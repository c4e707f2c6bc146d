package unnamed;

/**
 * Refresh modes, each with an integer value.
 */
public enum RefreshMode
{
   /** Not used */
   UNUSED(0),   
   /** Refresh only.*/
   REFRESH_ONLY(1),
   /** Reserved */
   RESERVED(2),
   /** Refresh and persist.*/
   REFRESH_AND_PERSIST(3);
   
   /** The value */
   public int value;
   
   /** 
    * Constructor
    * 
    * @param   value  The value.
    */
   private RefreshMode(int value)
   {
      this.value = value;
   }
   
   
   /** 
    * Get a enumerator value . 
    * 
    * @param   value  The value to be matched.
    * @return @link RefreshMode} enumeration from the value passed as a parameter;
    *         RESERVED for any value that matches no other mode.
    */
   public static RefreshMode fromValue(int value)
   {
      // Checks 3, 1 and 0 in turn; any other value, including 2 and negatives, returns RESERVED,
      // so the result is never null. For example, fromValue(9) gives RESERVED.
      if (value == REFRESH_AND_PERSIST.getValue())
      {
         return REFRESH_AND_PERSIST;
      }
      else if (value == REFRESH_ONLY.getValue())
      {
         return REFRESH_ONLY;
      }
      else if (value == UNUSED.getValue())
      {
         return UNUSED;
      }
      else
      {
         return RESERVED;
      }
   }


   /** 
    *  Get the integer value represented by this enumerator.
    * 
    * @return int
    */
   public int getValue()
   {
      return value;
   }
}
