/*
 * Pulls dial-in strings out of free meeting-invitation text and builds a dialog fragment to
 * present them. extractDialInNumbers runs a fixed cascade of format-specific extractors and keeps
 * the first non-empty list. Five of the six extractors first try a labelled form, where numbers
 * sit next to known labels, and then fall back to line-based phone patterns and colon-code
 * patterns, pairing each found number with a passcode. Every result passes through normalizeNumber
 * to become a digit string, and through joinParts to become a "number,,,code#" string, which
 * splitParts, parseNumberPair and isValidNumberPair read back. findMeetingUrl separately picks a
 * meeting link, first from fixed host patterns and then from hosts supplied by a policy object.
 * The class holds no mutable state, and every pattern is a shared immutable constant.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dial-in number parser for conference invitation.
 */
public class DialInNumberParser {

  /**
   * Toll labels take only the digits, commas, dots, spaces and dashes directly before the label
   * text, so the number must come just before its label. '+' is not in the set; normalizeNumber
   * re-adds it later for long numbers.
   */
  public static final Pattern TOLL_FREE_LABEL             = Pattern.compile("[\\d,. -]*Call-in.toll-free.number");
  public static final Pattern TOLL_LABEL                  = Pattern.compile("[\\d,. -]*Call-in.toll.number");
  /**
   * The parentheses in the regex only group the label, so the text itself must read like "+1 555
   * 010 0000 Toll Number", with exactly one character of any kind before the label.
   */
  public static final Pattern TOLL_NUMBER_SUFFIX          = Pattern.compile("[ \\d()+-]+.(Toll Number)");
  public static final Pattern TOLL_FREE_NUMBER_SUFFIX     = Pattern.compile("[ \\d()+-]+.(Toll-Free Number)");
  /**
   * The labelled forms allow only digits and spaces before a single space and the label, so a
   * number written with dashes or '+' contributes only its last run of digits and spaces.
   */
  public static final Pattern TOLL_NUMBER_LABELLED        = Pattern.compile("[ \\d]* (Toll Number)");
  public static final Pattern TOLL_FREE_NUMBER_LABELLED   = Pattern.compile("[ \\d]* (Toll-Free Number)");
  /**
   * Matches text with no digits or punctuation, then a dash, then 9 to 16 number characters closed
   * by ';', e.g. "Local -1 555 010 0000;".
   */
  public static final Pattern DASHED_PHONE_LINE           = Pattern.compile("[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*-[\\d. +-]{9,16};");
  /**
   * The forms that start with "\n" need a preceding newline, so a number on the very first line of
   * the content is never matched by them.
   */
  public static final Pattern PLAIN_PHONE_LINE            = Pattern.compile("\n[\\d. +-]{9,16}[\\w -]*");
  public static final Pattern UNLABELLED_PHONE_LINE       = Pattern.compile("\n[^:\\d]*[\\d. ()+-]{10,16}");
  /**
   * Requires at least four following characters that are not digits, punctuation or a newline,
   * i.e. a word after the number.
   */
  public static final Pattern PHONE_LINE_WITH_WORD        = Pattern.compile("\n[\\d. +()-]{9,16}.[^\\d!$%^&*_+|~=`{}\\[\\]:;'<>?,.\\/\n-]{4,}");
  /**
   * Same expression as SPACED_PHONE_LINE_9_16; extractLotusNumbers uses both, so its labelled pass
   * and its fallback pass scan with separate matchers.
   */
  public static final Pattern SPACED_PHONE_LINE           = Pattern.compile("\n[ \\d()+-]{9,16}");
  public static final Pattern SPACED_PHONE_LINE_9_16      = Pattern.compile("\n[ \\d()+-]{9,16}");
  public static final Pattern SPACED_PHONE_LINE_9_16_NO_PUNCT      = Pattern.compile("\n[ \\d]{9,16}");
  /**
   * Colon forms take a label without digits or punctuation, a colon, then a digit run whose width
   * in characters, spaces included, is given in the constant's name; callers later filter each
   * match by its digit count after normalization.
   */
  public static final Pattern COLON_PHONE_LINE_10_16      = Pattern.compile("[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*:[\\d -]{10,16}");
  public static final Pattern COLON_PHONE_LINE_9_12       = Pattern.compile("\n[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*:[\\d -]{9,12}");
  /**
   * This is the only colon form that allows whitespace between the colon and the digits.
   */
  public static final Pattern COLON_PHONE_LINE_8_14       = Pattern.compile("[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*:\\s*[\\d ]{8,14}");
  public static final Pattern COLON_PHONE_LINE_7_10       = Pattern.compile("[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*:[\\d ]{7,10}");
  /**
   * The trailing \b makes a digit run longer than seven characters fail instead of being cut
   * short, unless a space inside the run supplies a boundary.
   */
  public static final Pattern COLON_PHONE_LINE_5_7        = Pattern.compile("[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*:[\\d ]{5,7}\\b");
  public static final Pattern COLON_PHONE_LINE_4_7        = Pattern.compile("\n[^\\d!$%^&*()_+|~=`{}\\[\\]:;'<>?,.\\/-]*:[\\d ]{4,7}");
  /**
   * Each '.' in a label matches any single character, so "Access Code:" and "Access-Code:" both
   * match. This form also allows whitespace and dashes after the colon, while the single-label
   * code forms below take only digits and spaces.
   */
  public static final Pattern ACCESS_CODE_LABEL           = Pattern.compile("Access.Code:\\s*[\\d -]*");
  public static final Pattern ACCESS_CODE                 = Pattern.compile("Access.code:[\\d ]*");
  public static final Pattern HOST_KEY                    = Pattern.compile("Host.key:[\\d ]*");
  public static final Pattern PARTICIPANT_CODE            = Pattern.compile("Participant.code:[\\d ]*");
  public static final Pattern MODERATOR_CODE              = Pattern.compile("Moderator.code:[\\d ]*");
  public static final Pattern CONFERENCE_ID               = Pattern.compile("Conference.ID:[\\d ]*");
  /**
   * Because the pattern is unanchored, any label ending in "code:" or "Code:" counts, such as
   * "Participant code:"; an all-caps "CODE:" does not.
   */
  public static final Pattern CODE_OR_CONFERENCE_ID       = Pattern.compile("(code|Code|Conference.ID):[\\d ]*");
  public static final Pattern CONFERENCE_OR_PARTICIPANT_ID= Pattern.compile("(Conference.ID|Participant.code):[\\d -]*");
  /**
   * A country name or "Dial", an optional colon, then the number. Callers use only the first such
   * match in the text.
   */
  public static final Pattern COUNTRY_DIAL_PREFIX         =
      Pattern.compile("(Dial|Australia|Austria|Belgium|Canada|Denmark|Finland|France|Germany|Ireland" +
                      "|Italy|Netherlands|New.Zealand|Norway|Spain|Sweden|Switzerland|United.Kingdom|United.States):?[ \\d()+-]+");
  /**
   * These URL patterns only gate their extractors: one find anywhere in the content enables them.
   * Since '.' does not cross newlines, the required path text must be on the same line.
   */
  public static final Pattern WEBEX_URL                   = Pattern.compile("https://.*\\.webex\\.com/.*/.*");
  public static final Pattern GOTOMEETING_URL             = Pattern.compile("https://.*\\.gotomeeting\\.com/.*join");
  public static final Pattern LOTUS_URL                   = Pattern.compile("https?://.*stmeetings\\.lotus\\.com/.*");
  /**
   * The first alternative needs six or more number characters and the second four or more bare
   * digits. Either may be followed by two or three commas and a 3- to 15-digit extension.
   */
  public static final Pattern PHONE_WITH_EXTENSION        = Pattern.compile("([0-9.()+ -]{6,}|[0-9]{4,})(,{2,3}[0-9]{3,15})?");
  /**
   * Requires at least two pause groups after the number. Each group is two or more commas followed
   * by up to 15 digits and optional '#', or by '#' signs alone, e.g. "1 800 555 0199,,12345#,,#".
   */
  public static final Pattern PHONE_WITH_PASSCODE         = Pattern.compile("([0-9.()+ -]{6,}|[0-9]{4,})(,{2,}[0-9]{1,15}#*|,{2,}#+){2,}");
  /**
   * Order matters: findMeetingUrl takes the first pattern in this array that matches anywhere, not
   * the earliest URL in the text. Each pattern stops at whitespace or an angle bracket.
   */
  public static final Pattern[] MEETING_URL_PATTERNS      = new Pattern[] {
                                Pattern.compile("https://teams\\.microsoft\\.com/l/meetup-join/[^<>\\s]*"),
                                Pattern.compile("https://[^<>\\s]*\\.webex\\.com/[^<>\\s]*"),
                                Pattern.compile("https://[^<>\\s]*\\.lync\\.com/[^<>\\s]*"),
                                Pattern.compile("https://[^<>\\s]*zoom\\.us/[^<>\\s]*"),
                                Pattern.compile("https://bluejeans\\.com/[^<>\\s]*"),
                                Pattern.compile("https://meet\\.google\\.com/[^<>\\s]*"),
                                Pattern.compile("https://meet\\.starleaf\\.com/[^<>\\s]*"),
                                Pattern.compile("https://join\\.me/[^<>\\s]*") };

