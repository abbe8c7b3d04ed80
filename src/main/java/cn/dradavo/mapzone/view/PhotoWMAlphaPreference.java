/*
 * Edits the stored watermark text alpha, 0 to 255 under PHOTOWMTEXTALPHA, through a seek bar and
 * two step buttons that are all wired in onBindView. The bar runs inverted: progress is 255 minus
 * the stored value, and the label shows progress as a truncated percentage, so the opaque default
 * of 255 shows as 0%. Dragging writes the store from the bar listener. The buttons instead read
 * the label's percentage, step it by 5, convert it back to progress and write the store again.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.java.com.mz_map_adjunct.Constances;

public class PhotoWMAlphaPreference extends Preference implements Preference.OnPreferenceClickListener {
    private LongClickButton btnAlphyJian;
    private LongClickButton btnAlphyJia;
    private TextView tvAlphyValue;
    private SeekBar seekBarAlphy;

    public PhotoWMAlphaPreference(Context context) {
        super(context);
    }

    public PhotoWMAlphaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(PhotoWMAlphaPreference.this);

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        initSeekBarAlpha(view);
    }

    private void initSeekBarAlpha(View view) {
        setTitle("透明度");
        btnAlphyJian = view.findViewById(R.id.pt_wm_btn_alphy_jian);
        btnAlphyJia = view.findViewById(R.id.pt_wm_btn_alphy_jia);
        tvAlphyValue = view.findViewById(R.id.pt_wm_tv_alphy_value);
        seekBarAlphy = view.findViewById(R.id.pt_wm_seekbar_alphy);

        // A max of 255 matches the alpha range, so progress 0..255 maps one to one onto stored
        // values 255..0.
        seekBarAlphy.setMax(255);
        // Runs before the listener is attached, so filling the bar from the store does not write
        // the same value back.
        fillData();
        seekBarAlphy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 200 stores 55, and the label shows getAlphaValue(55) =
                // 200/255*100 truncated = 78%.
                int nowProgress = (255 - progress);
                tvAlphyValue.setTag(nowProgress);
                tvAlphyValue.setText(getAlphaPer(getAlphaValue(nowProgress)));
                MapzoneConfig.getInstance().putInt(Constances.PHOTOWMTEXTALPHA, nowProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Holding a button repeats the same 5% step that a single click makes.
        btnAlphyJian.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJian();
            }
        }, 30);
        btnAlphyJia.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJia();
            }
        }, 30);
        btnAlphyJian.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                setAlphyJian();
            }
        });
        btnAlphyJia.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                setAlphyJia();
            }
        });
    }

    private void fillData() {
        // A missing key gives 255 (opaque, as the watermark draws it), which displays as 0% and
        // puts the bar at 0.
        int seekBarVale = MapzoneConfig.getInstance().getIntValue(Constances.PHOTOWMTEXTALPHA, 255);
        int tvValue = getAlphaValue(seekBarVale);
        tvAlphyValue.setText(getAlphaPer(tvValue));
        seekBarAlphy.setProgress(255 - seekBarVale);
    }

    private String getAlphaPer(int alphaValue) {
        return alphaValue + "%";
    }

    private void setAlphyJia() {
        int seekBarValue = 255;
        // At full progress the bar stays at 255 and the stored value becomes 0.
        if (seekBarAlphy.getProgress() >= 255) {
            seekBarAlphy.setProgress(255);
        } else {
            // Steps from the label's truncated percentage rather than from progress, so truncation
            // shows up: a label of 49 plus 5 gives 54, then progress 137, and the recomputed label
            // reads 53%.
            int value = Integer.parseInt(tvAlphyValue.getText().toString().replace("%", "")) + 5;
            seekBarValue = getNoAlphaValue(value);
            seekBarValue = (seekBarValue > 255) ? 255 : seekBarValue;
            // setProgress fires onProgressChanged, which already stores 255 minus this progress;
            // the write below stores the same value again.
            seekBarAlphy.setProgress(seekBarValue);
        }
        // the stored value is the inverse of the seek bar progress
        MapzoneConfig.getInstance().putInt(Constances.PHOTOWMTEXTALPHA, 255 - seekBarValue);
    }

    private void setAlphyJian() {
        int seekBarValue = 0;
        if (seekBarAlphy.getProgress() < 0) {
            seekBarAlphy.setProgress(0);
        } else {
            // At 0% the step gives -5, which getNoAlphaValue maps to progress 0.
            int value = Integer.parseInt(tvAlphyValue.getText().toString().replace("%", "")) - 5;
            seekBarValue = getNoAlphaValue(value);
            seekBarValue = (seekBarValue < 0) ? 0 : seekBarValue;
            seekBarAlphy.setProgress(seekBarValue);
        }
        // the stored value is the inverse of the seek bar progress
        MapzoneConfig.getInstance().putInt(Constances.PHOTOWMTEXTALPHA, 255 - seekBarValue);
    }

    /**
     * Maps a stored alpha to the displayed percent, truncated: 0 gives 100, 255 gives 0, 128 gives
     * 49.
     */
    private int getAlphaValue(int absolute) {
        if (absolute == 0) return 100;
        if (absolute == 255) return 0;
        return (int) ((255 - absolute) * 1.0f / 255 * 100);
    }

    /**
     * Maps a percent back to progress, clamped: 0 or less gives 0, 100 or more gives 255, 54 gives
     * 137.
     */
    private int getNoAlphaValue(int absolute) {
        if (absolute <= 0) return 0;
        if (absolute >= 100) return 255;
        int value = (int) (absolute * 1.0f / 100 * 255);
        return value;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

}
