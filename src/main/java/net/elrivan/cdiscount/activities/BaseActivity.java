/*
 * Base for the app's activities: it sends every touch through a gesture detector that wraps a
 * SwipeDetector, so subclasses can override the empty swipe callbacks, and it logs lifecycle
 * steps. It also implements TaskManager by tracking whether the activity is committable. The flag
 * turns on in onPostResume and off in onStop. Runnables passed to runWhenReady while the flag is
 * off are queued and run in order at the next onPostResume.
 */
package net.elrivan.cdiscount.activities;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.async.TaskManager;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.views.SwipeDetector;

/**
 * Base activity for all the application activities.
 * Manages the adding of the swipe detector on all activities.
 */
public class BaseActivity extends SherlockFragmentActivity implements SwipeDetector.SwipeListener, TaskManager {

	/** Swipe detector. */
	private GestureDetector mGestureDetector;
	
	/** Tells if an activity is committable. Authorized only if onPostResume fired. */
	private boolean mCommitable;

	/** Tasks waiting for the activity to be committable. */
	private final List<Runnable> mWaitingTasks = new ArrayList<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.w(getClass().getSimpleName(), "onCreate");
		logUserManager();
		// The activity is both the context and the SwipeListener, so detected swipes call this
		// class's onSwipeLeft and onSwipeRight, or a subclass's overrides.
		SwipeDetector sl = new SwipeDetector(this, this);
		mGestureDetector = new GestureDetector(this, sl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return mGestureDetector.onTouchEvent(me);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector is created in onCreate, and this check covers touches delivered before it
		// exists. When the detector consumes an event, the views below never receive it.
		if (mGestureDetector != null) {
			if (mGestureDetector.onTouchEvent(ev))
				// The scroller has registered the event.
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onSwipeLeft() {
	}

	@Override
	public void onSwipeRight() {
	}
	
	@Override
	protected void onResume() {
		DebugLog.w(getClass().getSimpleName(), "onResume");
		logUserManager();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		DebugLog.w(getClass().getSimpleName(), "onPause");
		logUserManager();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		DebugLog.w(getClass().getSimpleName(), "onStop");
		// From here until the next onPostResume, runWhenReady queues tasks instead of running
		// them.
		mCommitable = false;
		super.onStop();
	}

	@Override
	protected void onPostResume() {
		DebugLog.w(getClass().getSimpleName(), "onPostResume");
		// The flag is set before the queued tasks run, so a task that calls runWhenReady again
		// runs at once rather than being queued.
		mCommitable = true;
		super.onPostResume();
		// Because the queue is copied and cleared before the loop, each queued task runs exactly
		// once.
		List<Runnable> tasks = new ArrayList<Runnable>(mWaitingTasks);
		mWaitingTasks.clear();
		for (Runnable task : tasks)
			task.run();
	}

	@Override
	public boolean isReady() {
		return mCommitable;
	}

	@Override
	public void runWhenReady(Runnable runnable) {
		// When ready, the task runs synchronously on the caller's thread. Otherwise it waits in
		// mWaitingTasks with no limit or timeout.
		if (mCommitable)
			runnable.run();
		else
			mWaitingTasks.add(runnable);
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.w(getClass().getSimpleName(), "onDestroy");
		super.onDestroy();
	}
	
	private void logUserManager() {
		boolean bExisting = (UserManager.getInstance() != null);
		DebugLog.w(getClass().getSimpleName(), "logUserManager - bExisting : " + bExisting);
		if (bExisting) {
			// This line is reached only when the singleton exists; the configuration's code is
			// read and logged as is.
			String codeAdvantage = UserManager.getInstance().getGlobalConfiguration().getCodeAdvantage();
			DebugLog.w(getClass().getSimpleName(), "logUserManager - codeAvantage : " + codeAdvantage);
		}
	}
	
	/**
	 * Gets mCommitable attribute.
	 * @return mCommitable attribute
	 */
	protected boolean isCommitable() {
		return mCommitable;
	}
}