  /**
   * splitParts looks for EXTRA first, and joinParts writes PAUSE3, which is the same three-comma
   * text, so joined strings split back cleanly.
   */
  private static final String EXTRA = ",,,";
  private static final String PAUSE = ",,";
  private static final String PAUSE3= ",,,";
  private static final String HASH  = "#";

  /**
   * Extract possible dial-in numbers from a content text.
   */
  public static ArrayList<String> extractDialInNumbers(String content) {

    // Each later extractor runs only if every earlier one returned an empty list. A format earlier
    // in the chain therefore wins even when a later one would find more, and the comma-pattern
    // scan is the last resort.
    ArrayList<String> diallings;

    // 1. WebEx phone numbers format
    diallings = extractWebexNumbers(content);

    // 2. GoToMeeting phone numbers format
    if (diallings.isEmpty()) {
      diallings = extractGoToMeetingNumbers(content);
    }

    // 3. Toll phone numbers format
    if (diallings.isEmpty()) {
      diallings = extractTollNumbers(content);
    }

    // 4. Lotus phone numbers format
    if (diallings.isEmpty()) {
      diallings = extractLotusNumbers(content);
    }

    // 5. Toll and toll free phone numbers format
    if (diallings.isEmpty()) {
      diallings = extractTollAndTollFreeNumbers(content);
    }

    // If above extractions fail, extract using pattern for phone numbers with
    // commas
    if (diallings.isEmpty()) {
      diallings = extractNumbersWithCommas(content);
    }

    return diallings;
  }

