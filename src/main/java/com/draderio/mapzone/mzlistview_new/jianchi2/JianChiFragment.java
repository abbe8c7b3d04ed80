/*
 * Hosts the tally screen: it builds a JianChiAdapter from the JCConfig and JCSettings in its
 * arguments and intercepts taps on cells. In the add or subtract state, a tap raises or lowers the
 * cell's count by one, vibrates, plays a short sound and writes the new count back through the
 * list view. In the input state, taps pass through unchanged. A listener or settings given before
 * the view exists are stored and applied when initView creates the adapter; afterwards they are
 * passed straight on. The sound pool loaded in onCreate_try is released in onDestroy_try.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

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
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.calvira.dradavo.base.MzTryFragment;

import java.io.Serializable;

/**
 * 每木检尺录入
 */
public class JianChiFragment extends MzTryFragment {
    private static final String ARG_PARAM_JC_CONFIG = "jcConfig";
    public static final String ARG_PARAM_JC_SETTINGS = "jcSettings";

    /**
     * The add and subtract values double as indexes into music, so they must stay 0 and 1.
     */
    public static final int STATE_ADD_ONE = 0;
    public static final int STATE_SUB_ONE = 1;
    public static final int STATE_INPUT = 2;

    private SoundPool soundPool;
    private Vibrator vibrator;
    /**
     * Holds sample ids for the plus and minus sounds, indexed by state.
     */
    private int[] music;
    private MzListView listView;
    /**
     * Starts as STATE_ADD_ONE, the int default, until setState is called.
     */
    private int state;

    private JCConfig jcConfig;
    private JianChiAdapter adapter;
    private int[] backgroundColors;
    private JCSettings jcSettings;
    private IJCListen jcListen;
    private IListViewListen listviewListen = new IListViewListen() {
        @Override
        public int beforeShowPanel(View view, Cell toEditCell) {

            try {
                if (toEditCell.getColumn() == 0) {
                    Toast.makeText(view.getContext(), "径阶不可编辑", Toast.LENGTH_LONG).show();
                    return 1;
                }

                if (state == STATE_INPUT) {
                    return 0;
                }
                // 无条件震动
                vibrator.vibrate(40);

                String sValue = listView.getData(toEditCell);
                // 原来的株数
                int originalZS = getZS(sValue);
                if (state == STATE_ADD_ONE) {
                    int newZS = originalZS + 1;
                    // 音乐
                    playSound(state);
                    sValue = Integer.toString(newZS);

                } else {// STATE_SUB_ONE
                    if (originalZS > 0) {
                        playSound(state);
                    }
                    // Example: subtracting from 1 gives 0 with a sound; subtracting from 0 stays
                    // at 0 and plays nothing.
                    int newZS = Math.max(originalZS - 1, 0);
                    sValue = Integer.toString(newZS);

                }
                // 设置单元格值
                listView.setData(toEditCell, sValue);
                // 刷新,可以刷合计
                listView.refresh(toEditCell);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Returned after any tap handled in the add or subtract state, including one that
            // threw.
            return 2;

        }


        @Override
        public boolean beforeCellChange(Cell cellPosition, String newValue) {
            return false;
        }

        @Override
        public boolean afterCellChanged(Cell cellPosition, String newValue) {
            return false;
        }

        @Override
        public void onClickUnEditableCell(final Cell clickCell, final View clickView) {

        }


        @Override
        public void onClickTitle(View titleView, int groupId) {

        }
    };

    public JianChiFragment() {
        // Required empty public constructor
    }


    /**
     * Both objects are stored as Serializable arguments, so they survive re-creation of the
     * fragment and are read back in onCreate_try.
     */
    public static JianChiFragment newInstance(JCConfig config, JCSettings settings) {
        JianChiFragment fragment = new JianChiFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_JC_CONFIG, config);
        args.putSerializable(ARG_PARAM_JC_SETTINGS, settings);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable config = arguments.getSerializable(ARG_PARAM_JC_CONFIG);
            if (config != null) {
                jcConfig = (JCConfig) config;
            }


            Serializable jcSettings = arguments.getSerializable(
                    ARG_PARAM_JC_SETTINGS);
            if (jcSettings != null) {
                this.jcSettings = (JCSettings) jcSettings;
            }

        }
        // Four background shades, handed to the adapter in initView.
        backgroundColors = new int[]{Color.WHITE, 0xfff8f8f8, 0xffefefef,
                0xffe8e8e8};


        initRaw();// 声音,震动相关
    }

    /**
     * Lollipop and later build the pool with sonification attributes, and older releases use the
     * legacy constructor. Both allow two streams at once.
     */
    private void initRaw() {

        vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aab = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(aab).build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
        }

        music = new int[2];
        music[0] = soundPool.load(getContext(), R.raw.plus, 1);
        music[1] = soundPool.load(getContext(), R.raw.minus, 1);
    }


    public void setState(int state) {
        this.state = state;
    }

    /**
     * Non-integer text such as "2.5" counts as 0, like empty text.
     */
    private int getZS(String currentValue) {

        if (!TextUtils.isEmpty(currentValue)) {
            try {
                return Integer.parseInt(currentValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meimu_jianchi,
                container, false);
        initView(view);
        return view;
    }

    /**
     * Relies on jcConfig and jcSettings having been read in onCreate_try. Settings and listener
     * are applied before the adapter reaches the list view, and refreshAll runs last, once the
     * adapter is attached.
     */
    protected void initView(View view) {

        listView = (MzListView) view
                .findViewById(R.id.lv_children_list_list_activity);

        // header数据
        adapter = new JianChiAdapter(getActivity(), jcConfig);
        adapter.setJCSetting(jcSettings);
        adapter.setJcListen(jcListen);
        listView.setListViewListen(listviewListen);
        adapter.setBackgroundColors(backgroundColors);
        listView.setAdapter(adapter);
        listView.refreshAll();


    }


    /**
     * Before the view exists, the listener is only stored and initView passes it on.
     */
    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        if (adapter != null) {
            adapter.setJcListen(jcListen);

        }
    }


    /**
     * Empty settings are stored but not applied. Settings given before the view exists are applied
     * later by initView.
     */
    public void setJCSettings(JCSettings jcSettings) {
        this.jcSettings = jcSettings;
        if (jcSettings.isEmpty()) {
            return;
        }
        if (adapter != null) {
            adapter.setJCSetting(jcSettings);
        }
    }



    /**
     * 播放加减提示音
     *
     * @param state
     */
    private void playSound(int state) {
        // 录入状态不发声,即非单击状态
        if (state == STATE_INPUT) {
            return;
        }

        // In silent ringer mode no sound plays, while the tap handler still vibrates. State 0
        // picks the plus sample and state 1 the minus sample.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (soundPool != null) {
            //第一个参数MusicId：声音的编号；
            //第二个参数leftVolume：左声道音量值，范围为0～1之间；
            //第三个参数rightVolume：右声道音量值，范围为0～1之间；
            //第四个参数priority：播放声音的优先级；
            //第五个参数loop：循环次数，0为不循环，-1为永远循环；
            //第六个参数rate：播放的速率，范围为0.5～2之间。
            soundPool.play(music[state], 0.5f, 0.5f, 0, 0, 1.1f);
        }
    }

    @Override
    public void onDestroy_try() {

        // Pauses playing streams and unloads both samples before releasing the pool.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(music[STATE_ADD_ONE]);
            soundPool.unload(music[STATE_SUB_ONE]);
            soundPool.release();
        }


    }

    /**
     * Valid only after onCreateView_try, since listView is set in initView.
     */
    public void refresh() {
        listView.refreshAll();
    }
}
