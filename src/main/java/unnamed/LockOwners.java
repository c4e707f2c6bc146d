package unnamed;

public final class LockOwners {
  public static final Tx0 NO_OWNER = new Tx0("NO_OWNER");

  public static final Tx0 ALREADY_LOCKED_BY_OWNER = new Tx0("ALREADY_LOCKED_BY_OWNER");

  public static final A10 createLock(boolean isFastContentChange) {
    return new B10(isFastContentChange);
  }

  /**
   * Bit 0 of defaultsMask means the flag was omitted, so it defaults to false. The marker is
   * ignored.
   */
  public static A10 createLock$default(boolean isFastContentChange, int defaultsMask, Object marker) {
    if ((defaultsMask & 1) != 0) {
      isFastContentChange = false;
    }

    return createLock(isFastContentChange);
  }

  public static final Tx0 getNoOwner() {
    return NO_OWNER;
  }
}
