/*
 * Base ExpandableListActivity that replaces the action bar's title with a custom layout holding a
 * title text, a back button and a right-hand button area. onCreate looks up those views and
 * installs the default back handler, so setTitle, setActionBarBackClickEvent and addButton depend
 * on onCreate having run. Back navigation, whether by the bar button, close or the system back
 * key, finishes the activity and applies the closing animation from AppConstant.
 */
package com.zallabex.zmnmodule.activity;

import android.app.ActionBar;
import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.utils.constant.AppConstant;

import java.util.regex.Pattern;

/**
 * activity  基类
 */
public class BaseExpandableListActivity extends ExpandableListActivity {

    TextView xh_action_bar_title;
    LinearLayout xh_action_bar_right;
    ImageView xh_action_bar_back;
    RelativeLayout xh_action_bar_back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();

        System.out.println("i : " + 1);

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            // 自定义标题
            View titleView = LayoutInflater.from(this).inflate(
                    R.layout.xh_actionbar_title,
                    new LinearLayout(this), false);

            // The custom view fills the whole bar, so the title layout decides what the bar shows.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        xh_action_bar_title = findViewById(R.id.xh_action_bar_title_tv);
        xh_action_bar_back = findViewById(R.id.xh_action_bar_back_img);
        xh_action_bar_back_layout = findViewById(R.id.xh_action_bar_back_layout);
        xh_action_bar_right = findViewById(R.id.xh_action_bar_right);
        setActionBarBackClickEvent(null);
    }

    public void setTitle(String title) {
        xh_action_bar_title.setText(title);
    }

    public void setActionBarBackClickEvent(View.OnClickListener listener) {

        // A null listener means the default: mark the back image selected and run onBackPressed.
        // The same listener goes on both the image and its surrounding layout so either can be
        // tapped.
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xh_action_bar_back.setSelected(true);
                    onBackPressed();
                }
            };
        }
        xh_action_bar_back.setOnClickListener(listener);
        xh_action_bar_back_layout.setOnClickListener(listener);

    }

    /**
     * anagram函数: 功能是判断两个字符串是否是变位词
     *
     * @param s
     * @param t
     * @return
     */
    public boolean anagram(String s, String t) {
        // Removes, for each character of s, its first remaining occurrence from t; with equal
        // lengths t is emptied exactly when the two are anagrams. Pattern.quote is needed because
        // replaceFirst takes a regex, where "." would remove any character. Example: abc and cab
        // leave cb, c, then empty, true; aab and abb leave bb, then a is missing, false.
        // Comparison is case-sensitive.
        if (s.length() != t.length()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (t.contains(s.substring(i, i + 1))) {
                t = t.replaceFirst(Pattern.quote(s.substring(i, i + 1)), "");
            } else {
                return false;
            }
        }
        return true;
    }

    public void addButton(String title, View.OnClickListener onClickListener) {
        TextView tv = new TextView(this);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(title);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setOnClickListener(onClickListener);
        // The container keeps the listener of the most recently added button, so a tap in it
        // outside any text runs that last listener.
        xh_action_bar_right.setOnClickListener(onClickListener);

        xh_action_bar_right.addView(tv);
    }

    public void close() {
        this.finish();
        AppConstant.closeActivityAnimate(this);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        AppConstant.closeActivityAnimate(this);
    }
}
