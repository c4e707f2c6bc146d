package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.zalrenex.maas360.emailcommon.service.GoogleDriveSignInReceiver;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class DriveSignInTest {

    public static class SignInResults extends BroadcastReceiver {
        public final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    @Test
    public void aDriveLinkSignInThatGoogleRefusesComesBackWithoutACode() {
        String link = "https://drive.google.com/file/d/1AbC/view?resourcekey=0-k";
        assertTrue(DriveUtils.isDriveUrl(link));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sign-in page stands in for the browser, as an installed browser would be found.
        ComponentName page = new ComponentName(activity, GoogleSignInPage.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addCategory(Intent.CATEGORY_BROWSABLE);
        browsable.addDataScheme("http");
        browsable.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(page, browsable);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        SignInResults results = new SignInResults();
        LocalBroadcast.getInstance(activity).registerReceiver(results, new IntentFilter("GOOGLE_DRIVE_SIGN_IN_ACTION"));

        // As the download task asks for sign-in: the answer goes to the sign-in receiver with the link.
        Intent intent = new Intent(activity, GoogleDriveSignInReceiver.class);
        intent.putExtra("URL", link);
        PendingIntent answer = PendingIntent.getBroadcast(activity, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        final List<String> failures = new ArrayList<>();
        DriveUtils.authorize(activity, answer, new GoogleDriveAuth.SignInCallback() {
            @Override
            public void onCancelled() {
                failures.add("cancelled");
            }

            @Override
            public void onError(Exception ex) {
                failures.add("error " + ex);
            }
        });
        assertEquals(new ArrayList<String>(), failures);

        Intent management = shadowOf(activity).getNextStartedActivity();
        ActivityController<AuthorizationManagementActivity> flow =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, management).setup();
        Intent request = shadowOf(flow.get()).getNextStartedActivity();
        assertEquals("accounts.google.com", request.getData().getHost());

        ShadowActivity signInPage = shadowOf(Robolectric.buildActivity(GoogleSignInPage.class, request).setup().get());
        Uri redirect = signInPage.getNextStartedActivity().getData();
        flow.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(activity, redirect)).resume();
        // The system hands the explicit broadcast to the receiver the manifest declares.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(GoogleDriveSignInReceiver.class.getName(), sent.get(0).getComponent().getClassName());
        new GoogleDriveSignInReceiver().onReceive(activity.getApplication(), sent.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.received.size());
        Intent signIn = results.received.get(0);
        assertEquals(link, signIn.getStringExtra("URL"));
        assertNull(AuthorizationResponse.fromIntent(signIn));
        AuthorizationException refused = AuthorizationException.fromIntent(signIn);
        assertNotNull(refused);
        assertEquals("access_denied", refused.error);
    }

    @Test
    public void onlyTheDriveAndDocsLinkShapesAreDownloadedWithTheirResourceKey() {
        assertEquals("https://drive.google.com/uc?export=openDownload&id=1AbC&resourcekey=0-k",
                DriveUtils.buildDownloadUrl("https://drive.google.com/file/d/1AbC/view?resourcekey=0-k"));
        assertEquals("https://drive.google.com/uc?export=openDownload&id=7Xy",
                DriveUtils.buildDownloadUrl("https://drive.google.com/open?id=7Xy"));
        assertEquals("9Qr", DriveUtils.extractFileId("https://docs.google.com/a/example.com/document/d/9Qr/edit"));
        assertNull(DriveUtils.buildDownloadUrl("https://drive.google.com/drive/folders/5Fo"));
        assertNull(DriveUtils.buildDownloadUrl("https://example.com/file/d/1AbC/view"));
    }
}
