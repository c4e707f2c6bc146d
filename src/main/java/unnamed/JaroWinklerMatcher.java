package unnamed;

import java.util.Arrays;

/**
 * An object used to perform Jaro-Winkler queries. The Jaro-Winkler algorithm computes a similarity score between
 * two potentially similar strings.
 *
 * <p>This implementation operates on byte arrays rather than strings. Only the first {@code capacity} bytes of each
 * input take part in the scoring.
 *
 * <p>This is a single-threaded matcher: it reuses its working buffers between calls.
 */
public class JaroWinklerMatcher {
  /**
   * The maximum length string that this scorer can compare.
   *
   * <p>A capacity of 0 is used to represent a disabled scorer. A disabled scorer can specifically perform only an
   * equals check.
   */
  public final int capacity;

  /**
   * Whether or not this is a disabled scorer.
   */
  public final boolean disabled;

  /**
   * A working buffer containing characters matched in the left string.
   */
  public final boolean[] matchedA;

  /**
   * A working buffer containing characters matched in the right string.
   */
  public final boolean[] matchedB;

  /**
   * Create a new matcher with an appropriate capacity for scoring.
   *
   * @param capacity the maximum length string that this scorer can compare
   */
  public JaroWinklerMatcher(int capacity) {
    // A negative capacity throws here. A capacity of 0 gives an enabled matcher that scores
    // everything 0 beyond the prefix check.
    this.capacity = capacity;
    this.disabled = false;
    this.matchedA = new boolean[capacity];
    this.matchedB = new boolean[capacity];
  }

  /**
   * Creates a disabled matcher.
   *
   * <p>A disabled matcher only supports equality tests.
   */
  public JaroWinklerMatcher() {
    this.capacity = 0;
    this.disabled = true;
    this.matchedA = null;
    this.matchedB = null;
  }

  /**
   * Returns the similarity between the strings {@code a} and {@code b}, in the range [0.0, 1.0]
   *
   * @param a The first string to compare
   * @param b The second string to compare
   * @return The similarity between {@code a} and {@code b}
   */
  public float similarity(byte[] a, byte[] b) {
    // Null inputs throw a NullPointerException.
    byte[] bufferA = a;
    byte[] bufferB = b;

    // Make sure that A is the shorter string that we're comparing, so the matching loop runs over the
    // shorter input.
    if (bufferA.length > bufferB.length) {
      // After this swap, A is the shorter input and bLen comes from the longer one.
      bufferA = b;
      bufferB = a;
    }

    // If the shorter string has at least 3 characters and is a prefix of the longer one, treat the strings as a
    // full match.
    if (bufferA.length >= 3) {
      // Uses the full input lengths, not capacity, and runs even when the matcher is disabled. For
      // example, "abc" against "abcd" returns 1.0. Inputs shorter than 3 skip this check.
      for (int i = 0; i < bufferA.length; i++) {
        if (bufferA[i] != bufferB[i]) {
          break;
        }

        if (i == bufferA.length - 1) {
          return 1.0f;
        }
      }
    }

    // A disabled scorer only performs the check above.
    if (disabled) {
      return 0.0f;
    }

    // Store the actual lengths rather than the buffer lengths. This effectively imposes an artificial limit on
    // the strings that this implementation will compare.
    int aLen = Math.min(bufferA.length, this.capacity);
    // Clipping to capacity keeps every index inside matchedA and matchedB. Bytes past capacity are
    // ignored.
    int bLen = Math.min(bufferB.length, this.capacity);

    // Clear any bit flags that may be lying around from a previous comparison
    Arrays.fill(matchedA, 0, aLen, false);
    Arrays.fill(matchedB, 0, bLen, false);

    // The match distance, informed by the length of B
    int matchDist = Math.max(bLen / 2 - 1, 0);

    int numMatches = 0;

    // The search window is [i - matchDist, i + matchDist]. With bLen 10, matchDist is 4, so i = 6
    // scans B positions 2 to 9.
    for (int i = 0; i < aLen; i++) {
      byte c = bufferA[i];

      final int start = Math.max(i - matchDist, 0);
      final int end = Math.min(i + matchDist + 1, bLen);

      for (int k = start; k < end; k++) {
        if (!matchedB[k] && c == bufferB[k]) {
          // Each B position can be claimed once, so numMatches never exceeds aLen.
          matchedB[k] = matchedA[i] = true;
          numMatches++;
          break;
        }
      }
    }

    // Also prevents division by zero below, including when aLen is 0.
    if (numMatches == 0) {
      return 0.0f;
    }

    int k = 0;
    int numTranspositions = 0;

    for (int i = 0; i < aLen; i++) {
      if (matchedA[i]) {
        // This loop continues where it last left off, so over the whole outer loop it walks B at most once.
        while (!matchedB[k]) {
          // Cannot run past B, because matchedA and matchedB hold the same number of true flags.
          k++;
        }

        if (bufferA[i] != bufferB[k]) {
          numTranspositions++;
        }

        k++;
      }
    }

    // Jaro similarity: the average of the matched fraction of A, the matched fraction of B and the fraction of
    // matches that are not transposed.
    float simil =
        (numMatches / (float) aLen
                + numMatches / (float) bLen
                + (numMatches - numTranspositions / 2.0f) / numMatches)
            / 3.0f;

    // The Winkler boost applies only at scores of 0.7 or more.
    if (simil < 0.7f) {
      return simil;
    }

    // Winkler adjustment: move the score towards 1.0f for each leading character the inputs share.
    int numPrefixes = 0;

    final int comparisonLen = aLen;

    for (int i = 0; i < comparisonLen; i++) {
      // Reads the original arrays. This is in bounds because aLen is no larger than either input
      // length.
      if (a[i] == b[i]) {
        numPrefixes++;
      } else {
        break;
      }
    }

    float beta = 1.0f - simil;

    // The result stays at or below 1.0 because numPrefixes ≤ aLen ≤ bLen and the scale is at most
    // 1/bLen. For example, 0.8 with 2 prefixes and bLen 5 gives 0.8 + 0.1*2*0.2 = 0.84.
    return simil + Math.min(0.1f, 1.0f / bLen) * numPrefixes * beta;
  }
}
