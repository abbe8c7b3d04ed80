/*
 * Builds a toolbar of weighted buttons from a list of ButtonContent entries, with an optional
 * title row above it. setContent inflates one LinearLayout per entry through getChildView, tags it
 * with its entry and adds it to the inner container, so later calls read an item's data back with
 * getTag. setStateShow then sets each item's colors and click listener from the entry's clickable
 * flag and viewState. All taps go through one shared listener, which tracks selected items in
 * checkedViews, deselects others in the same mutex group and reports the entry index to an
 * OnBarClickListener. setContent must run before the index-based state methods, since they read
 * btns, states and the container's children.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.MzIconButton;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

/**
 * A RelativeLayout that holds the optional title row and the LinearLayout of items; only the
 * attribute constructor can build a title.
 */
public class ButtonBar extends RelativeLayout {

    /**
     * Tab形式的工具栏
     */
    public static final int MODE_TAB = 0;
    /**
     * 普通按钮的工具栏
     */
    public static final int MODE_BUTTON = 1;
    /**
     * 工具栏只会显示，不会响应点击事件
     */
    public static final int MODE_NOLISTENER = -1;
    /**
     * Tab+Button的形式
     */
    public static final int MODE_TAB_BUTTON = 3;
    private String title;
    /**
     * Item direction: 1 stacks items vertically and any other stored value lays them out
     * horizontally, matching LinearLayout.VERTICAL and HORIZONTAL.
     */
    private int orientation;
    /**
     * Entries last passed to setContent; setChildeViewState indexes into it directly.
     */
    private ArrayList<ButtonContent> btns;
    /**
     * Item views currently drawn as selected; the click listener and searchMutex read it to decide
     * selection and mutual exclusion.
     */
    private ArrayList<View> checkedViews;
    private LinearLayout.LayoutParams titleMenuLayoutParams;
    private LinearLayout titleMenusContainer;
    private float iconSize;
    private float textSize;
    private int textColor;
    /**
     * Weight sum applied to the container; setContent derives it from the entry weights when it is
     * 0.
     */
    private int weightSum;
    /**
     * Clickable flag per entry index, filled by setContent and checked by setChlidClickable and
     * setChlidUnClickable so that repeating the same state does nothing.
     */
    private SparseBooleanArray states;
    /**
     * Inclusive range of entry indices that the one-argument setContent adds.
     */
    private int startPosition;
    private int endPosition;
    private boolean isTitleShow;
    private boolean isBottomLineShow;
    // 设置按钮的图标，1为图标字体，2为资源图片
    private int iconType;
    // 方向为水平时，文字和图片的间距
    protected float textImgPadding;
    /**
     * One child per shown entry, at position entry index minus startPosition.
     */
    protected LinearLayout containter;
    protected int containerHight;
    private TextView tvTitle;
    private OnBarClickListener listener;
    private int leftMargin;
    /**
     * Shared click handler for every item; what it does depends on whether the tapped view is
     * already in checkedViews and on its entry's viewState.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // Clicks on the title container are dropped before the tag is read as a ButtonContent.
            if (v.getId() == R.id.bottonbar_title_container) {
                return;
            }
            ButtonContent buttonContent = (ButtonContent) v.getTag();
            // A tap on an item that is already selected reaches the listener only when its
            // viewState is 3; any other state returns silently, so reselecting does not fire
            // again.
            if (checkedViews.contains(v)) {
                if (buttonContent.viewState == 3) {
                } else {
                    return;
                }
            } else {
                // For an unselected item, viewState 1 only clears selected items of the same mutex
                // group without marking itself, while 0 and 3 mark it selected; other values
                // change nothing but still notify the listener.
                if (buttonContent.viewState != 0 && buttonContent.viewState != 3) {
                    if (buttonContent.viewState == 1) {
                        searchMutex(buttonContent);
                    }
                } else {
                    // Styling and the mutex clearing happen before v is added, so searchMutex
                    // cannot drop the view that is being selected.
                    getStyleBySelectState(true, (LinearLayout) v);
                    searchMutex(buttonContent);
                    checkedViews.add(v);
                }
            }
            if (listener != null) {
                // Reports the entry's index as set by setContent, which is not the child position
                // when the show range starts above 0.
                listener.onBarClick(v, buttonContent.index);
            }
        }
    };

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initTitle and initContainer because the container's BELOW
        // rule and left margin depend on isTitleShow and leftMargin.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonBar);
        textSize = a.getDimension(R.styleable.ButtonBar_txtSize,
                getResources().getDimensionPixelSize(R.dimen.text_size_small));
        // The fallbacks 12 and 20 are raw pixel values, since getDimension returns pixels.
        iconSize = a.getDimension(R.styleable.ButtonBar_iconSize, 12);
        textColor = a.getInteger(R.styleable.ButtonBar_txtColor, Color.RED);
        textImgPadding = a.getDimension(R.styleable.ButtonBar_textImgPadding, 20);
        title = a.getString(R.styleable.ButtonBar_titleName);
        isTitleShow = a.getBoolean(R.styleable.ButtonBar_isTitleShow, false);
        isBottomLineShow = a.getBoolean(R.styleable.ButtonBar_islineshow, false);
        iconType = a.getInt(R.styleable.ButtonBar_icontype, 1);
        leftMargin = (int) a.getDimension(R.styleable.ButtonBar_leftMargin, 0);
        a.recycle();
        // The title is added first so the container can be placed below it.
        if (isTitleShow) {
            initTitle();
        }
        initContainer();
        checkedViews = new ArrayList<>();
    }

    public ButtonBar(Context context) {
        super(context);
        // Here initContainer runs with isTitleShow false and leftMargin 0, so the container sits
        // at the top with no margin and no title row is built, which addMenuView needs.
        initContainer();
        // These sizes are pixel values, because getChildView applies them with COMPLEX_UNIT_PX.
        iconSize = 18;
        textSize = 15;
        textColor = Color.parseColor("#000000");
        checkedViews = new ArrayList<>();
        setBackgroundResource(R.drawable.button_bar_title);
        int padding = (int) getResources().getDimension(R.dimen.bar_padding);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Only the start survives a later one-argument setContent, which resets endPosition to the
     * last entry index.
     */
    public void setShowRange(int startposition, int endposition) {
        this.startPosition = startposition;
        this.endPosition = endposition;
    }

