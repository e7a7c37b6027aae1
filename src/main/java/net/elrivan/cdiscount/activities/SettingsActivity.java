/*
 * Settings screen built from the settings preference XML, with an action bar supplied by an
 * ActionBarSherlock wrapper around this PreferenceActivity; the home button acts as back.
 */
package net.elrivan.cdiscount.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.actionbarsherlock.ActionBarSherlock;

import net.elrivan.cdiscount.R;

public class SettingsActivity extends PreferenceActivity implements ActionBarSherlock.OnCreateOptionsMenuListener {

    /**
     * Created in the field initializer, so the wrapper exists before onCreate asks it for the
     * action bar.
     */
    ActionBarSherlock mSherlock = ActionBarSherlock.wrap(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSherlock.getActionBar().setDisplayHomeAsUpEnabled(true);
        mSherlock.getActionBar().setHomeButtonEnabled(true);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Native menu creation is handed to the wrapper, which in turn calls the Sherlock-menu
        // overload below.
        return mSherlock.dispatchCreateOptionsMenu(menu);
    }

    //
    // STUBS (ONCREATE OPTIONS)
    //
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Adds no items and returns true.
        return true;
    }
}
