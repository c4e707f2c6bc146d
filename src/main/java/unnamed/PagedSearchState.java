/*
 * States for decoding a paged search value. Only END_STATE is terminal, and START_STATE is where
 * decoding begins.
 */
package unnamed;

public enum PagedSearchState implements StateMarker {

  END_STATE,
  START_STATE,
  PAGED_SEARCH_SEQUENCE_STATE,
  SIZE_STATE,
  COOKIE_STATE,
  LAST_PAGED_SEARCH_STATE;

  @Override
  public boolean isEndState() {
    return this == END_STATE;
  }

  @Override
  public PagedSearchState getInitialState() {
    return START_STATE;
  }
}
