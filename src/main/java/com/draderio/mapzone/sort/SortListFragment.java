/*
 * Holds the two field lists and shows the used ones in a ListView through SortAdapter.
 */
package com.draderio.mapzone.sort;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draderio.R;
import com.calvira.dradavo.base.MzTryFragment;

import java.util.ArrayList;

public class SortListFragment extends MzTryFragment {

    private ArrayList<SortObject> allFields;
    private ArrayList<SortObject> usedFields;

    public void setAllFields(ArrayList<SortObject> allFields) {
        this.allFields = allFields;
    }

    public void setUserFields(ArrayList<SortObject> usedFields) {
        this.usedFields = usedFields;
    }

    /**
     * Called on an existing instance, but builds and returns a fresh fragment. The lists are
     * stored by reference through the setters, not copied.
     */
    public SortListFragment getInstance(ArrayList<SortObject> allFields, ArrayList<SortObject> usedFields) {
        SortListFragment fragment = new SortListFragment();
        fragment.setAllFields(allFields);
        fragment.setUserFields(usedFields);
        return fragment;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort_list, container, false);
        // The layout's root view is cast straight to a ListView. The adapter receives the very
        // lists the activity holds, so edits made in the rows reach the activity.
        ListView sortList = (ListView) view;
        sortList.setAdapter(new SortAdapter(getContext(), allFields, usedFields));
        return view;
    }
}
