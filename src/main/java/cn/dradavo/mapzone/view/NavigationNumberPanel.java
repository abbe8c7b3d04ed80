/*
 * A LinearLayout that inflates a numeric keypad into itself and wires the ten digits, the decimal
 * point, back and close keys to one shared click listener. Only the close key does anything: it
 * forwards to the listener supplied through setCloseListener, passing the close TextView as the
 * clicked view.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;

import com.calvira.dradavo.listen.MzOnClickListener;

public class NavigationNumberPanel  extends LinearLayout {


    private View currentView;
    private TextView close;
    private View.OnClickListener listener;
    private BaseMainActivity activity;

    public NavigationNumberPanel(Context context) {
        this(context, null, 0);
    }

    public NavigationNumberPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationNumberPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be a BaseMainActivity; any other context makes this cast throw while
        // the view is being constructed.
        activity = (BaseMainActivity) context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the keypad's children directly to this layout.
        View contentView = View.inflate(getContext(), R.layout.main_navigation_input_numpanel, this);

        TextView view;
        view = contentView.findViewById(R.id.num0);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num1);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num2);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num3);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num4);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num5);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num6);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num7);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num8);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.num9);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.numpoint);
        view.setOnClickListener(onClickListener);

        view = contentView.findViewById(R.id.back);
        view.setOnClickListener(onClickListener);

        close = (TextView) contentView.findViewById(R.id.close);
        close.setOnClickListener(onClickListener);
    }

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    /**
     * Must be called before the close key is tapped, because the click handler calls this listener
     * without a null check.
     */
    public void setCloseListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    // 数字键目前无操作，只有关闭键回调监听
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            // Clicks are matched by view id; digit, point and back clicks reach this method but
            // fall through with no effect.
            if (id == R.id.close) {
                listener.onClick(close);
            }
        }
    };
}
