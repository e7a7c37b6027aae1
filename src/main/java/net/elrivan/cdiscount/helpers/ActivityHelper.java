/*
 * Starts the app's screens. Every internal start goes through the private start(Activity, Intent),
 * which adds the right-in, left-out slide. goToUrl hands the link to any app able to view it,
 * without that slide. Error screens receive their id and message as intent extras, and the
 * keyboard helpers use the window's input method service.
 */
package net.elrivan.cdiscount.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.activities.ErrorActivity;

/**
 * Starts the app's screens, the browser and the error screen, and shows or hides the keyboard.
 */
public class ActivityHelper
{
	public static void start(final Activity activity, final Class<? extends Activity> clazz)
	{
		start(activity, clazz, false);
	}

	/**
	 * @param clearTop true to close every screen above the one started, which then starts afresh
	 */
	public static void start(final Activity activity, final Class<? extends Activity> clazz, final boolean clearTop)
	{
		Intent intent = new Intent(activity, clazz);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		start(activity, intent);
	}

	public static void goToUrl(final Activity activity, final String url)
	{
		// Uri.parse does not validate the text. A URL no app can open makes startActivity throw
		// ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Shows the error screen: 0 is the generic one, which shows the message.
	 */
	public static void goToError(final Activity activity, final int errorId)
	{
		goToError(activity, errorId, null);
	}

	public static void goToError(final Activity activity, final int errorId, final String message)
	{
		Intent intent = new Intent(activity, ErrorActivity.class);
		// The extra names are literal strings here, so any reader must use the same ones. A null
		// message is still put, as a null extra.
		intent.putExtra("ARG_ERROR_ID", errorId);
		intent.putExtra("ARG_ERROR_MESSAGE", message);
		start(activity, intent);
	}

	public static void goToErrorGeneric(final Activity activity, final String message)
	{
		goToError(activity, 0, message);
	}

	public static void removeKeyboard(final Activity activity)
	{
		View view = activity.getCurrentFocus();
		// Without a focused view, the decor view still supplies a window token, so hiding still
		// works.
		if (view == null)
			view = activity.getWindow().getDecorView();
		inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(final Activity activity, final View view)
	{
		// SHOW_IMPLICIT is a soft request; the view should already have focus for the keyboard to
		// appear.
		inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private static void start(final Activity activity, final Intent intent)
	{
		activity.startActivity(intent);
		// Must follow startActivity directly to apply to that transition.
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private static InputMethodManager inputMethodManager(final Activity activity)
	{
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