  /**
   * Parse a number pair separated by ",,," or ",," to NNN,,,CCCCCCC# format
   * @param number
   * @return empty string if input is empty or has no such separator
   */
  public static String parseNumberPair(String number) {

    if (TextUtils.isEmpty(number))
      return "";

    String[] numbers = splitParts(number);
    // splitParts returns null when neither ",,," nor ",," appears, and parts after the second are
    // ignored. Example: "555 1234,,98765" splits into "555 1234" and "98765", which normalize to
    // "5551234" and "98765", giving "5551234,,,98765#".
    if (numbers != null && numbers.length > 1) {
      String left = numbers[0];
      String right = numbers[1];
      return joinParts(normalizeNumber(left, true), normalizeNumber(right, false));
    }

    return "";
  }

  /**
   * Validate dial-in number: 7 to 15 digits for phone numbers and 3 to 15
   * digits for conference code
   */
  public static boolean isValidNumberPair(String number) {

    if (TextUtils.isEmpty(number))
      return false;

    String[] numbers = splitParts(number);
    if (numbers != null && numbers.length > 1) {
      String left = normalizeNumber(numbers[0], true);
      String right = normalizeNumber(numbers[1], false);

      // The left length counts any '+' that normalizeNumber adds. Example: "16505550100,,,123#"
      // gives "+16505550100" (12 characters) and "123" (3 digits), so it passes.
      return left.length() <= 15 && left.length() >= 7 && right.length() <= 15 && right.length() >= 3;
    }

    return false;
  }

  /**
   * Extract all phone number candidates, optionally followed by a
   * pause-separated extension, from a content text.
   */
  public static ArrayList<String> extractPhoneNumbers(String content) {
    // Matches are returned raw, without normalization, in text order. Because find resumes after
    // each match, overlapping candidates are not reported.
    Matcher matcher = PHONE_WITH_EXTENSION.matcher(content);
    ArrayList<String> numbers = new ArrayList<String>();
    while (matcher.find()) {
      numbers.add(matcher.group());
    }
    return numbers;
  }

