/*
 * Keeps a context, a current root view and a shared click listener, and uses them to inflate
 * layouts, look up child views and attach that listener to them. The instance lookups search the
 * root view set by a constructor, by inflate with setContextView true, or by setContextView, so
 * one of these must run first. findViewAndSetListen(int) also uses the listener saved by an
 * earlier call or by setFindViewListen. The static findViewById caches child lookups in the
 * parent's tag.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.dradavo.listen.MzOnClickListener;

public class ViewHelper {

    private Context context;
    private View view;
    private MzOnClickListener findViewListen;

    public ViewHelper(Context context) {
        this.context = context;
    }

    public ViewHelper(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public ViewHelper(Context context, int rootViewId) {
        this.context = context;
        // Inflated with no parent, so layout parameters from the XML root are not resolved against
        // a container.
        this.view = LayoutInflater.from(context).inflate(rootViewId, null);
    }

    public View inflate(int rootViewId, ViewGroup viewGroup) {
        return inflate(rootViewId, viewGroup, false);
    }

    public View inflate(int rootViewId, ViewGroup viewGroup, boolean setContextView) {
        // attachToRoot is false, so viewGroup only supplies layout parameters and the result is
        // not added to it. The result becomes the root view only when setContextView is true.
        View result = LayoutInflater.from(context).inflate(rootViewId, viewGroup, false);
        if (setContextView) {
            this.view = result;
        }
        return result;
    }


    /**
     * 获取id为viewIds中各项的view，并添加OnClickListener
     *
     * @param viewIds        控件id
     */
    public void findViewAndSetListens(int[] viewIds, MzOnClickListener findViewListen) {
        // The listener is saved as well, so later findViewAndSetListen(int) calls reuse it. Every
        // id must exist in the root view, or findViewById returns null and setOnClickListener
        // throws.
        this.findViewListen = findViewListen;
        for (int i = 0; i < viewIds.length; i++) {
            int viewId = viewIds[i];
            view.findViewById(viewId).setOnClickListener(findViewListen);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int viewId) {
        // The view's tag must be empty or already this SparseArray; any other tag makes the cast
        // throw ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View chlidView = viewHolder.get(viewId);
        // The first lookup of an id searches the view tree and stores the result, and later
        // lookups with the same id return the stored child without walking the tree. A missing id
        // stores null, so it is searched again on every call.
        if (chlidView == null) {
            chlidView = view.findViewById(viewId);
            viewHolder.put(viewId, chlidView);
        }
        return (T) chlidView;
    }

    public void findViewAndSetListen(View baseView, MzOnClickListener findViewListen, int[] viewIds) {
        // Unlike findViewAndSetListens, the ids are looked up in the given baseView rather than
        // the stored root, but the listener is still saved for later use.
        this.findViewListen = findViewListen;
        for (int i = 0; i < viewIds.length; i++) {
            int viewId = viewIds[i];
            baseView.findViewById(viewId).setOnClickListener(findViewListen);
        }
    }

    public View findViewAndSetListen(int rootViewId, MzOnClickListener findViewListen, int[] viewIds) {
        this.findViewListen = findViewListen;
        // Inflates a fresh layout with no parent and wires it up without making it the stored root
        // view.
        View rootView = LayoutInflater.from(context).inflate(rootViewId, null);
        for (int i = 0; i < viewIds.length; i++) {
            int viewId = viewIds[i];
            rootView.findViewById(viewId).setOnClickListener(findViewListen);
        }
        return rootView;
    }

    /**
     *  获取id为viewId的view，并添加OnClickListener
     */
    public View findViewAndSetListen(int viewId) {
        View viewWillSetListen = view.findViewById(viewId);
        // Uses the listener saved earlier; if none was set, null is passed and the view's click
        // listener is cleared.
        viewWillSetListen.setOnClickListener(findViewListen);
        return viewWillSetListen;
    }

    public View getContextView() {
        return view;
    }

    public void setContextView(View view) {
        this.view = view;
    }

    public View setContextView(int rootViewId) {
        this.view = LayoutInflater.from(context).inflate(rootViewId, null);
        return view;
    }

    public void setFindViewListen(MzOnClickListener findViewListen) {
        this.findViewListen = findViewListen;
    }
}
