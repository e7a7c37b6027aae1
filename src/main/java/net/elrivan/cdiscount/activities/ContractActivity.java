/*
 * Drives contract signing inside one fragment container. It shows the contract PDF, then the
 * consent form, then a signing screen while the signature is posted. After a successful post it
 * polls for the signed contract every five seconds until the manager reports it received. It then
 * marks the process completed, fires an eligibility request and opens ProcessEndActivity. Failures
 * show an alert and pop back to the consent screen, except when processWrongOtp returns 1, which
 * leads to the generic error screen. Request data is prepared and parsed by the UserManager
 * singleton.
 */
package net.elrivan.cdiscount.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;
import com.radaee.pdf.Global;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.data.Form;
import net.elrivan.cdiscount.fragments.ContractConsentFragment;
import net.elrivan.cdiscount.fragments.ContractPdfReaderFragment;
import net.elrivan.cdiscount.fragments.ContractSigningFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestError;
import net.elrivan.cdiscount.rest.RestResponse;
import net.elrivan.cdiscount.rest.SimpleRestAsyncTask;

/**
 * Contract activity of the application.
 */
public class ContractActivity extends BaseActivity
	implements ContractConsentFragment.ContractConsentFragmentListener,
	ContractPdfReaderFragment.ContractPdfReaderFragmentListener {
	
	private static final String TAG_CONSENT = "TAG_CONSENT";

	/* (non-Javadoc)
	 * @see net.elrivan.cdiscount.activities.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_one_fragment);
		
		// The PDF fragment is added only on first creation; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null) {
			Bundle b = new Bundle();
			b.putString("ARG_PATH", UserManager.getInstance().getContract().getFilePath());
			FragmentHelper.add(this, ContractPdfReaderFragment.class, b);
		}
		
		// The PDF library's globals are set on every creation, recreation included; the two fling
		// values tune scrolling in the reader.
		Global.Init(this);
		Global.fling_speed = 0.4f;
		Global.fling_dis = 2;
	}

	@Override
	public void onContractPdfReaderNext() {
		// go to the contract consent
		Form form = UserManager.getInstance().getForm();
		Bundle b = new Bundle();
		b.putSerializable("ARG_FORM", form);
		// The popBackStack calls below reuse this tag to return to the consent screen.
		FragmentHelper.replace(this, ContractConsentFragment.class, b, TAG_CONSENT);
	}
	
	@Override
	public void onContractConsentSign(String otp) {
		
		// start the POST sign
		UserManager manager = UserManager.getInstance();
		Bundle bPostSign = manager.preparePostSignContract(otp);
		
		FragmentHelper.replace(this, ContractSigningFragment.class);
		// Running the pending transaction now makes the signing fragment visible before the
		// request starts. onBackPressed checks that visibility to block back navigation during
		// signing.
		getSupportFragmentManager().executePendingTransactions();
		// The result is sent back by casting the task's getActivity() to ContractActivity, not
		// through the enclosing instance.
		new RestAsyncTask(this) {
			
			@Override
			protected void onPostExecute(RestResponse result) {
				((ContractActivity) getActivity()).onPostSignContractCallback(result);
			}
		}.execute(bPostSign);
		
		// The keyboard is dismissed after the request has been started.
		ActivityHelper.removeKeyboard(this);
	}

	/**
	 * Called when the postSignContract process is finished.
	 * @param response REST response.
	 */
	public void onPostSignContractCallback(RestResponse response) {
		
		if (response.isOk()) {
			startGetSignedContract();
			// everything ok
			
		} else if (response.isClientError()) {
			RestError error = UserManager.getInstance().processError(response.getData());
			// 4204: invalid OTP
			if (error.getCode() == 4204)	{
				// A return of 1 ends the flow on the generic error screen, and any other value
				// shows an alert and returns to consent. Both cases post eligibility with a
				// SimpleRestAsyncTask whose result is not handled here.
				int ret = UserManager.getInstance().processWrongOtp();
				
				new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
				if (ret == 1) {
					ActivityHelper.goToErrorGeneric(this, getString(R.string.contract_error_three_wrong_otps));
				} else {
					SimpleAlertDialog.show(this, R.string.error_title_error, R.string.contract_error_wrong_otp, R.string.ok);
					// Flag 0 pops down to the TAG_CONSENT entry but keeps that entry, so the
					// consent screen shows again.
					getSupportFragmentManager().popBackStack(TAG_CONSENT, 0);
				}
			} else {
				// any other client error: back to consent, to try again
				SimpleAlertDialog.show(this, R.string.alert_title,
						R.string.error_message_unknown_error_please_retry, R.string.ok);
				getSupportFragmentManager().popBackStack(TAG_CONSENT, 0);
			}
		} else {
			// error unknown, try again with errors management
			SimpleAlertDialog.show(this, R.string.alert_title,
					R.string.error_message_unknown_error_please_retry, R.string.ok);
			getSupportFragmentManager().popBackStack(TAG_CONSENT, 0);
		}
	}
	
	/**
	 * Starts the getSignedContract request
	 */
	public void startGetSignedContract() {
		Log.d(getClass().getSimpleName(), "startGetSignedContract");
		Bundle bGetSigned = UserManager.getInstance().prepareGetSignedContract();

		new RestAsyncTask(this) {
			
			@Override
			protected void onPostExecute(RestResponse result) {
				((ContractActivity) getActivity()).onGetSignedContractCallback(result);
			}
		}.execute(bGetSigned);
	}
	
	/**
	 * Called when the getSignedContract process is finished.
	 * @param response REST response.
	 */
	public void onGetSignedContractCallback(RestResponse response) {
		UserManager manager = UserManager.getInstance();
		if (response.isOk()) {
			manager.processGetSignedContract(response.getData());
			// Each OK response that still lacks the contract schedules one more request 5000 ms
			// later. The loop ends only when the contract is received or a response is not OK.
			if (!manager.isSignedContractReceived()) {
				// try again in 5 seconds
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startGetSignedContract();
					}
				}, 5000);
			} else onSignedContractReceived();
		} else {
			DebugLog.e(getClass().getSimpleName(),
				"onGetSignedContractCallback - pop back to consent");
			getSupportFragmentManager().popBackStack(TAG_CONSENT, 0);
			SimpleAlertDialog.show(this, R.string.error_title_error,
				R.string.error_message_unknown_error_please_retry, R.string.ok);
		}
	}
	
	/**
	 * User processing completed, and contract registration completed as well.
	 */
	private void onSignedContractReceived() {
		UserManager.getInstance().processCompleted();
		
		// eligibility check
		new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());

		ActivityHelper.start(this, ProcessEndActivity.class);
	}
	
	@Override
	public void onBackPressed() {
		// The signing fragment is looked up with its simple class name as the tag.
		ContractSigningFragment signingFragment = (ContractSigningFragment) getSupportFragmentManager()
			.findFragmentByTag(ContractSigningFragment.class.getSimpleName());
		boolean bStartSigning = signingFragment != null && signingFragment.isVisible();
		// With an empty back stack, back does nothing, so the activity never closes from the PDF
		// screen. When back is allowed, BaseActivity's override also plays the left-in/right-out
		// transition.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0 && !bStartSigning) {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves exactly like back, so it is ignored on the first screen and during
			// signing too.
			onBackPressed();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	
}
