/*
 * Renders the rows of a tree list of administrative divisions. Each row has an expand or collapse
 * icon for parents, a title shown as either the name or the code name, and a location button.
 * createItemView builds a row's views once, and initItemView fills them for each node. The button
 * appears only for nodes whose level reaches downloadLevel, and it carries its node as a tag for
 * the shared click listener.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class PoliticalDivisionAdapter extends TreeListAdapter {

    public static final int SHOW_TYPE_NAME = 0;
    public static final int SHOW_TYPE_CODE_NAME = 1;

    /**
     * Minimum node level for which the location button is shown; see isAllowedDownload.
     */
    private int downloadLevel = 5;
    private boolean isShowLocation = true;
    private int showType = SHOW_TYPE_NAME;

    private View.OnClickListener locationListen;

    public PoliticalDivisionAdapter(Context context) {
        super(context);
    }

    public void setLocationListen(View.OnClickListener locationListen) {
        this.locationListen = locationListen;
    }


    public void setDownloadLevel(int downloadLevel) {
        this.downloadLevel = downloadLevel;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setShowLocation(boolean showLocation) {
        isShowLocation = showLocation;
    }

    /**
     * Called once per new row. isShowLocation and locationListen are read only here, so
     * setShowLocation and setLocationListen must be called before rows are built for them to take
     * effect.
     */
    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_tree_list_adapter, parent,
                false);

        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_expansion_item_tree_adapter);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name_expansion_item_tree_adapter);
        holder.btnLocation = (Button) convertView.findViewById(R.id.btn_location_tree_list_item_political);

        if (isShowLocation){
            holder.btnLocation.setOnClickListener(locationListen);
        }else {
            holder.btnLocation.setVisibility(View.INVISIBLE);
        }

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void initItemView(int position, Node node, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText(getTitle(node));

        // 设置Tree的缩放icon
        if (node.isParent()) {
            int resId = node.isExpand() ? R.drawable.ic_tree_ex : R.drawable.ic_tree_ec;
            holder.icon.setBackgroundResource(resId);
        } else {
            holder.icon.setBackgroundDrawable(null);
        }

        // When locations are off, the button stays INVISIBLE from createItemView and is left
        // untouched.
        if (isShowLocation) {
            if (!isAllowedDownload(node)) {
                holder.btnLocation.setVisibility(View.INVISIBLE);
            } else {
                holder.btnLocation.setVisibility(View.VISIBLE);
            }
        }

        // Tags the button with its node so the single shared listener can tell which division was
        // tapped.
        holder.btnLocation.setTag(node);

    }

    protected String getTitle(Node node) {
        String title;

        // Any showType other than SHOW_TYPE_NAME casts the node to ADBean, so in code-name mode
        // the tree must hold ADBean nodes.
        if (showType == SHOW_TYPE_NAME) {
            title = node.getName();
        } else {
            ADBean bean = (ADBean) node;
            title = bean.getCodeName();
        }

        return title;
    }

    /**
     * With the default downloadLevel of 5, a node of level 5 or more gets the button and a node of
     * level 4 does not.
     */
    public boolean isAllowedDownload(Node node) {
        return node.getLevel() >= downloadLevel;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public Button btnLocation;
    }

}
