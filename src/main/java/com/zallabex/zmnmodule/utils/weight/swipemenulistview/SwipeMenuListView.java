/*
 * Wraps any adapter so each row is a MenuRow: the adapter's view at list width, plus the menu
 * buttons laid out to its right. Opening a row scrolls it left by the menu's width to show the
 * buttons. On a down, the touch code notes the row under the finger. A drag past the slop that is
 * mostly horizontal marks a swipe. On release, that row opens if the finger ended left of its
 * start, or closes otherwise. Opening a row closes the one opened before, and tapping a button
 * closes its row before the listener is told.
 */
package com.zallabex.zmnmodule.utils.weight.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows show their menu (made by the SwipeMenuCreator) when swiped left; a tap
 * on a menu button is handed to the OnMenuItemClickListener with the row and button index.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Fills a fresh SwipeMenu at every bind; while it is null, rows get no buttons.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Adapter position under the last down; INVALID_POSITION when the down hit no row, so the
     * release opens nothing.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * Set once a move is mostly horizontal and past the slop; it stays set until the release or
     * the next down.
     */
    private boolean swiping;
    /**
     * The row view opened by the last left swipe; it is closed when a different row opens.
     */
    private MenuRow openRow;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each adapter is wrapped so that getView returns MenuRows; null stays null, so the list
        // can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start is recorded here too, since a child may consume the down so that it never
        // reaches onTouchEvent; interception itself is left to ListView.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The horizontal move must beat both the slop and the vertical move; e.g. with a
                // slop of 8, dx -20 and dy 5 is a swipe, while dx -20 and dy 30 stays a list
                // scroll.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    // Once swiping, moves are not passed on to ListView.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    MenuRow row = rowAt(touchPosition);
                    if (row != null) {
                        // Only the release point against the start counts; any swipe that ends
                        // left of where it began opens the row.
                        if (ev.getX() < downX) {
                            if (openRow != null && openRow != row) {
                                openRow.close();
                            }
                            row.open();
                            openRow = row;
                        } else {
                            row.close();
                            if (openRow == row) {
                                openRow = null;
                            }
                        }
                    }
                    // The release is consumed, so ListView does not also treat it as a click on
                    // the row.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private MenuRow rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // getChildAt indexes only the visible children; e.g. position 12 with the first visible
        // position at 10 is child 2. A row scrolled out of view gives null, and nothing happens.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /**
     * A row: the adapter's view and, to its right beyond the list's edge, the menu buttons.
     */
    private class MenuRow extends LinearLayout {
        private final LinearLayout menuView;
        private View contentView;
        /**
         * Updated at each bind, so a button click reports the position the row shows now.
         */
        private int position;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
        }

        void bind(View content, final int position) {
            this.position = position;
            // The row's children are rebuilt only when the adapter returns a different content
            // view; reused content keeps its place.
            if (contentView != content) {
                removeAllViews();
                contentView = content;
                // The content takes the list's width, so the menu starts beyond the right edge,
                // hidden until the row is scrolled. Before the list has a width, MATCH_PARENT is
                // used.
                addView(content, new LayoutParams(SwipeMenuListView.this.getWidth() > 0
                        ? SwipeMenuListView.this.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Buttons are rebuilt at every bind from a new SwipeMenu; that menu object is the one
            // passed to the listener.
            menuView.removeAllViews();
            if (menuCreator != null) {
                final SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    TextView button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setText(item.getTitle());
                    if (item.getTitleSize() > 0) {
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    }
                    button.setTextColor(item.getTitleColor());
                    button.setBackground(item.getBackground());
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row closes before the listener runs, so a listener that changes
                            // the data sees the row closed.
                            close();
                            if (onMenuItemClickListener != null) {
                                onMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index);
                            }
                        }
                    });
                    menuView.addView(button, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // Every bind closes the row, so a recycled view never appears open at its new
            // position.
            close();
        }

        void open() {
            // Uses the measured menu width; before layout, or with no buttons, it is 0 and nothing
            // is revealed.
            scrollTo(menuView.getWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }
    }

    /**
     * Puts each view of the list's adapter into a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            View oldContent = null;
            // A recycled MenuRow passes its old content to the wrapped adapter as convertView, so
            // that adapter can reuse its own view.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                oldContent = row.contentView;
            } else {
                row = new MenuRow(getContext());
            }
            View content = adapter.getView(position, oldContent, parent);
            row.bind(content, position);
            return row;
        }

        /**
         * This and the following members pass straight to the wrapped adapter, so counts, ids,
         * enabled states and observers stay the original's.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /**
         * Passing through view types means a recycled MenuRow always holds content of the same
         * type as the new position.
         */
        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
