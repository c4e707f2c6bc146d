/*
 * Checks how the image-blocking decision combines three inputs: the policy's subject-prefix check,
 * the sender-domain list, and whether images were already shown. Each input is computed by
 * CollectionUtils and passed to shouldBlockImages, the way blocked() does it. The one test changes
 * a single policy object step by step, so each assertion depends on the settings left by the
 * assertions before it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The corporate network images policy as the message view and the composer apply it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageBlockingPolicyTest {

    /**
     * Builds an unsaved message with only the three fields the checks in blocked() are given:
     * subject, sender list and the shown-before flag.
     */
    public static Account2.EmailMessage2 message(String subject, String from, boolean shownBefore) {
        Account2.EmailMessage2 message = new Account2.EmailMessage2();
        message.subject = subject;
        message.fromList = from;
        message.alreadyShownNetworkImages = shownBefore;
        return message;
    }

    /** The same composition as MessageCompose.shouldBlockImages. */
    public static boolean blocked(PimAppPolicy policy, Account2.EmailMessage2 message) {
        // Each input is worked out on its own from the message and the policy, and then combined.
        // The domain check gets the sender addresses parsed from fromList, not the raw string.
        return CollectionUtils.shouldBlockImages(policy, CollectionUtils.shouldBlockNetworkImageByPrefix(message, policy),
                CollectionUtils.isDomainInImagesList(ContactPair.parseList(message.fromList), policy),
                CollectionUtils.hasShownExternalImages(policy, message));
    }

    @Test
    public void imagesOfExternalMailAreBlockedUnlessTheDomainListLetsThemThrough() throws Exception {
        PimAppPolicy policy = new PimAppPolicy();
        policy.externalDomainBlockImages = true;
        policy.externalDomainPrefixes = Arrays.asList("[External]");
        policy.allowedDomainsForEmailImages = Arrays.asList("partner.com");

        // Prefix matching ignores case here: the policy lists "[External]", yet "[EXTERNAL]" still
        // blocks.
        assertTrue(blocked(policy, message("[EXTERNAL] offer", "x@other.com", false)));
        // A subdomain of a listed domain counts as listed: mail.partner.com matches partner.com.
        assertFalse("listed domain", blocked(policy, message("[External] offer", "x@mail.partner.com", false)));
        assertFalse("internal mail", blocked(policy, message("offer", "x@other.com", false)));

        // This mode turns the list around: a listed domain is now blocked and any other sender is
        // let through.
        policy.domainListModeForEmailImages = "externalBlockedDomains";
        assertTrue(blocked(policy, message("[External] offer", "x@partner.com", false)));
        assertFalse(blocked(policy, message("[External] offer", "x@other.com", false)));

        // images a user has already let through stay shown only where the policy lets users choose
        assertTrue(blocked(policy, message("[External] offer", "x@partner.com", true)));
        policy.restrictRemoteImagesType = "warnUser";
        assertFalse(blocked(policy, message("[External] offer", "x@partner.com", true)));

        // With the switch off, nothing is blocked, even a listed domain under the blocking mode.
        policy.externalDomainBlockImages = false;
        assertFalse(blocked(policy, message("[External] offer", "x@partner.com", false)));
    }
}
