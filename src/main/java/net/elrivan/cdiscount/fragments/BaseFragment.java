/*
 * Base for the app's fragments: it builds instances with arguments and, on attach, finds the
 * activity's listener by a naming convention. onAttach looks for a nested interface called
 * <Fragment>Listener inside the concrete fragment class. If it exists, the activity must implement
 * it, becomes mListener, and the fragment is retained across configuration changes; if not,
 * mListener stays as it was. Subclasses cast mListener to their own listener type.
 */
package net.elrivan.cdiscount.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {

    public BaseFragmentListener mListener;

    public static BaseFragment newInstance(Bundle arguments) {
        BaseFragment fragment = new BaseFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Creates the class by reflection, so T needs an accessible no-argument constructor; both
     * reflection failures are wrapped in RuntimeException.
     */
    public static <T extends BaseFragment> T newInstance(Class<T> classObject, Bundle arguments) {
        T fragment = null;
        try {
            fragment = classObject.newInstance();
            fragment.setArguments(arguments);

        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check if activity implements the required listener interface
        String name = new StringBuilder(getClass().getName()).append('$').append(getClass().getSimpleName())
                .append("Listener").toString();

        // Example: for ErrorFragment the name is
        // net.elrivan.cdiscount.fragments.ErrorFragment$ErrorFragmentListener, the binary name of
        // its nested interface; getClass gives the runtime subclass, not BaseFragment.
        Class listenerClass = null;
        try {
            listenerClass = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // no listener for current fragment
            return;
        }

        // An activity that does not implement the found interface fails here, at attach time
        // rather than at the first callback.
        if (listenerClass.isAssignableFrom(activity.getClass())) {
            mListener = (BaseFragmentListener) activity;
            setRetainInstance(true);
        } else {
            throw new ClassCastException(activity.toString() + " must implement " + listenerClass.getSimpleName());
        }
    }

    /**
     * Base interface which any activity that supports this fragment must implement.
     */
    public interface BaseFragmentListener {
    }
}
