/*
 * Builds and encrypts replies sent to the assistant, and starts its activity. Each encode method
 * serializes a response to bytes and encrypts it with ActionDecryptor. The encryption uses the
 * caller's random string and a 16-byte key cut from that same string. The ciphertext is paired
 * with a fixed numeric code given as a string. Failures are logged under TAG and reported as a
 * null array. The new*Response helpers build AppResponse objects with only the message and results
 * set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.assistantsdk.models.IAssistantParcelable;
import com.zalrenex.maas360.assistantsdk.models.client.AppResponse;

import java.util.Arrays;

public class AssistantResponses {
    public static final String TAG = "a70";

    // The key is the first 16 bytes of the given random value
    public static String buildKey(String random) {
        // getBytes uses the platform default charset, so non-ASCII input gives more bytes than
        // characters.
        byte[] byteArr = random.getBytes();
        // copyOfRange pads with zero bytes past the end of the input, so a 10-byte input gives its
        // 10 bytes plus 6 zero bytes.
        byte[] subBytes = Arrays.copyOfRange(byteArr, 0, 16);
        return new String(subBytes);
    }

    public static void launchAssistant(Context context) {
        try {
            Intent intent = AssistantIntentFactory.createIntent(context);
            // NEW_TASK lets a non-Activity context start the activity, and combined with
            // CLEAR_TASK it clears any existing task before launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to start assistant activity");
        }
    }

    public static String[] encodeEmptyResponse(String random) {
        try {
            // Serializes an AppResponse made by the no-argument constructor, and uses the same
            // code value as encodeLegacyResponse.
            return new String[]{ActionDecryptor.encrypt((new AppResponse()).writeToByteArray(), random, buildKey(random)),
                                String.valueOf(8850)};
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in creating empty response for assistant");
        }

        return null;
    }

    public static String[] encodeResponse(IAssistantParcelable response, String random) {
        try {
            // Differs from encodeLegacyResponse only in the code placed in the second element.
            return new String[]{ActionDecryptor.encrypt(response.writeToByteArray(), random, buildKey(random)), String.valueOf(6300)};
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in creating response for assistant");
        }

        return null;
    }

    public static String[] encodeLegacyResponse(IAssistantParcelable response, String random) {
        try {
            return new String[]{ActionDecryptor.encrypt(response.writeToByteArray(), random, buildKey(random)), String.valueOf(8850)};
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception in creating response for assistant");
        }

        return null;
    }

    public static AppResponse newResponse(String message, String resultsString) {
        // The last three AppResponse fields are left null.
        return new AppResponse(message, resultsString, null, null, null);
    }

    public static AppResponse newErrorResponse(Context context, int messageId, String resultsString) {
        return newResponse(context.getString(messageId), resultsString);
    }

    public static AppResponse failureResponse(Context context, String resultsString) {
        return newErrorResponse(context, R.string.assistant_failure_message, resultsString);
    }
}