  /**
   * Extract possible dial-in numbers which has commas from a content text.
   */
  public static ArrayList<String> extractNumbersWithCommas(String content) {

    ArrayList<String> diallings = new ArrayList<String>();
    Matcher matcher = PHONE_WITH_PASSCODE.matcher(content);
    while (matcher.find()) {
      String number = matcher.group();
      // Only the part before the first comma is normalized, and the pause groups are kept
      // verbatim. Example: "1 800 555 0199,,12345#,,#" becomes "+18005550199,,12345#,,#", because
      // the 11-digit prefix gains a '+'.
      int pauseIndex = number.indexOf(',');
      if (pauseIndex > 0) {
        String left = number.substring(0, pauseIndex);
        String right = number.substring(pauseIndex);
        number = normalizeNumber(left, true) + right;
      }
      diallings.add(number);
    }
    return diallings;
  }

  /**
   * Extract possible dial-in numbers for WebEx meeting from a content text.
   */
  public static ArrayList<String> extractWebexNumbers(String content) {

    Matcher matcher1 = WEBEX_URL.matcher(content);
    Matcher matcher2 = TOLL_FREE_LABEL.matcher(content);
    Matcher matcher3 = TOLL_LABEL.matcher(content);
    Matcher matcher4 = ACCESS_CODE.matcher(content);
    Matcher matcher5 = HOST_KEY.matcher(content);
    Matcher matcher6 = PLAIN_PHONE_LINE.matcher(content);
    Matcher matcher7 = DASHED_PHONE_LINE.matcher(content);
    Matcher matcher8 = COLON_PHONE_LINE_8_14.matcher(content);
    Matcher matcher9 = COLON_PHONE_LINE_5_7.matcher(content);
    ArrayList<String> diallings = new ArrayList<String>();

    // Nothing is returned unless the URL pattern occurs somewhere in the content.
    if (matcher1.find()) {
      // WebEx URL exists
      // Begin extracting toll and toll free numbers
      if (matcher2.find() && matcher3.find() && matcher4.find()) {
        String tollFreeNumberLabel = matcher2.group();
        String tollNumberLabel = matcher3.group();
        // Normalizing a label match drops the label's letters. Example: "1-555-010-0000 Call-in
        // toll number" gives "15550100000", which has 11 digits and so becomes "+15550100000".
        String tollNumber = normalizeNumber(tollNumberLabel, true);
        String tollFreeNumber = normalizeNumber(tollFreeNumberLabel, true);
        String accessCode = normalizeNumber(matcher4.group(), false);
        String hostKey = "";
        if (matcher5.find()) {
          hostKey = normalizeNumber(matcher5.group(), false);
        }
        // If valid toll number exists
        if (tollNumber.length() >= 7 && accessCode.length() >= 5) {
          diallings.add(joinParts(tollNumber, accessCode));
          if (hostKey.length() > 4) {
            diallings.add(joinParts(tollNumber, accessCode, hostKey));
          }
        }
        // If valid toll free number exists
        if (tollFreeNumber.length() >= 7 && accessCode.length() >= 5) {
          diallings.add(joinParts(tollFreeNumber, accessCode));
          if (hostKey.length() > 4) {
            diallings.add(joinParts(tollFreeNumber, accessCode, hostKey));
          }
        }
      }

      // If still no valid numbers exist, try extract with format that has
      // passcode
      if (diallings.isEmpty()) {
        ArrayList<String> numbers = new ArrayList<String>();
        while (matcher6.find()) {
          String number = normalizeNumber(matcher6.group(), true);
          // Accepted phone numbers have 7 to 14 characters after normalization, counting any added
          // '+'.
          if (number.length() >= 7 && number.length() < 15) {
            numbers.add(number);
          }
        }
        while (matcher7.find()) {
          String number = normalizeNumber(matcher7.group(), true);
          // Dashed-line numbers are skipped when already collected, but duplicates among the
          // plain-line matches themselves are kept.
          if (number.length() >= 7 && number.length() < 15 && !numbers.contains(number)) {
            numbers.add(number);
          }
        }

        String passcode = "";
        String extension = "";
        // Each qualifying match overwrites the previous one, so the last colon code with 7 to 11
        // digits becomes the passcode.
        while (matcher8.find()) {
          String match = normalizeNumber(matcher8.group(), false);
          if (match.length() >= 7 && match.length() < 12) {
            passcode = match;
          }
        }

        while (matcher9.find()) {
          String match = normalizeNumber(matcher9.group(), false);
          // A 5- or 6-digit code that starts the passcode is skipped, so the passcode's own
          // leading digits are not taken as an extension. The last other qualifying match wins.
          if (match.length() >= 5 && match.length() < 7 && !passcode.startsWith(match)) {
            extension = match;
          }
        }

        // Without a passcode no entries are returned, even if phone lines were found. Each number
        // gives its passcode entry, followed by the extension entry when there is one.
        if (!TextUtils.isEmpty(passcode)) {
          for (int i = 0; i < numbers.size(); ++i) {
            diallings.add(joinParts(numbers.get(i), passcode));
            if (!TextUtils.isEmpty(extension)) {
              diallings.add(joinParts(numbers.get(i), passcode, extension));
            }
          }
        }
      }
    }
    return diallings;
  }

