/*
 * Repeats an action while the button is held. A long press posts the repeat runnable once; the
 * runnable calls the action and then posts itself again after intervalTime, for as long as the
 * button is pressed and a listener is set. Releasing the button stops the chain at the next tick.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that, held down, repeats its action every given milliseconds until it is let go.
 */
public class LongClickButton extends AppCompatButton {

    public interface LongClickRepeatListener {
        void repeatAction();
    }

    private LongClickRepeatListener repeatListener;
    private long intervalTime;

    /**
     * The pressed state is checked on every run, so a release ends the repeats. The first action
     * runs as soon as the long press is detected.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (isPressed() && repeatListener != null) {
                repeatListener.repeatAction();
                postDelayed(this, intervalTime);
            }
        }
    };

    public LongClickButton(Context context) {
        this(context, null);
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                post(repeat);
                // Returning true consumes the long press, so letting go afterward does not also
                // fire a normal click.
                return true;
            }
        });
    }

    /**
     * The interval is in milliseconds and is read again on every repeat.
     */
    public void setLongClickRepeatListener(LongClickRepeatListener listener, long intervalTime) {
        this.repeatListener = listener;
        this.intervalTime = intervalTime;
    }
}