    public void setContent(ArrayList<ButtonContent> btns) {
        endPosition = btns.size() - 1;
        states = new SparseBooleanArray();
        // On reuse the old items are removed and weightSum is cleared so it is recomputed; on a
        // first call, a sum set earlier by setWeightSum is kept.
        if (containter.getChildCount() != 0) {
            weightSum = 0;
            containter.removeAllViews();
        }
        int sumWeight = 0;
        this.btns = btns;
        for (ButtonContent bc : btns) {
            sumWeight += bc.weight;
        }

        // Example: weights 1, 2 and 1 give a sum of 4, so the middle item takes half the bar.
        if (0 == weightSum) {
            weightSum = sumWeight;
            containter.setWeightSum(sumWeight);
        }
        int btnsize = btns.size();
        // With startPosition 2 and five entries, entries 2 to 4 land at child positions 0 to 2.
        for (int i = startPosition; i <= endPosition; i++) {
            ButtonContent bc = btns.get(i);
            states.put(i, bc.clickable);
            bc.index = i;
            // When isBottomLineShow is set, every item except the last entry of the whole list
            // gets a divider line.
            containter.addView(
                    getChildView(bc, (isBottomLineShow && i != btnsize - 1)),
                    i - startPosition);
        }
    }

    /**
     * Adds every entry regardless of the show range. A weightSum of 0 means derive it from the
     * weights, so weights 1 and 3 give 4; any other value is used as given, so 6 leaves weight 2
     * of the bar empty.
     */
    public void setContent(ArrayList<ButtonContent> btns, int weightSum) {
        states = new SparseBooleanArray();
        if (containter.getChildCount() != 0) {
            this.weightSum = 0;
            containter.removeAllViews();
        }
        this.btns = btns;
        if (0 == weightSum) {
            int sumWeight = 0;
            for (ButtonContent bc : btns) {
                sumWeight += bc.weight;
            }
            this.weightSum = sumWeight;
        } else {
            this.weightSum = weightSum;
        }
        containter.setWeightSum(this.weightSum);

        int btnsize = btns.size();
        int index = 0;
        for (ButtonContent bc : btns) {
            states.put(index, bc.clickable);
            bc.index = index;
            containter.addView(
                    getChildView(bc, (isBottomLineShow && index != btnsize - 1)),
                    index);
            index++;
        }
    }

    /**
     * 设置该控件中的按钮排列方式
     *
     * @param orientation 排列方向，1为垂直，0为水平
     */
    public void setContainterOrientation(int orientation) {
        // The stored value is normalized to 1 or 0 for getChildView, while the container gets the
        // argument unchanged; call this before setContent, since existing items keep the layout
        // params they were built with.
        this.orientation = orientation == 1 ? 1 : 0;
        containter.setOrientation(orientation);
    }