  /**
   * Extract possible dial-in numbers for GoToMeeting from a content text.
   */
  public static ArrayList<String> extractGoToMeetingNumbers(String content) {

    Matcher matcher1 = GOTOMEETING_URL.matcher(content);
    Matcher matcher2 = COUNTRY_DIAL_PREFIX.matcher(content);
    Matcher matcher3 = ACCESS_CODE_LABEL.matcher(content);
    Matcher matcher4 = UNLABELLED_PHONE_LINE.matcher(content);
    Matcher matcher5 = COLON_PHONE_LINE_10_16.matcher(content);
    ArrayList<String> diallings = new ArrayList<String>();

    if (matcher1.find()) {
      // GoToMeeting URL exists
      // Begin extracting Country dial number
      if (matcher2.find() && matcher3.find()) {
        String number = matcher2.group();
        String accessCode = matcher3.group();
        number = normalizeNumber(number, true);
        accessCode = normalizeNumber(accessCode, false);

        if (number.length() >= 7 && accessCode.length() >= 5) {
          diallings.add(joinParts(number, accessCode));
        }
      }

      // If still no numbers extracted, extract alternative phone formats
      if (diallings.isEmpty()) {
        ArrayList<String> numbers = new ArrayList<String>();
        while (matcher4.find()) {
          String number = normalizeNumber(matcher4.group(), true);
          // This fallback accepts 8 to 14 characters, one more at the low end than the other
          // extractors.
          if (number.length() >= 8 && number.length() < 15) {
            numbers.add(number);
          }
        }

        String passcode = "";
        // The colon run spans 10 to 16 characters, including spaces and dashes, and must keep 5 to
        // 11 digits after normalization. The last such match is the passcode.
        while (matcher5.find()) {
          String match = normalizeNumber(matcher5.group(), false);
          if (match.length() >= 5 && match.length() < 12) {
            passcode = match;
          }
        }

        if (!TextUtils.isEmpty(passcode)) {
          for (int i = 0; i < numbers.size(); ++i) {
            diallings.add(joinParts(numbers.get(i), passcode));
          }
        }
      }
    }
    return diallings;
  }

