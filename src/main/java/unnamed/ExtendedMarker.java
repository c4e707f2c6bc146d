package unnamed;

import kotlinx.coroutines.Job;

/**
 * Declares no members. Types that implement it can be recognised by that type alone.
 */
public interface ExtendedMarker extends Job {
}
