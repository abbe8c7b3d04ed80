/*
 * Adapts a list of check rules to list items, each showing the rule's name and a menu button.
 * Every item shares one click listener and every button shares another, both supplied by the
 * owner. The listeners tell rows apart by position: the item carries it under TAG_KEY_POSITION,
 * and the button carries it as its plain tag.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class CheckRuleListAdapter extends BaseAdapter {

    /**
     * Key for the item's position tag. A resource id serves as the key, so it stays apart from the
     * view's plain tag.
     */
    public static final int TAG_KEY_POSITION = R.id.tag_key_position;

    private MzOnClickListener itemClickListen;

    private MzOnClickListener menuListen;

    private ArrayList<UniCheckRule> showRules = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * 0 shows the menu button and any other value hides it. It is read only when an item view is
     * first inflated, so it must be set before the list first draws.
     */
    private int showType;

    public CheckRuleListAdapter(Context context, MzOnClickListener itemClickListen, MzOnClickListener menuListen) {
        inflater = LayoutInflater.from(context);
        this.itemClickListen = itemClickListen;
        this.menuListen = menuListen;
    }

    @Override
    public int getCount() {
        return showRules.size();
    }

    public void setShowRules(ArrayList<UniCheckRule> rules) {
        showRules = rules;
    }

    @Override
    public UniCheckRule getItem(int position) {
        return showRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_check_rule_list, parent, false);
            convertView.setOnClickListener(itemClickListen);
            View imbMune = convertView.findViewById(R.id.imb_menu_item_check_rule_list);
            imbMune.setVisibility(showType == 0 ? View.VISIBLE : View.GONE);
        }
        UniCheckRule rule = showRules.get(position);
        TextView tvName = (TextView) ViewHelper.findViewById(convertView, R.id.tv_name_item_check_rule_list);
        tvName.setText(rule.getName());
        ImageButton imbMenu = (ImageButton) ViewHelper.findViewById(convertView, R.id.imb_menu_item_check_rule_list);
        // The listener and both tags are set on every bind, because a recycled view can come back
        // at a different position.
        imbMenu.setOnClickListener(menuListen);
        imbMenu.setTag(position);
        convertView.setTag(TAG_KEY_POSITION, position);
        return convertView;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

}