  /**
   * Extract possible dial-in numbers for Toll phone format.
   */
  public static ArrayList<String> extractTollNumbers(String content) {

    Matcher matcher1 = TOLL_NUMBER_SUFFIX.matcher(content);
    Matcher matcher2 = TOLL_FREE_NUMBER_SUFFIX.matcher(content);
    Matcher matcher3 = CONFERENCE_OR_PARTICIPANT_ID.matcher(content);
    Matcher matcher4 = PHONE_LINE_WITH_WORD.matcher(content);
    Matcher matcher5 = COLON_PHONE_LINE_9_12.matcher(content);
    ArrayList<String> diallings = new ArrayList<String>();

    // Begin extracting toll numbers
    if (matcher1.find() && matcher2.find() && matcher3.find()) {
      String tollNumberLabel = matcher1.group();
      String tollFreeNumberLabel = matcher2.group();
      String tollNumber = normalizeNumber(tollNumberLabel, true);
      String tollFreeNumber = normalizeNumber(tollFreeNumberLabel, true);
      // The code comes from whichever "Conference ID" or "Participant code" label appears first.
      String accessCode = normalizeNumber(matcher3.group(), false);
      // If valid toll number exists
      if (tollNumber.length() >= 7 && accessCode.length() >= 5) {
        diallings.add(joinParts(tollNumber, accessCode));
      }
      // If valid toll free number exists
      if (tollFreeNumber.length() >= 7 && accessCode.length() >= 5) {
        diallings.add(joinParts(tollFreeNumber, accessCode));
      }
    }
    // If still no valid numbers exist, try extract with format that has
    // passcode
    if (diallings.isEmpty()) {
      ArrayList<String> numbers = new ArrayList<String>();
      while (matcher4.find()) {
        String number = normalizeNumber(matcher4.group(), true);
        if (number.length() >= 7 && number.length() < 15) {
          numbers.add(number);
        }
      }

      String passcode = "";
      while (matcher5.find()) {
        String match = normalizeNumber(matcher5.group(), false);
        if (match.length() >= 5 && match.length() < 12) {
          passcode = match;
        }
      }

      if (!TextUtils.isEmpty(passcode)) {
        for (int i = 0; i < numbers.size(); ++i) {
          diallings.add(joinParts(numbers.get(i), passcode));
        }
      }
    }
    return diallings;
  }

  /**
   * Extract possible dial-in numbers for Toll and Toll-free meeting from a content text.
   */
  public static ArrayList<String> extractTollAndTollFreeNumbers(String content) {

    Matcher matcher1 = TOLL_NUMBER_LABELLED.matcher(content);
    Matcher matcher2 = TOLL_FREE_NUMBER_LABELLED.matcher(content);
    Matcher matcher3 = CONFERENCE_ID.matcher(content);
    Matcher matcher4 = SPACED_PHONE_LINE_9_16_NO_PUNCT.matcher(content);
    Matcher matcher5 = COLON_PHONE_LINE_7_10.matcher(content);
    ArrayList<String> diallings = new ArrayList<String>();

    // Begin extracting toll and toll free numbers
    if (matcher1.find() && matcher2.find() && matcher3.find()) {
      String tollNumberLabel = matcher1.group();
      String tollFreeNumberLabel = matcher2.group();
      String tollNumber = normalizeNumber(tollNumberLabel, true);
      String tollFreeNumber = normalizeNumber(tollFreeNumberLabel, true);
      String accessCode = normalizeNumber(matcher3.group(), false);
      // If valid toll number exists
      if (tollNumber.length() >= 7 && accessCode.length() >= 5) {
        diallings.add(joinParts(tollNumber, accessCode));
      }
      // If valid toll free number exists
      if (tollFreeNumber.length() >= 7 && accessCode.length() >= 5) {
        diallings.add(joinParts(tollFreeNumber, accessCode));
      }
    }
    // If still no valid numbers exist, try extract with format that has
    // passcode
    if (diallings.isEmpty()) {
      ArrayList<String> numbers = new ArrayList<String>();
      // The line-start numbers here may contain only digits and spaces.
      while (matcher4.find()) {
        String number = normalizeNumber(matcher4.group(), true);
        if (number.length() >= 7 && number.length() < 15) {
          numbers.add(number);
        }
      }

      String passcode = "";
      // The colon run holds 7 to 10 characters, so with the 5-to-11-digit filter the passcode ends
      // up 5 to 10 digits long.
      while (matcher5.find()) {
        String match = normalizeNumber(matcher5.group(), false);
        if (match.length() >= 5 && match.length() < 12) {
          passcode = match;
        }
      }

      if (!TextUtils.isEmpty(passcode)) {
        for (int i = 0; i < numbers.size(); ++i) {
          diallings.add(joinParts(numbers.get(i), passcode));
        }
      }
    }
    return diallings;
  }

  /**
   * Extract the first conference code from a content text, digits only.
   * @return null if no code label is found
   */
  public static String extractConferenceCode(String content) {
    Matcher matcher = CODE_OR_CONFERENCE_ID.matcher(content);
    // Returns null only when no label matches. A label followed by no digits yields an empty
    // string.
    return matcher.find() ? normalizeNumber(matcher.group(), false) : null;
  }

