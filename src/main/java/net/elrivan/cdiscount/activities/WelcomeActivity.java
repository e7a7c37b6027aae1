/*
 * Runs the welcome flow in a single fragment container, starting with the welcome fragment on page
 * 1. The fragment's callbacks drive navigation: both start actions and a left swipe open the login
 * screen, and the more-info actions open the signature or card benefits activities. The fragment
 * reports each screen it shows through onWelcomeDisplay, and onResume reads that index back to
 * return to the first screen.
 */
package net.elrivan.cdiscount.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.WelcomeFragment;
import net.elrivan.cdiscount.fragments.WelcomeSignatureFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;

/**
 * Gère les différents écrans de bienvenue de l'application.
 */
public class WelcomeActivity extends BaseActivity implements
        WelcomeFragment.WelcomeFragmentListener,
        WelcomeSignatureFragment.WelcomeSignatureFragmentListener
{

    /**
     * L'index du dernier écran affiché.
     */
    private int mLastScreen = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_one_fragment);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second one.
        if (savedInstanceState == null)
        {
            final Bundle b = new Bundle();
            b.putInt("ARG_WEB_PAGE", 1);
            // The global configuration must already be loaded in UserManager, or this chained call
            // fails.
            b.putString("ARG_CODE_ADVANTAGE_LABEL", UserManager
                    .getInstance()
                    .getGlobalConfiguration()
                    .getCodeAdvantageLabel());
            FragmentHelper.add(this, WelcomeFragment.class, b);
        }
    }

    @Override
    public void onWelcomeStart()
    {
        displayLogin();
    }

    @Override
    public void onWelcomeSignatureStart()
    {
        displayLogin();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This pops a single back stack entry and then resets the index to 1, so later resumes do
        // nothing until the fragment reports another screen.
        if (mLastScreen != 1)
        {
            getSupportFragmentManager().popBackStackImmediate();
            mLastScreen = 1;
        }
    }

    @Override
    public void onWelcomeMoreInfoSignature()
    {
        ActivityHelper.start(this, WelcomeSignatureActivity.class);
    }

    @Override
    public void onWelcomeMoreInfoAdvantages()
    {
        ActivityHelper.start(this, CardBenefitsActivity.class);
    }

    /**
     * Affiche l'écran du login.
     */
    private void displayLogin()
    {
        ActivityHelper.start(this, LoginActivity.class);
    }

    @Override
    public void onWelcomeDisplay(final int screenId)
    {
        mLastScreen = screenId;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSwipeLeft()
    {
        super.onSwipeLeft();
        displayLogin();
    }

    @Override
    public void onSwipeRight()
    {
        super.onSwipeRight();
        // A right swipe only goes back when a fragment transaction is on the back stack; on the
        // root welcome screen it does nothing beyond the base handling.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0)
        {
            onBackPressed();
        }
    }

}