    /**
     * Has an effect only when the title row was built, because tvTitle is set only in initTitle.
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置总分
     *
     * @param weightSum
     */
    public void setWeightSum(int weightSum) {
        // A later setContent that replaces existing items discards this value.
        this.weightSum = weightSum;
        containter.setWeightSum(weightSum);
    }

    // 最终获取的View就是LinearLayout
    private View getChildView(ButtonContent bc, boolean hasLine) {

        // The inflated item holds the icon at child 0 and the text at child 1, which the
        // index-based lookups below rely on.
        LinearLayout newLL = getContainerView(bc);
        // 设置样式
        LinearLayout.LayoutParams layoutParams;
        // The item's length along the bar comes from its weight, and its cross size fills the bar.
        if (orientation == 1) {
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutParams.weight = bc.weight;
        newLL.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams centerLayoutParams;
        // In a horizontal bar with image icons, icon and text sit side by side and share width;
        // otherwise they stack and share height.
        if (orientation == 0 && iconType == 2) {
            centerLayoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            centerLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        centerLayoutParams.weight = 2;
        // 尝试添加一条直线
        if (hasLine) {
            View line = newLL.findViewById(R.id.bar_line);
            line.setVisibility(View.VISIBLE);
        }

        // 修改控件样式
        if (TextUtils.isEmpty(bc.imgStr)) {
            // The text view is fetched before the icon is removed, because the removal shifts it
            // from index 1 to 0.
            TextView txtIcon = (TextView) newLL.getChildAt(1);
            newLL.removeViewAt(0);

            centerLayoutParams.weight = 2;
            txtIcon.setLayoutParams(centerLayoutParams);
            txtIcon.setText(bc.text);
            txtIcon.setGravity(Gravity.CENTER);
            txtIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else if (TextUtils.isEmpty(bc.text)) {
            // With no text, the label at index 1 is removed and the icon alone takes the full
            // weight 2.
            newLL.removeViewAt(1);
            centerLayoutParams.weight = 2;
            getIconView(newLL, bc, centerLayoutParams);
        } else {
            // With both parts each gets weight 1, so icon and label split the item in half.
            centerLayoutParams.weight = 1;
            getIconView(newLL, bc, centerLayoutParams);
            TextView txtIcon = (TextView) newLL.getChildAt(1);
            if (orientation == 0 && iconType == 2) {
                txtIcon.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                txtIcon.setGravity(Gravity.CENTER);
            }
            txtIcon.setLayoutParams(centerLayoutParams);
            txtIcon.setText(bc.text);
            txtIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The tag must be set before setStateShow, which reads the entry back from it.
        newLL.setTag(bc);
        // 设置按钮状态
        setStateShow(newLL);
        return newLL;
    }

    /**
     * Applies the inner layout params to the icon at child 0 and fills it according to iconType.
     */
    private void getIconView(LinearLayout newLL, ButtonContent bc,
                             LinearLayout.LayoutParams layoutParams2) {
        View iconView = newLL.getChildAt(0);
        iconView.setLayoutParams(layoutParams2);
        if (iconType == 2) {
            ToolButton toolbtn = ((ToolButton) iconView);
            // For image icons, imgStr holds a drawable resource id as decimal text; a non-numeric
            // value makes Integer.valueOf throw NumberFormatException.
            toolbtn.setImageDrawable(getResources().getDrawable(
                    Integer.valueOf(bc.imgStr)));
            // The label at child 1 and textColor are passed to the ToolButton.
            toolbtn.regist((TextView) newLL.getChildAt(1), textColor);
        } else {
            MzIconButton iconBtn = (MzIconButton) iconView;
            // For icon fonts, imgStr is the glyph text, sized in pixels by iconSize.
            iconBtn.setText(bc.imgStr);
            iconBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        }

    }

    private LinearLayout getContainerView(ButtonContent bc) {
        LinearLayout newLL;
        // iconType 2 picks the vertical or horizontal image-item layout and initializes it with
        // the entry's viewState; 1 and any other value use the icon-font layout. Items are
        // inflated without a parent, so getChildView supplies their layout params.
        switch (iconType) {
            case 2:
                TextIconLinearlayout lay;
                if (orientation == 1) {
                    lay = (TextIconLinearlayout) LayoutInflater.from(getContext()).inflate(
                            R.layout.buttonbar_item_withicon, null);
                } else {
                    lay = (TextIconLinearlayout) LayoutInflater.from(getContext()).inflate(
                            R.layout.buttonbar_item_withicon_h, null);
                }
                lay.init(bc.viewState, 0);
                newLL = lay;
                break;
            case 1:
            default:
                newLL = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                        R.layout.buttonbar_item, null);
                break;
        }
        return newLL;
    }

    /**
     * The same index is used for the entry and the child view, and the two line up only when the
     * show range starts at 0.
     */
    public void setChildeViewState(int index, int viewState) {
        ButtonContent buttonContent = btns.get(index);
        // The argument is compared with the stored state. When they differ, it is stored and the
        // view is redrawn from the ButtonContent in its tag.
        if (buttonContent.viewState == viewState) {
            return;
        }
        buttonContent.viewState = viewState;
        setStateShow((LinearLayout) containter.getChildAt(index));
    }

    public void setChildeViewSelectState(int index, boolean curState) {
        // An index of -1 stands for no selection and is ignored.
        if (index == -1) {
            return;
        }
        LinearLayout childAt = (LinearLayout) containter.getChildAt(index);
        ButtonContent child = (ButtonContent) childAt.getTag();
        // Only clickable entries change selection; the checkedViews checks keep repeated calls
        // from restyling or adding duplicates.
        if (child.clickable) {
            if (curState) {
                if (!checkedViews.contains(childAt)) {
                    getStyleBySelectState(true, childAt);
                    checkedViews.add(childAt);
                }
            } else {
                if (checkedViews.contains(childAt)) {
                    getStyleBySelectState(false, childAt);
                    checkedViews.remove(childAt);
                }
            }
        }
    }

    private void initTitle() {
        // Inflated against this to get layout params, but attached explicitly with addView.
        View titleLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.buttonbar_title_layout, this, false);
        View closeBtn = titleLayout.findViewById(R.id.buttonbar_close);

        // Menu buttons added later reuse the close button's layout params, so they are sized like
        // it.
        titleMenuLayoutParams = (LinearLayout.LayoutParams) closeBtn.getLayoutParams();
        titleMenusContainer = (LinearLayout) titleLayout
                .findViewById(R.id.buttonbar_titlemenus);
        tvTitle = (TextView) titleLayout
                .findViewById(R.id.buttonbar_titlename);
        tvTitle.setText(title == null ? "工具栏" : title);
        addView(titleLayout);
        // The close button only notifies the listener; the bar itself is not hidden here.
        closeBtn.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                if (listener != null) {
                    listener.onBarClosed();
                }
            }
        });
    }

    public LinearLayout getContainter() {
        return containter;
    }

    protected void initContainer() {
        // Resets orientation to horizontal, so setContainterOrientation has to come after this.
        orientation = LinearLayout.HORIZONTAL;
        containter = new LinearLayout(getContext());
        containter.setOrientation(LinearLayout.HORIZONTAL);
        containter.setBackgroundColor(getResources()
                .getColor(R.color.white));
        // The container height is fixed by a dimension resource instead of wrapping its items.
        containerHight = (int) getResources().getDimension(R.dimen.bar_container_height);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, containerHight);
        if (isTitleShow) {
            params.addRule(RelativeLayout.BELOW, R.id.bottonbar_title_container);
        }
        params.leftMargin = leftMargin;

        containter.setBackgroundColor(Color.WHITE);
        containter.setLayoutParams(params);
        addView(containter);
    }

    /**
     * Needs the title row, since titleMenusContainer and titleMenuLayoutParams exist only after
     * initTitle; each new menu goes in at index 0, so the most recently added one appears first.
     */
    public void addMenuView(String label, View.OnClickListener listener) {
        MzIconButton menuBtn = new MzIconButton(getContext());
        menuBtn.setLayoutParams(titleMenuLayoutParams);
        menuBtn.setText(label);
        menuBtn.setTextSize(22);
        // Resource 0 clears the button background.
        menuBtn.setBackgroundResource(0);
        titleMenusContainer.addView(menuBtn, 0);
        menuBtn.setOnClickListener(listener);
    }

    private void getStyleBySelectState(boolean hasState,
                                       final LinearLayout child) {
        // With iconType 1, selected items turn gps_blue and deselected ones return to textColor;
        // with any other iconType, the ToolButton's own select state is toggled.
        if (hasState) {
            if (iconType == 1) {
                TextView txtIcon = (TextView) child.findViewById(R.id.bar_content);
                txtIcon.setTextColor(getResources().getColor(
                        R.color.gps_blue));
                Button btnIcon = (Button) child.findViewById(R.id.bar_icon);
                btnIcon.setTextColor(getResources().getColor(R.color.gps_blue));
            } else {
                ToolButton toolbtn = (ToolButton) child.findViewById(R.id.bar_icon);
                toolbtn.setSelectState(true);
            }

        } else {
            if (iconType == 1) {
                TextView txtIcon = (TextView) child.findViewById(R.id.bar_content);
                txtIcon.setTextColor(textColor);
                Button btnIcon = (Button) child.findViewById(R.id.bar_icon);
                btnIcon.setTextColor(textColor);

            } else {
                ToolButton toolbtn = (ToolButton) child.findViewById(R.id.bar_icon);
                toolbtn.setSelectState(false);
            }
        }

    }

    /**
     * Deselects every item and empties the list without notifying the listener.
     */
    public void resetCheckedViews() {
        for (View view : checkedViews) {
            getStyleBySelectState(false, (LinearLayout) view);
        }
        checkedViews.clear();
    }

    public View getChildViewAt(int index) {
        return containter.getChildAt(index);
    }

    public void setChildContentAt(int index, ButtonContent content) {
        // Only the tag changes; the view is not redrawn until setStateShow runs for it.
        containter.getChildAt(index).setTag(content);
    }

    public void setStateShow(LinearLayout child) {
        // Colors are refreshed first from the clickable flag. Then viewState 0, 1 and 3 attach the
        // shared listener, -1 removes it and disables clicks, and any other value leaves the
        // current listener in place; unclickable entries always lose their listener.
        ButtonContent bc = (ButtonContent) child.getTag();
        clickable(bc, child);
        if (bc.clickable) {
            int btnStatus = bc.viewState;
            switch (btnStatus) {
                case MODE_TAB:// 普通
                    child.setOnClickListener(onClickListener);
                    break;
                case MODE_BUTTON:// 激活状态
                    child.setOnClickListener(onClickListener);
                    break;
                case MODE_TAB_BUTTON:// 长按状态
                    child.setOnClickListener(onClickListener);
                    break;
                case MODE_NOLISTENER:// 禁用
                    child.setOnClickListener(null);
                    child.setClickable(false);
                    break;
            }
        } else {
            child.setOnClickListener(null);
        }

    }

    /**
     * @param content 按钮内容
     * @param parent  按钮视图
     */
    private void clickable(ButtonContent content, View parent) {
        // Icon and label get textColor when the entry is clickable and light gray when it is not;
        // image icons use ToolButton.initView instead, and views without a bar_icon child are left
        // untouched.
        View icon = parent.findViewById(R.id.bar_icon);
        int finalColor;
        if (content.clickable) {
            finalColor = textColor;
        } else {
            finalColor = Color.LTGRAY;
        }
        if (icon != null) {
            if (iconType != 2) {// MZ_ICON类型
                View txtIcon = parent.findViewById(R.id.bar_content);
                if (txtIcon != null) {
                    ((TextView) txtIcon).setTextColor(finalColor);
                }
                ((TextView) icon).setTextColor(finalColor);
            } else {
                ((ToolButton) icon).initView(content.clickable);
            }
        }

    }

    public void resetChildState(View view) {
        // Clears the selection styling and drops the view from checkedViews.
        getStyleBySelectState(false, (LinearLayout) view);
        checkedViews.remove(view);
    }

    public void resetChildState(int index) {
        // Unlike the View overload, this redraws through setStateShow, resetting colors from the
        // clickable flag; the index is a container position.
        View view = containter.getChildAt(index);
        setStateShow((LinearLayout) view);
        checkedViews.remove(view);
    }

    public void setChlidClickable(int index) {
        if (index == -1) {
            return;
        }
        // SparseBooleanArray.get returns false for keys never stored, so such indices also pass
        // this check; the entry's own flag is then checked so the view is redrawn only on a real
        // change.
        if (!states.get(index)) {
            LinearLayout child = (LinearLayout) containter.getChildAt(index);
            ButtonContent content = (ButtonContent) child.getTag();
            states.put(index, true);
            if (!content.clickable) {
                content.clickable = true;
                setStateShow(child);
            }
        }
    }

    public void setChlidUnClickable(int index) {
        if (index == -1) {
            return;
        }
        // Mirror of setChlidClickable: indices never stored read as false and are ignored.
        if (states.get(index)) {
            states.put(index, false);
            LinearLayout child = (LinearLayout) containter.getChildAt(index);
            ButtonContent content = (ButtonContent) child.getTag();
            if (content.clickable) {
                content.clickable = false;
                setStateShow(child);
            }
        }
    }

    public void updateChildState(int index, boolean newState) {
        if (newState) {
            setChlidClickable(index);
        } else {
            setChlidUnClickable(index);
        }
    }

    private void searchMutex(ButtonContent curBc) {
        // Matching views are collected first and removed afterwards, because removing from
        // checkedViews while iterating over it would throw ConcurrentModificationException.
        // Entries built without a mutex group all share group 0 and so exclude one another.
        ArrayList<View> removeViews = new ArrayList<>();
        for (View view : checkedViews) {
            ButtonContent oldBc = (ButtonContent) view.getTag();
            if (oldBc.mutexGroup == curBc.mutexGroup) {
                removeViews.add(view);
            }
        }
        for (View view : removeViews) {
            setStateShow((LinearLayout) view);
            checkedViews.remove(view);
        }
    }

    public void showTitleMenus() {
        if (isTitleShow) {
            // The last child of the menu container is left alone, and addMenuView inserts ahead of
            // it at index 0; with 3 children, indices 0 and 1 are shown.
            int menuCount = titleMenusContainer.getChildCount() - 1;
            if (titleMenusContainer.getChildCount() > 0) {
                for (int i = 0; i < menuCount; i++) {
                    View view = titleMenusContainer.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void hideTitleMenus() {
        if (isTitleShow) {
            // Counterpart of showTitleMenus; it hides the same children with GONE so they free
            // their space.
            int menuCount = titleMenusContainer.getChildCount() - 1;
            if (titleMenusContainer.getChildCount() > 0) {
                for (int i = 0; i < menuCount; i++) {
                    View view = titleMenusContainer.getChildAt(i);
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives item taps with the entry index, and taps on the title row's close button.
     */
    public interface OnBarClickListener {
        void onBarClick(View view, int index);

        void onBarClosed();
    }

    /**
     * Describes one item; setContent writes index, and the click listener and setStateShow read
     * viewState, mutexGroup and clickable.
     */
    public static class ButtonContent {
        public int weight;// 该按钮占按钮栏的比例
        public String imgStr;// 按钮上显示的字符(图标字体)或者图片的id(资源图片)
        public String text;// 按钮下显示文字
        int index;// 该按钮在按钮栏中的位置

        private int mutexGroup = 0;// 互斥组
        /**
         * Defaults to 1, which in the click listener clears mutex peers without marking the item
         * selected.
         */
        private int viewState = 1;// 视图状态
        public boolean clickable = true;// 按钮是否可用

        public ButtonContent() {
            super();
        }

        /**
         * @param weight 权重
         * @param text   文字
         * @param imgStr 图片字符串
         */
        public ButtonContent(int weight, String text, String imgStr) {
            super();
            this.weight = weight;
            this.text = text;
            this.imgStr = imgStr;
        }

        /**
         * @param weight    权重
         * @param text      文字
         * @param imgStr    图片字符串
         * @param mutexGroup 互斥组
         */
        public ButtonContent(int weight, String text, String imgStr,
                             int mutexGroup) {
            super();
            this.weight = weight;
            this.text = text;
            this.imgStr = imgStr;
            this.mutexGroup = mutexGroup;
        }

        /**
         * @param weight    权重
         * @param text      文字
         * @param imgStr    图片字符串
         * @param mutexGroup 互斥组
         * @param viewState  视觉状态
         */
        public ButtonContent(int weight, String text, String imgStr,
                             int mutexGroup, int viewState) {
            super();
            this.weight = weight;
            this.text = text;
            this.imgStr = imgStr;
            this.mutexGroup = mutexGroup;
            this.viewState = viewState;
        }

        /**
         * @param weight    权重
         * @param text      文字
         * @param imgStr    图片字符串
         * @param mutexGroup 互斥组
         * @param viewState  视觉状态
         * @param clickable  可点击状态
         */
        public ButtonContent(int weight, String text, String imgStr,
                             int mutexGroup, int viewState, boolean clickable) {
            super();
            this.weight = weight;
            this.text = text;
            this.imgStr = imgStr;
            this.mutexGroup = mutexGroup;
            this.viewState = viewState;
            this.clickable = clickable;
        }
    }

    /**
     * 获取屏幕宽度px
     *
     * @return int
     */
    private int getScreenW() {
        // Reads the width in pixels of the window manager's default display.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

}
