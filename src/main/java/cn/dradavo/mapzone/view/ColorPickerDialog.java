/*
 * Builds a colour chooser entirely in code: a swatch view above four SeekBars with a range of 0 to
 * 255, one per channel in alpha, red, green, blue order. The argb array is the shared state: each
 * bar writes its channel there, and showColor repaints the swatch from getColor. The AlertDialog
 * is created once in the constructor but not shown; callers use show and dismiss. A null listener
 * is allowed, and every callback checks for it.
 */
package cn.dradavo.mapzone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Dialog to choose a colour: a swatch and one slider for each of alpha, red, green and blue.
 * OK hands the colour to the listener; Cancel, or closing the dialog otherwise, tells it that nothing
 * was chosen.
 */
public class ColorPickerDialog {

    public interface OnColorPickerListener {
        void onOk(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    /**
     * Created once in the constructor; show and dismiss only forward to it.
     */
    private final AlertDialog dialog;
    /**
     * Index i matches the i-th SeekBar, and each value stays within 0 to 255.
     */
    private final int[] argb;
    private final View swatch;

    public ColorPickerDialog(Context context, int initialColor, String title, String okText,
                             String cancelText, final OnColorPickerListener listener) {
        // The initial colour is split into channels; for example, 0x80FF0000 gives {128, 255, 0,
        // 0}.
        argb = new int[]{Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor),
                Color.blue(initialColor)};
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels. The swatch height is three times this value, which is 48 dp.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        swatch.setMinimumHeight(pad * 3);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        for (int i = 0; i < 4; i++) {
            // This copy of i gives each anonymous listener its own channel index.
            final int channel = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            // The progress is set before the listener is attached, so no callback fires here. The
            // swatch is painted once, after the loop.
            bar.setProgress(argb[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This runs for user drags and for programmatic changes alike, because
                    // fromUser is ignored.
                    argb[channel] = progress;
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        showColor();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The colour is read at the moment of the click, so it reflects the
                            // last slider positions.
                            listener.onOk(ColorPickerDialog.this, getColor());
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel(ColorPickerDialog.this);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel(ColorPickerDialog.this);
                        }
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        dialog = builder.create();
    }

    /**
     * Packs the channels back into one int; for example, {128, 255, 0, 0} gives 0x80FF0000.
     */
    private int getColor() {
        return Color.argb(argb[0], argb[1], argb[2], argb[3]);
    }

    private void showColor() {
        swatch.setBackgroundColor(getColor());
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
