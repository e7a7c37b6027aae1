/*
 * Robolectric tests of the screens that need no login: welcome, the e-signature page, the three
 * card-benefit pages and the error activity. setUp resets UserManager and feeds it a configuration
 * answer directly, so the advantage label is known without going through the splash. Activities
 * are started with Journey.start, and the screens they open are read one at a time from the
 * application shadow through next().
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.Touch;
import net.elrivan.cdiscount.fragments.ErrorFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

/**
 * The welcome screen, the e-signature page, the card benefits and the error screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreensTest {

    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        UserManager.reset(RuntimeEnvironment.getApplication());
        // The label holds an apostrophe, which the not-eligible page test expects escaped in the
        // injected JavaScript.
        UserManager.getInstance().processGetConfigurationCallback(
                "{\"status\":\"ACCEPTED\",\"configuration\":{\"CodeAvantage\":\"A30\",\"CodeAvantageLabel\":\"30 € l'avantage\"}}");
    }

    private static <T extends Activity> T start(Class<T> clazz) {
        return Journey.start(clazz, null);
    }

    private String next() {
        // getNextStartedActivity removes what it returns, so each call gives the screen opened by
        // the latest action; with none started this throws NullPointerException.
        return mApp.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeLeadsToLoginBenefitsAndSignaturePage() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.btSubscribe).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        welcome.findViewById(R.id.tvCardBenefits).performClick();
        assertEquals(CardBenefitsActivity.class.getName(), next());
        welcome.findViewById(R.id.tvDesc).performClick();
        assertEquals(WelcomeSignatureActivity.class.getName(), next());
        // Swiping with true as argument opens the login screen, like the subscribe button.
        Touch.swipe(welcome, true);
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void signaturePageSubscribesOrGoesUp() {
        WelcomeSignatureActivity page = start(WelcomeSignatureActivity.class);
        // The page is an HTML file bundled in the app's assets.
        assertEquals("file:///android_asset/pages/welcome_signature.html",
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        page.findViewById(R.id.btSubscribe).performClick();
        assertTrue(page.isFinishing());
        assertEquals(LoginActivity.class.getName(), next());

        page = start(WelcomeSignatureActivity.class);
        // The action bar's home item goes up to the welcome screen.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertEquals(WelcomeActivity.class.getName(), next());
    }

    /** The pager's view of the page showing pages/card_benefits_(index + 1).html. */
    private static View page(ViewPager pager, int index) {
        // Child order need not follow page order, so a page is found by the URL its WebView
        // loaded: index 0 matches card_benefits_1.html.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            String url = shadowOf((WebView) child.findViewById(R.id.wv)).getLastLoadedUrl();
            if (url.equals("file:///android_asset/pages/card_benefits_" + (index + 1) + ".html"))
                return child;
        }
        // Only pages the pager has created are children; asking for any other fails here.
        throw new AssertionError("page " + index + " not shown");
    }

    @Test
    public void cardBenefitsPagesAndTheirWaysOut() {
        CardBenefitsActivity benefits = start(CardBenefitsActivity.class);
        ViewPager pager = (ViewPager) benefits.findViewById(R.id.pager);
        // On the first two pages tvNext moves to the following item, from 0 to 1, then from 1 to
        // 2.
        for (int page = 0; page < 2; page++) {
            page(pager, page).findViewById(R.id.tvNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + 1, pager.getCurrentItem());
        }
        View last = page(pager, 2);
        // The third and last page has no next link, only the subscribe button.
        assertEquals(View.GONE, last.findViewById(R.id.tvNext).getVisibility());
        last.findViewById(R.id.btSubscribe).performClick();
        assertTrue(benefits.isFinishing());
        assertEquals(LoginActivity.class.getName(), next());

        benefits = start(CardBenefitsActivity.class);
        shadowOf(benefits).clickMenuItem(android.R.id.home);
        assertEquals(WelcomeActivity.class.getName(), next());
        benefits = start(CardBenefitsActivity.class);
        // A swipe with false closes the benefits screen instead of opening one.
        Touch.swipe(benefits, false);
        assertTrue(benefits.isFinishing());
    }

    @Test
    public void genericErrorShowsItsMessage() {
        ActivityHelper.goToErrorGeneric(start(WelcomeActivity.class), "Vous avez déjà souscrit.");
        // The intent started by goToErrorGeneric is built into a real activity to check what it
        // shows.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, mApp.getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vous avez déjà souscrit.", ((android.widget.TextView) error.findViewById(R.id.tvMessage)).getText().toString());
        error.onBackPressed();
        // Back is ignored on the error screen.
        assertFalse(error.isFinishing());
    }

    @Test
    public void notEligiblePageGetsTheLabelAndCallsTheApp() throws Exception {
        // ARG_ERROR_ID 2 selects the not-eligible page, the id login tests get when a customer is
        // refused.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class).putExtra("ARG_ERROR_ID", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView wv = (WebView) error.findViewById(R.id.wv);
        ShadowWebView shadow = shadowOf(wv);
        assertEquals("file:///android_asset/pages/error_not_eligible.html", shadow.getLastLoadedUrl());
        // The shadow WebView runs no page, so onPageFinished is called by hand; the client then
        // loads a javascript: URL that injects the configured label, its apostrophe escaped with a
        // backslash.
        shadow.getWebViewClient().onPageFinished(wv, shadow.getLastLoadedUrl());
        assertEquals("javascript:injectCodeAdvantageLabel('30 € l\\'avantage');", shadow.getLastLoadedUrl());

        // The bridge is registered under the name ANDROID, the name the page's script uses.
        ErrorFragment.ErrorJsInterface bridge = (ErrorFragment.ErrorJsInterface) shadow.getJavascriptInterface("ANDROID");
        bridge.onWebSiteSubscription();
        assertEquals(Intent.ACTION_VIEW, mApp.getNextStartedActivity().getAction());
        // Web-site subscription opened a browser view; more information on the advantages opens
        // the card benefits.
        bridge.onMoreInfoAdvantages();
        assertEquals(CardBenefitsActivity.class.getName(), next());
    }
}
