/*
 * Shows an error screen chosen from the launching intent. An id of 0 gives the generic fragment
 * with only the message. Any other id, including -1 when the extra is absent, gives ErrorFragment
 * with both the id and the message. Its callbacks open the subscription page in a browser or open
 * the card benefits screen, and back does nothing.
 */
package net.elrivan.cdiscount.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.ErrorFragment;
import net.elrivan.cdiscount.fragments.ErrorGenericFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;

/**
 * Error activity of the application.
 */
public class ErrorActivity extends BaseActivity implements ErrorFragment.ErrorFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_error);
		int errorId = getIntent().getIntExtra("ARG_ERROR_ID", -1);
		String errorMessage = getIntent().getStringExtra("ARG_ERROR_MESSAGE");
		Bundle b = new Bundle();
		// Fragments are added only on first creation; on recreation the restored ones are kept and
		// the bundle goes unused.
		if (savedInstanceState == null) {
			if (errorId == 0) { // generic error
				b.putString("ARG_ERROR_MESSAGE", errorMessage);
				FragmentHelper.add(this, ErrorGenericFragment.class, b);
			} else {
				b.putInt("ARG_ERROR_ID", errorId);
				b.putString("ARG_ERROR_MESSAGE", errorMessage);
				FragmentHelper.add(this, ErrorFragment.class, b);
			}
		}
	}
	
	@Override
	public void onErrorWebSiteSubscription() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.shop.example/card-offer?org=shop&int=pro&vis=appli&cnl=web"));
		startActivity(intent);
	}

	@Override
	public void onErrorMoreInfoAdvantages() {
		ActivityHelper.start(this, CardBenefitsActivity.class);
	}

	@Override
	public void onBackPressed() { }
}