  /**
   * Extract possible dial-in numbers for Lotus Notes meeting from a content text.
   */
  public static ArrayList<String> extractLotusNumbers(String content) {

    Matcher matcher1 = LOTUS_URL.matcher(content);
    Matcher matcher2 = SPACED_PHONE_LINE_9_16.matcher(content);
    Matcher matcher3 = PARTICIPANT_CODE.matcher(content);
    Matcher matcher4 = MODERATOR_CODE.matcher(content);
    Matcher matcher5 = SPACED_PHONE_LINE.matcher(content);
    Matcher matcher6 = COLON_PHONE_LINE_4_7.matcher(content);
    ArrayList<String> diallings = new ArrayList<String>();

    // Nothing is returned unless the URL pattern occurs somewhere in the content.
    if (matcher1.find()) {
      // Lotus URL exists
      // Begin extracting Country dial number
      if (matcher2.find()) {
        String joinNumber = normalizeNumber(matcher2.group(), true);
        // Try find participant number
        String participantCode = matcher3.find() ? matcher3.group() : "";
        // Try find moderator number
        String moderatorCode = matcher4.find() ? matcher4.group() : "";

        participantCode = normalizeNumber(participantCode, false);
        moderatorCode = normalizeNumber(moderatorCode, false);

        // Each code with 5 or more digits gives its own entry, participant before moderator.
        if (joinNumber.length() >= 7) {
          if (participantCode.length() >= 5) {
            diallings.add(joinParts(joinNumber, participantCode));
          }
          if (moderatorCode.length() >= 5) {
            diallings.add(joinParts(joinNumber, moderatorCode));
          }
        }
      }

      // If still no numbers extracted, extract alternative phone formats
      if (diallings.isEmpty()) {
        ArrayList<String> numbers = new ArrayList<String>();
        // matcher5 has the same regex as matcher2 but is a fresh matcher, so this pass rescans
        // from the start of the content.
        while (matcher5.find()) {
          String number = normalizeNumber(matcher5.group(), true);
          if (number.length() >= 7 && number.length() < 15) {
            numbers.add(number);
          }
        }

        String passcode1 = "";
        String passcode2 = "";
        // Up to two distinct passcodes are kept: the first qualifying 5- or 6-digit match, and the
        // last later match that differs from it. Example: codes 11111, 22222, 11111, 33333 give
        // passcode1 11111 and passcode2 33333.
        while (matcher6.find()) {
          String match = normalizeNumber(matcher6.group(), false);
          if (match.length() >= 5 && match.length() < 7) {
            if (TextUtils.isEmpty(passcode1)) {
              passcode1 = match;
            } else if (!passcode1.equals(match)) {
              passcode2 = match;
            }
          }
        }

        // For each number, the passcode1 entry comes before the passcode2 entry.
        for (int i = 0; i < numbers.size(); ++i) {
          if (!TextUtils.isEmpty(passcode1)) {
            diallings.add(joinParts(numbers.get(i), passcode1));
          }
          if (!TextUtils.isEmpty(passcode2)) {
            diallings.add(joinParts(numbers.get(i), passcode2));
          }
        }
      }
    }
    return diallings;
  }

  /**
   * Extract first possible meeting URL from a content.
   */
  public static String findMeetingUrl(String msgText) {
    String urlExtracted = null;
    // Null or empty text returns null without consulting the policy.
    if (!TextUtils.isEmpty(msgText)) {
      for (Pattern pattern : MEETING_URL_PATTERNS) {
        Matcher m = pattern.matcher(msgText);
        if (m.find()) {
          urlExtracted = m.group();
          break;
        }
      }
      // Policy hosts are tried only when no fixed pattern matched and a policy is available. The
      // comma-separated host list comes first, then the single host.
      if (AgentRegistry.getPolicy() != null && urlExtracted == null) {
        urlExtracted = findMatchingUrl(AgentRegistry.getPolicy().getCalOtherMeetingUrlHosts(), msgText);
        if (urlExtracted == null || urlExtracted.isEmpty()) {
          String host = AgentRegistry.getPolicy().getCalSkypeMeetingUrlHost();
          if (host != null) {
            // The host string goes into the regex as written, and each '.*' is greedy to the end
            // of the line, so the match can run past the URL onto characters such as a closing
            // '>'.
            Pattern mPattern = Pattern.compile("https://" + host + "/.*/.*/.*");
            Matcher m = mPattern.matcher(msgText);
            if (m.find()) {
              urlExtracted = m.group();
            }
          }
        }
      }
      if (!TextUtils.isEmpty(urlExtracted) && urlExtracted.endsWith(">")) {
        urlExtracted = urlExtracted.substring(0, urlExtracted.length() - 1);
      }
    }
    return urlExtracted;
  }

