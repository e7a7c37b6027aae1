/*
 * Shows BaseFragment subclasses in the activity's R.id.layout_fragment_container and finds them
 * again later. Each fragment is tagged with its class's simple name, and isVisible and get look
 * fragments up by that same key. add puts a new fragment in the container without a back-stack
 * entry. replace swaps the container's content and records the transaction on the back stack, so
 * back navigation returns to the previous fragment. Both methods use the same enter and exit
 * animations, but add and replace use different pop animations.
 */
package net.elrivan.cdiscount.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.BaseFragment;

public class FragmentHelper
{
	//-------------------------------------------------------------------------------------------------------------
	
	public static <T extends BaseFragment> void add(final FragmentActivity fragmentActivity, final Class<T> clazz)
	{
		add(fragmentActivity, clazz, null);
	}
	
	public static <T extends BaseFragment> void add(final FragmentActivity fragmentActivity, final Class<T> clazz, final Bundle args)
	{
		T fragment = BaseFragment.newInstance(clazz, args);
		// isVisible and get look fragments up by this simple-name tag. Changing the tag here would
		// stop those lookups from finding the fragment.
		String fragmentTag = fragment.getClass().getSimpleName();
		
		// set animations
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.right_in, R.anim.left_out);
		
		ft.add(R.id.layout_fragment_container, fragment, fragmentTag);
		
		// No addToBackStack call is made, so pressing back does not undo this add. commit
		// schedules the transaction instead of running it at once.
		ft.commit();
	}
	
	//-------------------------------------------------------------------------------------------------------------
	
	public static <T extends BaseFragment> void replace(final FragmentActivity fragmentActivity, final Class<T> clazz)
	{
		replace(fragmentActivity, clazz, null, null);
	}
	
	public static <T extends BaseFragment> void replace(final FragmentActivity fragmentActivity, final Class<T> clazz, final Bundle args)
	{
		replace(fragmentActivity, clazz, args, null);
	}
	
	public static <T extends BaseFragment> void replace(final FragmentActivity fragmentActivity, final Class<T> clazz, final Bundle args, final String transactionTag)
	{
		T fragment;
		
		try
		{
			fragment = BaseFragment.newInstance(clazz, args);
		}
		catch (Fragment.InstantiationException e)
		{
			// Turns the instantiation failure into an unchecked exception that names the class.
			// This happens before any transaction is begun, so the container is left unchanged.
			throw new RuntimeException("Cannot instantiate " + clazz.getSimpleName());
		}
		
		String fragmentTag = fragment.getClass().getSimpleName();
		
		// set animations
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		
		// add transaction on the stack to allow the stacking of fragments
		ft.addToBackStack(transactionTag);
		
		ft.replace(R.id.layout_fragment_container, fragment, fragmentTag);
		
		ft.commit();
	}
	
	//-------------------------------------------------------------------------------------------------------------

	public static <T extends BaseFragment> boolean isVisible(final FragmentActivity fragmentActivity, final Class<T> clazz)
	{
		boolean bVisible = false;
		// Finds only fragments tagged with this class's simple name. Both a missing fragment and
		// one that exists but is not visible give false.
		T fragment = (T) fragmentActivity.getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
		
		if (fragment != null && fragment.isVisible())
			bVisible = true;

		return bVisible;
	}

	//-------------------------------------------------------------------------------------------------------------

	public static <T extends BaseFragment> T get(final FragmentActivity fragmentActivity, final Class<T> clazz)
	{
		// Returns null when no fragment carries this class's simple name as its tag. The cast is
		// unchecked.
		return (T) fragmentActivity.getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
	}
}
