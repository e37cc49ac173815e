/*
 * Base for the app's fragments. On start it makes the root view hide the soft keyboard when
 * touched and sets the action bar title, preferring a title string passed in the arguments over
 * getActionBarTitle. It tracks pause state in isPaused, and on resume it posts every Runnable
 * queued in resumeActions to its handler. Two dismissKeyboard helpers hide the keyboard, one from
 * the focused view and one from a given view.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prilaro.kazakhstan.egov.activity.BaseActivity;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Work for the next resume; onResume posts and removes each entry in insertion order.
     */
    protected ArrayList<Runnable> resumeActions = new ArrayList<>();
    protected boolean isPaused                  = false;
    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * fragment.
     */
    private Handler               handler       = new Handler();

    public String getActionBarTitle() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            getView().setOnTouchListener(this);
        }

        // A title in the arguments wins; otherwise getActionBarTitle is used only when the host
        // has a support action bar and the title is non-null.
        if (hasTitleInBundle()) {
            updateTitle();
        }
        else if (getActivity() instanceof ActionBarActivity
                && ((ActionBarActivity) getActivity()).getSupportActionBar() != null
                && getActionBarTitle() != null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // run every action queued while the fragment was paused
        while (!resumeActions.isEmpty()) {
            // Posting runs each action after onResume returns; reading index 0 and then removing
            // it keeps queue order.
            handler.post(resumeActions.get(0));
            resumeActions.remove(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    public boolean isBackButtonEnabled() {
        return true;
    }

    public boolean hasTitleInBundle() {
        return !(getArguments() == null || getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE) == null);
    }

    /**
     * Casts the host to BaseActivity, so it is only valid in one; it is reached only when
     * hasTitleInBundle is true.
     */
    private void updateTitle() {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the root view hides the keyboard unless the view is an EditText; returning
        // false leaves the event to other handlers.
        if (!(v instanceof EditText)) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return false;
    }

    protected void dismissKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Uses the given view's own window token, so it works after focus has moved on; a null view
     * does nothing.
     */
    protected void dismissKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
