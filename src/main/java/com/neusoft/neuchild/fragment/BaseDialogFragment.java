/*
 * Keeps the Context passed at attach so that getSafeContext can return it below API 23, where the
 * framework Fragment has no getContext; from API 23 on, getSafeContext uses getContext.
 */
package com.neusoft.neuchild.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;

public class BaseDialogFragment extends DialogFragment {
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    /**
     * Overrides must call super, or older devices lose the context that getSafeContext falls back
     * to.
     */
    @CallSuper
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getSafeContext() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? this.getContext() : this.context;
    }
}
