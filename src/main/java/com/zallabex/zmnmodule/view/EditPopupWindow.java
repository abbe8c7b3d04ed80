/*
 * PopupWindow that stores a Context and implements View.OnClickListener; onClick's switch has only
 * a default branch, so clicks on any view do nothing.
 */
package com.zallabex.zmnmodule.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * @ClassName: EditPopupWindow
 */
public class EditPopupWindow extends PopupWindow implements View.OnClickListener{
    private Context context;



    public EditPopupWindow(Context context) {
        super();
        this.context=context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }
}
