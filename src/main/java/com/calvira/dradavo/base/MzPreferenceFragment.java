/*
 * Wraps each PreferenceFragment lifecycle callback it overrides in a try/catch, so that an
 * exception from the framework call or from a subclass hook is printed and handed to ErrorHintUtil
 * instead of propagating. Each callback is final and runs the superclass method first, then the
 * matching *_try hook that subclasses override. onCreateView is the one case without a super call;
 * the default onCreateView_try supplies the framework view instead. One ErrorHintUtil.ActionInfo
 * holds the hint type and action message set through the setters, and a caught exception is stored
 * in it before it is passed to handleError with the activity.
 */
package com.calvira.dradavo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.dradavo.error.ErrorHintUtil;

public abstract class MzPreferenceFragment extends PreferenceFragment {
    // 用于处理错误
    private ErrorHintUtil.ActionInfo mActionInfo;

    /**
     * Like every setter here, this dereferences mActionInfo, so it must run after onCreate has
     * created that object and before onDetach drops it.
     */
    public void setErrorHandleType(int type) {
        mActionInfo.setType(type);
    }

    /**
     * Same effect as setActionInfo: only the message is replaced, and the stored type is left as
     * it was.
     */
    @Deprecated
    public void setmActionInfo(String actionMsg) {
        mActionInfo.setActionMsg(actionMsg);
    }

    public void setActionInfo(String actionMsg) {
        mActionInfo.setActionMsg(actionMsg);
    }

    @Deprecated
    @Override
    public final void onAttach(Context activity) {
        try {
            super.onAttach(activity);
            // The subclass hook runs only after the framework attach succeeds, and an exception
            // from either one reaches the catch below.
            onAttach_try(activity);
        } catch (Exception e) {
            e.printStackTrace();
            // onAttach 早于 onCreate，此时错误信息对象可能尚未创建
            if (mActionInfo == null) {
                // This is the only place the object is created outside onCreate, and it happens
                // only when attaching fails.
                mActionInfo = new ErrorHintUtil.ActionInfo();
            }
            mActionInfo.setE(e);
            // The Context being attached is passed here, while the other callbacks pass
            // getActivity().
            ErrorHintUtil.handleError(mActionInfo, activity);
        }
    }

    public void onAttach_try(Context activity) {

    }

    @Deprecated
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A new object is made on each onCreate, so any type or message stored earlier is
        // discarded; set them in onCreate_try or later.
        mActionInfo = new ErrorHintUtil.ActionInfo();
        try {
            super.onCreate(savedInstanceState);
            onCreate_try(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onCreate_try(Bundle savedInstanceState) {

    }

    @Deprecated
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = null;
        try {
            // If the hook throws, the error is handled and null is returned, so the fragment gets
            // no view.
            view = onCreateView_try(inflater, container, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
        return view;
    }

    /**
     * Override to build a custom view; anything thrown here is caught by onCreateView.
     */
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Deprecated
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            onActivityCreated_try(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onActivityCreated_try(Bundle savedInstanceState) {

    }

    @Deprecated
    @Override
    public final void onStart() {
        try {
            super.onStart();
            onStart_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    /**
     * Unlike the hooks above, this one and the later hooks declare throws Exception, so subclasses
     * may throw checked exceptions directly.
     */
    public void onStart_try() throws Exception {
    }

    @Deprecated
    @Override
    public final void onResume() {
        try {
            super.onResume();
            onResume_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onResume_try() throws Exception {

    }

    @Deprecated
    @Override
    public final void onPause() {
        try {
            super.onPause();
            onPause_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onPause_try() throws Exception {

    }

    @Deprecated
    @Override
    public final void onStop() {
        try {
            super.onStop();
            onStop_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onStop_try() throws Exception {

    }

    @Deprecated
    @Override
    public final void onDestroyView() {
        try {
            super.onDestroyView();
            onDestroyView_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onDestroyView_try() throws Exception {

    }

    @Deprecated
    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            onDestroy_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onDestroy_try() throws Exception {

    }

    @Deprecated
    @Override
    public final void onDetach() {
        try {
            super.onDetach();
            onDetach_try();
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
        // 清空处理错误信息的对象
        if (mActionInfo != null) {
            // Cleared only after the try/catch, so an error from onDetach itself is still reported
            // with the current type and message.
            mActionInfo = null;
        }
    }

    public void onDetach_try() throws Exception {
    }

    @Deprecated
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            onActivityResult_try(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            mActionInfo.setE(e);
            ErrorHintUtil.handleError(mActionInfo, getActivity());
        }
    }

    public void onActivityResult_try(int requestCode, int resultCode, Intent data)
            throws Exception {

    }

    /**
     * 设置不涉及到本地业务流程的提示
     *
     * @param mActionMsg 改操作的提示,一般是功能名
     */
    public void setNoAction(String mActionMsg) {
        // HINT_NO marks a hint not tied to local business flow. setAction(String) uses
        // HINT_DIALOG_UPLOAD_LOG.
        mActionInfo.setType(ErrorHintUtil.HINT_NO);
        mActionInfo.setActionMsg(mActionMsg);
    }

    public void setAction(String mActionMsg) {
        mActionInfo.setType(ErrorHintUtil.HINT_DIALOG_UPLOAD_LOG);
        mActionInfo.setActionMsg(mActionMsg);
    }

    /**
     * General form of setNoAction and setAction(String), with the caller choosing the
     * ErrorHintUtil type constant.
     */
    public void setAction(int type, String mActionMsg) {
        mActionInfo.setType(type);
        mActionInfo.setActionMsg(mActionMsg);
    }

}