  /**
   * Find the first URL in the text on one of the comma-separated domains.
   */
  public static String findMatchingUrl(String domains, String msgText) {
    String result = null;
    if (domains != null) {
      // Entries are trimmed before use and empty ones are skipped. The first domain in list order
      // that matches anywhere wins, not the earliest URL in the text.
      String[] spaceQueries = domains.split(",");
      for (String text : spaceQueries) {
        if (text == null || text.isEmpty()) {
          continue;
        }
        // The domain is inserted as regex text; http or https is accepted, and the path stops at
        // whitespace or an angle bracket.
        Pattern urlPattern = Pattern.compile("https?://" + text.trim() + "/[^<>\\s]*");
        Matcher m = urlPattern.matcher(msgText);
        if (m.find()) {
          result = m.group();
          break;
        }
      }
    }
    return result;
  }

  /**
   * Keeps the first part as it is and appends each further part as ",,," plus the part plus "#".
   * Example: ("123","456","789") gives "123,,,456#,,,789#". At least one part is required, since
   * parts[0] is read unconditionally.
   */
  public static String joinParts(String... parts) {
    String result = parts[0];
    for (int i = 1; i < parts.length; i++) {
      result += PAUSE3 + parts[i] + HASH;
    }
    return result;
  }

  /**
   * Tests the three-comma separator first: splitting "a,,,b" on ",," would leave ",b" on the
   * right. Returns null when neither separator occurs, and needs non-null input.
   */
  public static String[] splitParts(String string) {
    if (string.contains(EXTRA)) {
      return string.split(EXTRA);
    } else if (string.contains(PAUSE)) {
      return string.split(PAUSE);
    }
    return null;
  }

  /**
   * Removes parentheses, then every character other than digits and '+'; for codes, the '+' is
   * then removed as well. Empty results return "", so an absent label normalizes to "".
   */
  public static String normalizeNumber(String number, boolean isPhoneNumber) {
    String result = number.replaceAll("[()]", "");
    result = result.replaceAll("[^0-9+]", "");
    if (TextUtils.isEmpty(result)) {
      return "";
    }
    if (isPhoneNumber) {
      // skip separators at the end of string
      int end = result.length() - 1;
      // Trims trailing '+' signs, always keeping the first character.
      for (; end > 0 && !Character.isDigit(result.charAt(end)); end--);
      result = result.substring(0, end + 1);

      // A '+' is prepended for 11 or more digits, or for 9 or more digits starting with "46",
      // unless the number starts with '+' or '0'. Example: "(46) 8 123 4567" gives "4681234567",
      // 10 digits, so "+4681234567".
      if (!result.startsWith("+") && !result.startsWith("0")) {
        String plain = result.replaceAll("[^0-9]", "");
        int length = plain.length();
        if (length >= 11 || (length >= 9 && result.startsWith("46"))) {
          result = "+" + result;
        }
      }
    } else {
      result = result.replaceAll("[^0-9]", "");
    }
    return result;
  }

  /**
   * Packs the flag and the three lists into the fragment's argument bundle under fixed keys.
   * Renaming a key here requires the same change wherever the dialog reads its arguments.
   */
  public static androidx.fragment.app.DialogFragment newDialogFragment(boolean standardFormat,
                                                 ArrayList<String> standardFormatNumbers,
                                                 ArrayList<String> possibleNumbers,
                                                 ArrayList<String> possibleExtensions) {
    final QuickDialFragment dialog = new QuickDialFragment();
    final Bundle args = new Bundle();
    args.putBoolean("STANDARD_FORMAT", standardFormat);
    args.putStringArrayList("STANDARD_FORMAT_LIST", standardFormatNumbers);
    args.putStringArrayList("POSSIBLE_NUMBERS_LIST", possibleNumbers);
    args.putStringArrayList("POSSIBLE_EXTENSIONS_LIST", possibleExtensions);
    dialog.setArguments(args);
    return dialog;
  }

}
