/*
 * A base fragment that wraps each lifecycle callback in a try/catch and passes any exception to
 * ErrorHintUtil with the fragment's ActionInfo. The callbacks are final, so subclasses implement
 * the *_try hooks; each hook runs after the corresponding super call. onCreateView_try is abstract
 * and supplies the view whenever the superclass returns none. ActionInfo exists only from onCreate
 * until the end of onDetach, and the setter methods rely on it.
 */
package com.calvira.dradavo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calvira.dradavo.error.ErrorHintUtil;

public abstract class MzTryFragment extends Fragment {

    /**
     * Created in onCreate and set to null in onDetach; the setter methods dereference it, so they
     * may only be called between those two callbacks.
     */
    private ErrorHintUtil.ActionInfo mActionInfo;

    public void setErrorHandleType(int type) {
        mActionInfo.setType(type);
    }

    @Deprecated
    public void setmActionInfo(String actionMsg) {
        mActionInfo.setActionMsg(actionMsg);
    }

    public void setActionInfo(String actionMsg) {
        mActionInfo.setActionMsg(actionMsg);
    }

    @Deprecated
    @Override
    final public void onAttach(Context context) {
        try {
            super.onAttach(context);
            onAttach_try(context);
        } catch (Exception e) {
            e.printStackTrace();
            // onAttach runs before onCreate, so on a first attach mActionInfo is still null and a
            // temporary ActionInfo with default type and message reports the error.
            ErrorHintUtil.ActionInfo actionInfo = mActionInfo != null ? mActionInfo : new ErrorHintUtil.ActionInfo();
            actionInfo.setE(e);
            ErrorHintUtil.handleError(actionInfo, getContext());
        }
    }

    /**
     * Declares no checked exceptions, so only unchecked exceptions thrown here reach the catch
     * block above; the same holds for onCreate_try.
     */
    public void onAttach_try(Context context) {

    }

    @Deprecated
    @Override
    final public void onCreate(Bundle savedInstanceState) {
        // A new ActionInfo is made each time the fragment is created, so any type or message set
        // earlier is lost.
        mActionInfo = new ErrorHintUtil.ActionInfo();
        try {
            super.onCreate(savedInstanceState);
            onCreate_try(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onCreate_try(Bundle savedInstanceState) {
    }

    @Deprecated
    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Fragment's default onCreateView inflates the layout given to the constructor, if
            // any; the abstract hook is used only when that produces no view.
            view = super.onCreateView(inflater, container, savedInstanceState);
            if (view == null) {
                view = onCreateView_try(inflater, container, savedInstanceState);
            }
        } catch (Exception e) {
            // On an exception the fragment returns a null view or, if inflation succeeded, the
            // view built so far, after reporting the error.
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
        return view;
    }

    public abstract View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Deprecated
    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            onActivityCreated_try(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onActivityCreated_try(Bundle savedInstanceState) {

    }

    @Deprecated
    @Override
    final public void onStart() {
        try {
            super.onStart();
            onStart_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onStart_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onResume() {
        try {
            super.onResume();
            onResume_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onResume_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onPause() {
        try {
            super.onPause();
            onPause_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onPause_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onStop() {
        try {
            super.onStop();
            onStop_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onStop_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onDestroyView() {
        try {
            super.onDestroyView();
            onDestroyView_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onDestroyView_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onDestroy() {
        try {
            // Unlike the activity, where onDestroy_try runs before super.onDestroy, the fragment
            // calls super.onDestroy before its hook.
            super.onDestroy();
            onDestroy_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onDestroy_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onDetach() {
        try {
            super.onDetach();
            onDetach_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
        // This runs after the error handler, so a failure in onDetach_try is still reported with
        // the fragment's own ActionInfo.
        if (null != mActionInfo) {
            mActionInfo = null;
        }
    }

    public void onDetach_try() throws Exception {

    }

    @Deprecated
    @Override
    final public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            onActivityResult_try(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getContext());
        }
    }

    public void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
    }


    public void setNoAction(String actionMsg) {
        mActionInfo.setType(ErrorHintUtil.HINT_NO);
        mActionInfo.setActionMsg(actionMsg);
    }

    public void setAction(String actionMsg) {
        mActionInfo.setType(ErrorHintUtil.HINT_DIALOG_UPLOAD_LOG);
        mActionInfo.setActionMsg(actionMsg);
    }

    public void setAction(int type, String actionMsg) {
        mActionInfo.setType(type);
        mActionInfo.setActionMsg(actionMsg);
    }
}
