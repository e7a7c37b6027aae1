/*
 * Shows the user's current contract in a signature fragment, which gets the contract file path as
 * its only argument on first creation. Moving forward through the subscribe button, a left swipe
 * or the fragment's start action opens the login activity and finishes this one. The Up button and
 * a right swipe both navigate up to the welcome activity.
 */
package net.elrivan.cdiscount.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.WelcomeSignatureFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.views.EkButton;

/**
 * Activité qui affiche le contrat de signature.
 */
public class WelcomeSignatureActivity extends BaseActivity implements View.OnClickListener, WelcomeSignatureFragment.WelcomeSignatureFragmentListener
{

    /**
     * Bouton de souscription.
     */
    private EkButton mBtSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_fragment);
        if (savedInstanceState == null)
        {
            final Bundle b = new Bundle();
            // UserManager must already hold a contract at this point, or this call fails.
            b.putString("ARG_PATH", UserManager.getInstance().getContract().getFilePath());
            FragmentHelper.add(this, WelcomeSignatureFragment.class, b);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                Intent parentActivityIntent = new Intent(this, WelcomeActivity.class);
                // Navigating up with an explicit parent intent closes this activity on the way
                // back to the welcome screen.
                NavUtils.navigateUpTo(this, parentActivityIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == mBtSubscribe)
        {
            ActivityHelper.start(this, LoginActivity.class);
            // Finishing keeps the contract screen out of the task, so Back from login does not
            // return here.
            finish();
        }

    }


    @Override
    public void onSwipeRight()
    {
        super.onSwipeRight();
        Intent parentActivityIntent = new Intent(this, WelcomeActivity.class);
        NavUtils.navigateUpTo(this, parentActivityIntent);
    }

    @Override
    public void onSwipeLeft()
    {
        super.onSwipeLeft();
        ActivityHelper.start(this, LoginActivity.class);
        finish();
    }

    @Override
    public void onWelcomeSignatureStart()
    {
        // Calling finish before start still works: the activity only closes after this method
        // returns, so the login activity is launched.
        finish();
        ActivityHelper.start(this, LoginActivity.class);
    }
}
