/*
 * Hosts the tally grid screen: its arguments carry a JCConfig and a JCSettings, the view builds a
 * JianChiAdapter over an MzListView, and a list view listener turns each tap on a species cell
 * into a count change. In the add or subtract state a tap changes the cell by one, vibrates and
 * plays a short sound; in the input state the tap is returned to the list view with code 0 and no
 * change. The listener and settings setters work before or after the view exists, and the sound
 * pool loaded in onCreate is released in onDestroy.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListViewListen;
import com.draderio.mapzone.mzlistview_new.MzListView;
import com.calvira.dradavo.base.MzTryFragment;

import java.io.Serializable;
import com.draderio.mapzone.mzlistview_new.jianchi2.IJCListen;

public class JianChiFragment extends MzTryFragment {
    public static final String ARG_PARAM_JC_SETTINGS = "jcSettings";
    private static final String ARG_PARAM_JC_CONFIG = "jcConfig";
    private JCSettings jcSettings;
    private JCConfig jcConfig;

    private MzListView listView;
    private JianChiAdapter adapter;
    private Vibrator vibrator;
    private int state;
    private SoundPool soundPool;
    /**
     * Tap modes; the first two values also index musicId, so their order must match the sounds
     * loaded in initRaw.
     */
    public static final int STATE_ADD_ONE = 0;
    public static final int STATE_SUB_ONE = 1;
    public static final int STATE_INPUT = 2;
    private int[] musicId ;

    public static JianChiFragment newInstance(JCConfig jcConfig, JCSettings jcSettings) {
        JianChiFragment fragment = new JianChiFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PARAM_JC_CONFIG,jcConfig);
        bundle.putSerializable(ARG_PARAM_JC_SETTINGS,jcSettings);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int[] backgroundColors;
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable jcConfig = bundle.getSerializable(ARG_PARAM_JC_CONFIG);
            if (jcConfig != null) {
                this.jcConfig = (JCConfig) jcConfig;
            }
            Serializable jcSettings = bundle.getSerializable(ARG_PARAM_JC_SETTINGS);
            if (jcSettings != null) {
                this.jcSettings = (JCSettings) jcSettings;
            }
        }
        // Four background shades handed to the adapter in initView.
        backgroundColors = new int[]{Color.WHITE,0xFFF8F8F8,0xFFEFEFEF,0xFFE8E8E8 };
        initRaw();
    }

    private void initRaw() {
        vibrator = (Vibrator) this.getActivity().getSystemService(Service.VIBRATOR_SERVICE);

        // AudioAttributes and SoundPool.Builder exist only from API 21; older devices use the
        // older constructor with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attr).build();
        }
        else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
        }
        musicId = new int[2];
        // Index 0 is the plus sound and index 1 the minus sound, matching STATE_ADD_ONE and
        // STATE_SUB_ONE.
        musicId[0] = soundPool.load(getContext(),R.raw.plus,1);
        musicId[1] = soundPool.load(getContext(),R.raw.minus,1);
    }

    public void setState(int state) {
        this.state = state;
    }

    private IListViewListen listviewListen = new IListViewListen() {

        @Override
        public void onClickTitle(View titleView, int col) {

        }

        @Override
        public int beforeShowPanel(View cellView, Cell cell) {
            // Returned as 2 after a count change, 1 for the label column and 0 in the input state;
            // an exception keeps whichever code was set before it.
            int resultCode = 2;
            try {
                if (cell.getColumn() == 0) {
                    Toast.makeText(cellView.getContext(), "径阶不可编辑", Toast.LENGTH_LONG).show();
                    resultCode = 1;
                } else {
                    if (state != STATE_INPUT) {
                        vibrator.vibrate(40);
                        String cellOldValue = listView.getData(cell);
                        // An empty or unparsable cell counts as 0, so the first add tap writes
                        // "1".
                        int zs = getZS(cellOldValue);
                        if (state == STATE_ADD_ONE) {
                            zs += 1;
                            playSound(state);
                        } else {
                            // The sound plays only when there is something to subtract, and the
                            // clamp keeps a cell at 0 instead of going to -1.
                            if (zs > 0) playSound(state);
                            zs -= 1;
                            zs = Math.max(0,zs);
                        }
                        // Writes the new count and redraws only this cell.
                        listView.setData(cell,Integer.toString(zs));
                        listView.refresh(cell);
                    } else {
                        resultCode = 0;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return resultCode;
        }

        @Override
        public boolean beforeCellChange(Cell cell, String newValue) {
            return false;
        }

        @Override
        public boolean afterCellChanged(Cell cell, String newValue) {
            return false;
        }

        @Override
        public void onClickUnEditableCell(Cell cell, View focusView) {

        }
    };

    private int getZS(String strZS) {
        int zs = 0;
        if (!TextUtils.isEmpty(strZS)) {
            try {
                zs = Integer.parseInt(strZS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return zs;
    }


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meimu_jianchi,container,false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        listView = (MzListView) view.findViewById(R.id.lv_children_list_list_activity);
        adapter = new JianChiAdapter(this.getActivity(),jcConfig);
        // Replaces the provider created in the adapter's constructor; this must come before
        // setJCSetting and setJcListen so both reach this provider.
        JCDataProvider jcDataProvider = new JCDataProvider(getContext(),this.jcConfig);
        adapter.setDataProvider(jcDataProvider);
        adapter.setJCSetting(this.jcSettings);
        adapter.setJcListen(jcListen);
        listView.setListViewListen(listviewListen);
        adapter.setBackgroundColors(backgroundColors);
        listView.setAdapter(adapter);

        // Skipped for empty settings, since the adapter then got no rows or species columns.
        if (!this.jcSettings.isEmpty()) {
            listView.refreshAll();
        }
    }

    private IJCListen jcListen;
    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        // The adapter exists only after onCreateView; before that the listener is kept here and
        // applied in initView.
        if (this.adapter != null) {
            this.adapter.setJcListen(jcListen);
        }
    }


    public void setJCSettings(JCSettings jcSettings) {
        this.jcSettings = jcSettings;
        // The new settings are stored even when empty, but only non-empty ones reach the adapter;
        // nothing is redrawn here, and refresh() does that.
        if (this.jcSettings.isEmpty()) return;
        if (this.adapter != null) {
            this.adapter.setJCSetting(jcSettings);
        }
    }

    private void playSound(int state) {
        // The input state has no sound, and musicId has no slot for it.
        if (state == STATE_INPUT) return;

        AudioManager audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringModle = audioManager.getRingerMode();
        // Silent ringer mode suppresses the sound; the vibration in the caller still happens.
        if (ringModle == AudioManager.RINGER_MODE_SILENT) return;

        if (soundPool != null) {
            // Plays at half volume on both channels, with no loop, at 1.1 times normal speed.
            soundPool.play(musicId[state], 0.5f, 0.5f, 0, 0, 1.1f);
        }
    }

    @Override
    public void onDestroy_try() {
        if (soundPool != null) {
            // Pauses active streams and unloads both sounds before releasing the pool.
            soundPool.autoPause();
            soundPool.unload(musicId[0]);
            soundPool.unload(musicId[1]);
            soundPool.release();
        }
    }

    public void refresh() {
        listView.refreshAll();
    }

    public String getJcType() {
        return this.jcConfig.getTypeValue();
    }
}
