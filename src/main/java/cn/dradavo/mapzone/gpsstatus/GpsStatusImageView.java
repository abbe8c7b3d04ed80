package cn.dradavo.mapzone.gpsstatus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;

/**
 * Icon of the GNSS signal in the coordinate bar: 0 no fix, 1 weak, 2 fix.
 */
public class GpsStatusImageView extends AppCompatImageView {
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN};
    private GpsLocationProvider provider;
    private int signalStrength;

    public GpsStatusImageView(Context context) {
        this(context, null);
    }

    public GpsStatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSignalStrength(0);
    }

    /** Takes the provider whose fixes this icon shows; a known last fix counts as a fix. */
    public void initLocation(GpsLocationProvider provider) {
        this.provider = provider;
        if (provider != null && provider.getLastKnownLocation() != null) {
            setSignalStrength(2);
        }
    }

    public void setSignalStrength(int strength) {
        signalStrength = Math.max(0, Math.min(COLORS.length - 1, strength));
        setColorFilter(COLORS[signalStrength]);
        invalidate();
    }
}
