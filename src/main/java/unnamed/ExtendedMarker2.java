package unnamed;

import kotlinx.coroutines.Job;

/**
 * Declares no members of its own beyond Job.
 */
public interface ExtendedMarker2 extends Job {}
