/*
 * Tests the consent screen. Agreeing stores is_agree, starts the push SDK (seen through its
 * registration id), starts the flow page and finishes. A later launch with is_agree stored moves
 * on without a click. Disagreeing finishes without storing or starting anything. Each of the two
 * links in the consent text opens the web page with its own url extra. Every test begins from
 * cleared preferences with the backend running.
 */
package com.ralrano.model.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ralrano.model.flow.MPSFlowPager;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** Consent. Agree starts the SDKs and the router, disagree closes, the links open the web page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Clears stored consent, so every test starts with the question unanswered.
        Preferences.getEditor().clear().commit();
    }

    @Test
    public void agreeStartsSdkAndRouterAndIsRemembered() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Before consent the push SDK has no registration id.
        assertEquals("", JPushInterface.getRegistrationID(activity));

        activity.findViewById(R.id.tv_privacy_agree).performClick();

        // The agreement is stored, so it is remembered on the next launch.
        assertTrue(Preferences.getBoolean("is_agree", false));
        assertFalse(JPushInterface.getRegistrationID(activity).isEmpty());
        assertEquals(MPSFlowPager.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the next launch goes straight on
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // With is_agree already stored, the second instance forwards at once.
        assertEquals(MPSFlowPager.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.findViewById(R.id.tv_privacy_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(Preferences.getBoolean("is_agree", false));
        // Disagreeing starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bothLinksOpenTheWebPage() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        // Collects the clickable spans in the consent text, and there must be exactly two.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // Each click queues one activity start, so two starts are taken off below.
            link.onClick(content);
        }
        // A set, so the check does not depend on the order of the spans.
        java.util.Set<String> urls = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyWebActivity.class.getName(), page.getComponent().getClassName());
            urls.add(page.getStringExtra("url"));
        }
        // The terms page and the privacy page must both have been opened.
        assertTrue(urls.contains("https://static.company.example/app/portal/terms/"));
        assertTrue(urls.contains("https://static.company.example/app/portal/privacy/"));
    }
}
