package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.microsoft.rightsmanagement.AuthenticationCompletionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTokenCallbackTest {

    @Test
    public void aTokenAzureAdDoesNotGiveIsReportedAsAFailure() {
        final List<String> answers = new ArrayList<>();
        AuthTokenCallback tokens = new AuthTokenCallback(RuntimeEnvironment.getApplication(),
                "https://login.windows.net/common", false, false, "client-1", "msauth://pim/redirect", false, null);
        Map<String, String> request = new HashMap<>();
        request.put("oauth2.resource", "https://api.aadrm.com");
        request.put("userId", "anna@example.com");

        tokens.getToken(request, new AuthenticationCompletionCallback() {
            @Override
            public void onSuccess(String accessToken) {
                answers.add("token " + accessToken);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        });

        assertEquals(List.of("failure"), answers);
    }
}
