/*
 * Runs the ID card capture flow. It shows an intro screen, then the camera app writes to the file
 * held by the manager's ID card, then a check screen shows the photo. An extraction screen follows
 * while the photo is posted for document validation. The result of controlIdCard either opens
 * InfoActivity or shows IdCardErrorFragment with an error number, and the error callbacks retake
 * the photo, open web pages or return to login. Camera results arrive in onActivityResult, but the
 * check screen is shown only later in onResume, through the mNeedToCheck flag.
 */
package net.elrivan.cdiscount.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

import net.elrivan.android.utils.BitmapUtils;
import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.IdCardCheckFragment;
import net.elrivan.cdiscount.fragments.IdCardErrorFragment;
import net.elrivan.cdiscount.fragments.IdCardExtractionFragment;
import net.elrivan.cdiscount.fragments.IdCardIntroFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestResponse;
import net.elrivan.cdiscount.rest.SimpleRestAsyncTask;

/**
 * ID card activity of the application.
 */
public class IdCardActivity extends BaseActivity implements IdCardIntroFragment.IdCardIntroFragmentListener,
			IdCardCheckFragment.IdCardCheckFragmentListener, IdCardErrorFragment.IdCardErrorFragmentListener {
	
	/**
	 * The check fragment's transaction is named with this tag, so a failed validation request can
	 * pop back to it.
	 */
	private static final String CHECK_ID_TAG = "CHECK_ID_TAG";

	/** Tells if the part with the ID card picture is activated. */
	private boolean mIsIdCardControlPlugged;
	
	/** Tells if a newly taken picture needs to be checked. */
	private boolean mNeedToCheck;

	/** Tells if it is the ID card checking view. */
	private boolean mOnChecking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_one_fragment);
		// The manager's ID card state is initialised on each creation, recreation included.
		UserManager.getInstance().initIdCard();
		updatePreferences();

		if (savedInstanceState == null) {
			FragmentHelper.add(this, IdCardIntroFragment.class);
		}
		
		// The check fragment's visibility callbacks set and clear this flag later.
		mOnChecking = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The check screen is built here instead of in onActivityResult, which runs before
		// onResume; mNeedToCheck carries the camera result across.
		if (mNeedToCheck) {
			// callback intent by picture taker
			File pic = UserManager.getInstance().getIdCard().getPicFile();
			// Both BitmapUtils calls work on the file the camera wrote, before the check fragment
			// receives its path.
			BitmapUtils.reduceFile(pic, 1800, 80);
			BitmapUtils.displayHorizontally(pic.getPath());
			
			Bundle b = new Bundle();
			b.putString(IdCardCheckFragment.ARG_FILE_PATH, UserManager.getInstance().getIdCard().getPicPath());
			FragmentHelper.replace(this, IdCardCheckFragment.class, b, CHECK_ID_TAG);
			// Clearing the flag stops a later resume, such as one after returning from settings,
			// from rebuilding the check screen.
			mNeedToCheck = false;
		}
		
	}
	
	/**
	 * Start the camera.
	 */
	public void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		DebugLog.d(getClass().getSimpleName(), "takePhoto - file.exists() : "
			+ UserManager.getInstance().getIdCard().getPicFile().exists()
			+ " mFileIdCard.getAbsolutePath() : "
			+ UserManager.getInstance().getIdCard().getPicFile().getAbsolutePath());
		// The camera app writes the image to this file's Uri, and request code 10 matches the
		// first branch of onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(UserManager.getInstance().getIdCard().getPicFile()));
		startActivityForResult(intent, 10);
	}

	@Override
	public void onIdCardIntroStart() {
		startCamera();
	}
	
	@Override
	public void onIdCardCheckRetry() {
		startCamera();
	}

	@Override
	public void onIdCardCheckSubmit() {
		// The extraction screen replaces the check screen before the request is sent. A failed
		// request pops back to the CHECK_ID_TAG entry.
		FragmentHelper.replace(this, IdCardExtractionFragment.class);
		checkIdCard();
	}
	
	private void checkIdCard() {
		Bundle args = UserManager.getInstance().preparePostDocumentValidation();
		DebugLog.d(getClass().getSimpleName(), "checkIdCard - preparing check request");

		new RestAsyncTask(this) {
			
			@Override
			protected void onPostExecute(RestResponse result) {
				((IdCardActivity) getActivity()).onDocumentValidationCallback(result);
			}
		}.execute(args);
	}
	
	/**
	 * Called when the documentValidation process is finished.
	 * @param response REST response.
	 */
	public void onDocumentValidationCallback(RestResponse response) {
		if (response.isOk()) {
			UserManager.getInstance().processPostDocumentValidationCallback(response.getData());
			controlAndDispatch();
		} else {
			SimpleAlertDialog.show(this, R.string.error_title_error, R.string.error_message_unknown_error_please_retry, R.string.ok);
			getSupportFragmentManager().popBackStack(CHECK_ID_TAG, 0);
		}
	}
	
	/**
	 * Process the call-back, sort the flow out.
	 */
	private void controlAndDispatch() {
		// Results 0 and 5 both open InfoActivity. Results 1 to 4 pass the same number to the error
		// fragment, 6 passes 5, and any other value shows nothing new. For example, a result of 3
		// shows error 3 together with the device's autofocus flag.
		int res = UserManager.getInstance().controlIdCard();
		Bundle b = new Bundle();
		switch (res) {
			case 0:
			case 5:
				goToInfo();
				break;
			case 1:
				b.putInt("ARG_ID_CARD_ERROR", 1);
				FragmentHelper.replace(this, IdCardErrorFragment.class, b);
				break;
			case 2:
				b.putInt("ARG_ID_CARD_ERROR", 2);
				FragmentHelper.replace(this, IdCardErrorFragment.class, b);
				break;
			case 3:
				// error quality mrz
				b.putInt("ARG_ID_CARD_ERROR", 3);
				b.putBoolean("ARG_HAS_AUTO_FOCUS", UserManager.getInstance().getDevice().hasAutoFocus());
				FragmentHelper.replace(this, IdCardErrorFragment.class, b);
				break;
			case 4:
				b.putInt("ARG_ID_CARD_ERROR", 4);
				FragmentHelper.replace(this, IdCardErrorFragment.class, b);
				break;
			case 6:
				b.putInt("ARG_ID_CARD_ERROR", 5);
				FragmentHelper.replace(this, IdCardErrorFragment.class, b);
				break;
			default:
		}
		// Eligibility is posted for every non-zero result, so result 5 posts it and also opens
		// InfoActivity, and unknown values post it too.
		if (res != 0) {
			new SimpleRestAsyncTask().execute(UserManager.getInstance().preparePostEligibility());
		}
	}

	/**
	 * To the info activity.
	 */
	private void goToInfo() {
		ActivityHelper.start(this, InfoActivity.class);
	}
	
	@Override
	public void onIdCardErrorTakePictureAgain() {
		startCamera();
	}

	@Override
	public void onIdCardErrorSubscribeOnWebSite() {
		ActivityHelper.goToUrl(this, "http://www.shop.example/card-offer?org=shop&int=pro&vis=appli&cnl=web");
	}

	@Override
	public void onIdCardErrorGoToCdiscount() {
		ActivityHelper.goToUrl(this, "http://www.shop.example/");
	}

	@Override
	public void onIdCardErrorLogAgain() {
		ActivityHelper.start(this, LoginActivity.class, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.id_card, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_settings:
			// Settings cannot be opened while the extraction screen is visible. Request code 12
			// brings control back to updatePreferences in onActivityResult.
			if (!FragmentHelper.isVisible(this, IdCardExtractionFragment.class))
				startActivityForResult(new Intent(this, SettingsActivity.class), 12);
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 10) {
			// Any other result, such as a cancelled capture, leaves the flag unset, so the current
			// screen stays.
			if (resultCode == RESULT_OK) { // success
				mNeedToCheck = true;
				DebugLog.d(getClass().getSimpleName(), "RESULT_OK");
			} else {
				DebugLog.d(getClass().getSimpleName(), "NOT RESULT_OK!");
			}
		} else if (requestCode == 12) { // back from Preferences
			DebugLog.d(getClass().getSimpleName(), "onActivityResult : requestCode == C.ACTIVITY_SETTINGS");
			updatePreferences();
		}
	}

	private void updatePreferences() {
		PreferenceManager.getDefaultSharedPreferences(this);
		// TODO idcard control enabled ?
		mIsIdCardControlPlugged = true;
		DebugLog.d(getClass().getSimpleName(), "updatePreferences - mIsIdCardControlPlugged : "+ mIsIdCardControlPlugged);
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes this activity: on the check screen it reopens the camera, and
		// elsewhere it does nothing. Up goes through this same method.
		if (mOnChecking)
			startCamera();
	}

	@Override
	public void onIdCardCheckIsVisible() {
		// The check fragment sets this flag when it becomes visible and clears it when hidden, so
		// back reopens the camera only on that screen.
		mOnChecking = true;
	}

	@Override
	public void onIdCardCheckIsNoMoreVisible() {
		mOnChecking = false;
	}

}
