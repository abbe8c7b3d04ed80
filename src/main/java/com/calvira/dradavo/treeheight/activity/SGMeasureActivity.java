/*
 * Measures an object's height by triangulating from the phone's tilt while a camera preview is
 * shown. Filtered accelerometer and magnetometer readings feed a rotation matrix, and each reading
 * pushes one orientation angle into a sliding window. The first tap averages that window into the
 * angle to the object's base. Later taps take the angle to its top and apply the law of sines with
 * the camera height and the ground slope. The result dialog's button returns the height as a
 * string extra and closes the screen; camera setup is split between the resume, pause and surface
 * callbacks.
 */
package com.calvira.dradavo.treeheight.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvira.R;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.treeheight.util.SGCameraUtil;
import com.calvira.dradavo.treeheight.util.SGDialogUtil;
import com.calvira.dradavo.treeheight.util.SGPermissionUtil;
import com.calvira.dradavo.treeheight.util.SGSharePreUtil;
import com.calvira.dradavo.treeheight.view.SGGSensitiveView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 测高
 */

public class SGMeasureActivity extends MzTryActivity implements SurfaceHolder.Callback, SensorEventListener {

    private static final String TAG = "SGMeasureActivity";

    private RadioGroup radioGroup;

    private TextView cameraText;

    private SurfaceView surfaceView;

    private SGDialogUtil dialogUtil;

    private SGCameraUtil cameraUtil;

    //    加速度
    private SensorManager sensorManager;

    /**
     * Inclination matrix passed to getRotationMatrix, which accepts either 9 or 16 elements; its
     * contents are not used afterwards.
     */
    private float[] mI = new float[16];

    /**
     * 3x3 rotation matrix rebuilt on every sensor event and then read by getOrientation.
     */
    private float[] rArr = new float[9];

    /**
     * Low-pass filtered accelerometer vector, smoothed in onSensorChanged with alpha and read by
     * showLevel and getRotationMatrix.
     */
    private float[] accValues = new float[3];

    private float[] magValues = new float[3];

    /**
     * Azimuth, pitch and roll in radians, filled by getOrientation.
     */
    private float[] values = new float[3];
    //侧面倾角
    private SGGSensitiveView crossView;
    //判断树顶树底触控次数
    private int touchCount;
    //树高
    private double treeHeight;
    //上偾角
    private double upAngle;
    //下侧角
    private double downAngle;
    //地面倾斜角
    private double levelAngle = 0;
    //相机高度
    private double cameraHeight = 1.7;
    //数据采集临时变量
    private double acceleraX, acceleraY, acceleraZ;
    /**
     * Absolute orientation angles in degrees, rounded to two decimals; the letters do not follow
     * the axis order of values (degreeY comes from azimuth, degreeZ from pitch, degreeX from
     * roll).
     */
    private double degreeX, degreeY, degreeZ;

    private TextView msgText;

    private TextView textView;

    private TextView slopeText;

    private TextView topMsgText;

    private LinearLayout noticeLayout;

    /**
     * Weight kept from the previous filtered value: a reading of 9.8 against a stored 0 moves the
     * value to 0.2 × 9.8 = 1.96. It also scales the height correction in caculateTree.
     */
    private float alpha = 0.8f;

    /**
     * Capacity of filterList; once it holds 20 entries, each new reading pushes out the oldest
     * one.
     */
    private int FLITER_SIZE = 20;

    /**
     * Recent pitch (portrait) or roll (landscape) readings in radians, with the newest at index 0;
     * getFiterAvg averages it.
     */
    private List<Float> filterList;

    private SurfaceHolder mHolder;

    private Camera mCamera;

    private Context mContext;

    /**
     * Flag read from preferences; any value other than "1" shows the prompt dialog when the screen
     * is created.
     */
    private String isShowNote = "1";

    /**
     * activity初始化
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // The permission request comes before initView and initData, and the sensors begin
        // delivering events as soon as initData registers them.
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.sg_activity_camera);
        mContext = this;
        filterList = new ArrayList<>(FLITER_SIZE);
        requestPermission();
        initView();
        initData();
        setOnClick();
    }

    /**
     * app 界面重新获得焦点
     *
     * @throws Exception
     */
    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Clears the tap count and the stored base angle, so every return to the screen begins a
        // new base-then-top measurement.
        resetValue();
        // The camera is reopened only when onPause has nulled it. Preview starts here only if the
        // surface holder already exists; otherwise surfaceCreated starts it.
        if (mCamera == null) {
            mCamera = cameraUtil.getCamera();
            if (mCamera != null && mHolder != null) {
                cameraUtil.setupCamera(this, mCamera, surfaceView);
                cameraUtil.startPreview(this, mCamera, mHolder);
            }
        }
    }

    @Override
    public void onActivityResult_try(int requestCode, final int resultCode, final Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);
        // The request code is not checked, so any successful result is read as a slope answer
        // carrying the EXRAL_TREE_ANGLE integer, with 0 as the default.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        if (dialogUtil.isShow()) {
            dialogUtil.cancel();
        }
        levelAngle = bundle.getInt("EXRAL_TREE_ANGLE", 0);
        slopeText.setText("坡度 " + levelAngle + "°");
        Toast.makeText(this, "已设置坡度值：" + levelAngle + "°", Toast.LENGTH_SHORT).show();
    }

    /**
     * view初始化
     */
    protected void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.ac_main_radio_group);
        cameraText = (TextView) findViewById(R.id.ac_camera_height);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        crossView = (SGGSensitiveView) findViewById(R.id.ac_cross_view);
        textView = (TextView) findViewById(R.id.ac_text_view);

        slopeText = (TextView) findViewById(R.id.ac_camera_slope);
        topMsgText = (TextView) findViewById(R.id.ac_camera_top_msg);
        msgText = (TextView) findViewById(R.id.ac_camera_msg);
        noticeLayout = (LinearLayout) findViewById(R.id.ac_msg_layout);

        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);

    }

    /**
     * 一些数据初始化
     */
    protected void initData() {
        // Reads the stored camera height, falling back to 1.7 m when it is empty. Double.valueOf
        // throws on text that is not a number.
        cameraUtil = SGCameraUtil.getInstance();
        dialogUtil = new SGDialogUtil();
        isShowNote = SGSharePreUtil.get(mContext, "SHARE_ISSHOW_NOTE");
        if (!"1".equals(isShowNote)) {
            dialogUtil.showPromptDialog(mContext);
        }
        initSensor();
        String inputText = "1.7";
        if (!TextUtils.isEmpty(SGSharePreUtil.get(mContext, "SHARE_CAMERA_HEIGHT"))) {
            inputText = SGSharePreUtil.get(mContext, "SHARE_CAMERA_HEIGHT");
        }
        cameraHeight = Double.valueOf(inputText);
        cameraText.setText("身高 " + inputText + "m");
        msgText.setText(Html.fromHtml("请将靶心对准物体  <font color='#3C9DFB'>底部</font>  按下"));
    }


    /**
     * 返回
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * 点击事件监听
     */
    private void setOnClick() {
        // Choosing the level option resets the slope to 0. Any other option opens a dialog where
        // the slope can be typed in or measured on a separate screen.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.ac_main_radio_leval) {
                    levelAngle = 0;
                    slopeText.setText("坡度 0°");
                } else {
                    dialogUtil.showSelectDialog(mContext, onPNClickListener);
                }
            }
        });

        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showInputDialog(mContext, new SGDialogUtil.SKOnObjectBackClickListener() {
                    @Override
                    public void onBackResult(Object... object) {
                        // The dialog's first value is parsed as metres, stored in preferences and
                        // shown on screen. A later caculateTree refuses zero or negative values.
                        cameraHeight = Double.valueOf((String) object[0]);
                        SGSharePreUtil.save(mContext, "SHARE_CAMERA_HEIGHT", cameraHeight + "");
                        cameraText.setText("身高 " + object[0] + "m");
                    }
                });
            }
        });

    }

    /**
     * 相机 View 创建，加载预览画面
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // Does nothing until onResume has obtained a camera.
                if (mCamera != null) {
                    cameraUtil.setupCamera(mContext, mCamera, surfaceView);
                    cameraUtil.startPreview(SGMeasureActivity.this, mCamera, holder);
                }
            }
        };
    }

    /**
     * 相机设备初始化
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                if (mCamera != null) {
                    // Preview is stopped before the camera is reconfigured for the new surface
                    // size and then restarted.
                    mCamera.stopPreview();
                    cameraUtil.setupCamera(mContext, mCamera, surfaceView);
                    cameraUtil.startPreview(SGMeasureActivity.this, mCamera, holder);
                }
            }
        };
    }

    /**
     * View Destroyed 释放相机
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraUtil.releaseCamera(mCamera);
    }

    /**
     * 初始化传感器
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Both listeners stay registered while the activity is paused and are removed only in
        // onDestroy.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // Each axis moves 20% of the way toward the new reading. Every event, of either
                // type, then recomputes the orientation from the latest pair of filtered vectors.
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {    //加速度变化
                    accValues[0] = alpha * accValues[0] + (1 - alpha) * event.values[0];   //低通滤波
                    accValues[1] = alpha * accValues[1] + (1 - alpha) * event.values[1];
                    accValues[2] = alpha * accValues[2] + (1 - alpha) * event.values[2];
                    showLevel(accValues);
                }
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  //地磁场变化
                    magValues[0] = alpha * magValues[0] + (1 - alpha) * event.values[0];
                    magValues[1] = alpha * magValues[1] + (1 - alpha) * event.values[1];
                    magValues[2] = alpha * magValues[2] + (1 - alpha) * event.values[2];
                }
                mySensorChanged();
            }
        };
    }

    /**
     * 水平方向偾斜判断，提示是否需要调整
     */
    private void showLevel(float[] values) {
        //值保存
        acceleraX = formatValue(values[0]);
        // Warns when the device leans sideways by more than 3 m/s² on the axis that runs across
        // the screen: x in portrait, y in landscape.
        acceleraY = formatValue(values[1]);
        acceleraZ = formatValue(values[2]);
        if (isScreenOriatationPortrait()) {
            if (acceleraX < -3 || acceleraX > 3) {
                topMsgText.setVisibility(View.VISIBLE);
            } else {
                topMsgText.setVisibility(View.GONE);
            }
        } else {
            if (acceleraY < -3 || acceleraY > 3) {
                topMsgText.setVisibility(View.VISIBLE);
            } else {
                topMsgText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 变化后重新计算值
     */
    public void mySensorChanged() {
        // Builds the device orientation from filtered gravity and magnetic field. Before the first
        // magnetometer event, magValues is still all zero.
        SensorManager.getRotationMatrix(rArr, mI, accValues, magValues);
        SensorManager.getOrientation(rArr, values);

        degreeY = Math.abs(formatValue(Math.toDegrees(values[0])));
        degreeZ = Math.abs(formatValue(Math.toDegrees(values[1])));
        degreeX = Math.abs(formatValue(Math.toDegrees(values[2])));
        // In portrait, pitch (values[1]) feeds the window; in landscape, roll (values[2]) does.
        // The sideways acceleration, scaled by 10, drives the crosshair's rotation.
        if (isScreenOriatationPortrait()) {
            if (filterList.size() < FLITER_SIZE) {
                filterList.add(0, values[1]);
            } else {
                filterList.remove(filterList.size() - 1);
                filterList.add(0, values[1]);
            }

            // The angle shown on crossView depends on the sign of the filtered z acceleration: it
            // is the pitch itself when z is positive and its supplement (180 minus the pitch)
            // otherwise.
            if (acceleraZ > 0) {
                crossView.setViewRotation(-acceleraX * 10, (int) degreeZ);
            } else {
                crossView.setViewRotation(-acceleraX * 10, (int) (180 - degreeZ));
            }
            // While the slope dialog is open, it shows the live integer angle so that the ground
            // can be measured.
            if (dialogUtil.isShowSlope()) {
                //针对地面倾斜的界面
                dialogUtil.setGroundText((int) degreeZ);
            }
        } else {
            if (filterList.size() < FLITER_SIZE) {
                filterList.add(0, values[2]);
            } else {
                filterList.remove(filterList.size() - 1);
                filterList.add(0, values[2]);
            }
            crossView.setViewRotation(acceleraY * 10, (int) degreeX);
            if (dialogUtil.isShowSlope()) {
                //针对地面倾斜的界面
                dialogUtil.setGroundText((int) degreeX);
            }
        }
    }

    /**
     * 进行弹窗选择
     */
    private SGDialogUtil.SKOnPNClickListener onPNClickListener = new SGDialogUtil.SKOnPNClickListener() {
        @Override
        public void onNegative() {
            //输入数值
            dialogUtil.putGroundGetValue(mContext, mOnclickListener);
        }

        @Override
        public void onPositive() {
            //转向坡度测量
            Intent intent = new Intent(mContext, SGAngleActivity.class);
            // The answer comes back through onActivityResult.
            startActivityForResult(intent, 8195);
        }
    };

    /**
     * 设置地面倾角事件
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new TryRunMethod(context) {
                @Override
                public void run_try(Context context) throws Exception {
                    // The window average is stored as the slope. Screen and toast show it
                    // truncated to an integer, but the full value is used in the height formula.
                    levelAngle = getFiterAvg();
                    slopeText.setText("坡度 " + (int) levelAngle + "°");
                    Toast.makeText(mContext, "已设置坡度值" + (int) levelAngle + "°", Toast.LENGTH_SHORT).show();
                }
            };
        }
    };


    /**
     * 下倾角设定
     */
    public void setDownAngle() {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // The base angle is accepted only while the filtered z acceleration is positive.
                // Otherwise downAngle keeps its earlier value and a toast asks the user to hold
                // the camera higher than the base.
                if (acceleraZ > 0) {
                    downAngle = getFiterAvg();
                } else {
                    Toast.makeText(mContext, "请保持相机高度高度树木底部", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 上倾角设定
     */
    public void setUpAngle() {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // The top angle is accepted only while z is negative. In landscape it is stored as
                // 180 minus the average. If neither branch stores it, upAngle stays at the 0 that
                // touchMethod set.
                if (acceleraZ < 0) {
                    if (isScreenOriatationPortrait()) {
                        upAngle = getFiterAvg();
                    } else {
                        upAngle = 180 - getFiterAvg();
                    }
                } else {
                    Toast.makeText(mContext, "请保持相机高度低于树木顶部", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 第一次按下记录下倾角，第二次按下记录上倾角并计算树高
     */
    public void touchMethod(View view) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // The notice layout is hidden and then shown again.
                noticeLayout.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.VISIBLE);
                // touchCount goes up on the first tap even if the base angle was rejected. It is
                // reset only by resetValue, so every later tap measures the top against the stored
                // base angle.
                if (touchCount == 0) {
                    setDownAngle();
                    msgText.setText(Html.fromHtml("请将靶心对准物体  <font color='#3C9DFB'>顶部</font>  按下"));
                    touchCount++;
                } else {
                    // Zeroing upAngle first means a rejected top reading leaves it at 0, and the
                    // height calculation is skipped.
                    upAngle = 0;
                    setUpAngle();
                    if (upAngle > 0) {
                        caculateTree();
                    }
                }
            }
        };
    }

    /**
     * 计算树木高度
     */
    public void caculateTree() {
        msgText.setText(Html.fromHtml("请将靶心对准物体  <font color='#3C9DFB'>底部</font>  按下"));
        // The formula is the law of sines in the triangle formed by the camera, the base and the
        // top. With height 1.7, base angle 45, slope 0 and top angle 90: 1.7 / sin 45 × sin 90 /
        // sin 90 × sin 45 = 1.7.
        if (cameraHeight <= 0) {
            Toast.makeText(this, "计算失败，相机高度参数设置错误！", Toast.LENGTH_LONG).show();
            return;
        }
        //参数确定
        treeHeight = (cameraHeight / Math.sin(Math.toRadians(90 - downAngle + levelAngle))) *
                Math.sin((Math.toRadians(90 - levelAngle))) / Math.sin(Math.toRadians((upAngle))) *
                Math.sin(Math.toRadians((180 - upAngle - downAngle)));
        // The raw height is scaled by 1 − 0.8 × 0.1 = 0.92 and rounded, so the 1.7 from the
        // example becomes 1.564, which rounds to 1.56. The dialog shows the top angle as 180 minus
        // upAngle.
        treeHeight = formatValue(treeHeight * (1.0 - alpha * 0.1));
        String tips = "上倾角：" + (180 - upAngle) + "°\n下倾角：" + downAngle
                + "°\n坡度角：" + levelAngle + "°\n相机高度：" + cameraHeight
                + "m\n树木高度：" + treeHeight + "m";
        //弹出提示框
        dialogUtil.showResultDialog(this, tips, treeOnclickListener);
    }

    /**
     * 提示方法
     */
    public void helpMetod(View view) {
        dialogUtil.showPromptDialog(mContext);
    }

    /**
     * 弹出框按钮监听
     */
    private View.OnClickListener treeOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回计算结果
            setResult(RESULT_OK, getIntent().putExtra("EXRAL_TREE_HEIGHT", treeHeight + ""));
            resetValue();
            finish();
        }
    };

    /**
     * 将获取的值进行滤波，得到准确的值
     *
     * @return
     */
    private double getFiterAvg() {
        // Single-element arrays let the anonymous run_try write results that this method then
        // reads.
        final double[] aveValue = {0};
        final double[] result = {0};
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // Four entries are removed from the window before averaging, which shrinks
                // filterList. Each reading therefore removes elements that sensor events must
                // refill, and a window with fewer than four entries makes remove throw.
                filterList.remove(filterList.size() - 1);
                filterList.remove(filterList.size() - 2);
                filterList.remove(0);
                filterList.remove(1);
                for (Float ft : filterList) {
                    aveValue[0] += ft;
                }
                // The mean pitch or roll is converted from radians to degrees and made positive.
                // In portrait, twice the sideways acceleration is added: for example, acceleraX =
                // 1.5 adds 3 degrees.
                result[0] = Math.abs(Math.toDegrees(aveValue[0] / filterList.size()));
                if (isScreenOriatationPortrait()) {
                    result[0] += Math.abs(acceleraX / 5 * 10);
                }
            }
        };
        return formatValue(result[0]);
    }

    /**
     * 保留两位小数
     *
     * @return
     */
    private double formatValue(double value) {
        try {
            // new BigDecimal(double) keeps the exact binary value, and rounding is half-up to two
            // places: 1.564 becomes 1.56. NaN or infinity makes the constructor throw; the
            // exception is logged and the value is returned unchanged.
            BigDecimal bigDecimal = new BigDecimal(value);
            value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            Log.e("SKLOG_ERROR", e.getMessage());
        }
        return value;
    }

    /**
     * 判断设备屏幕方向是垂直还是水平
     *
     * @return true  垂直
     */
    private boolean isScreenOriatationPortrait() {
        // Reads the current configuration on each call, so every sensor event and angle reading
        // follows a rotation as soon as it happens.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 数据重置
     */
    private void resetValue() {
        // Slope, camera height and upAngle are kept. Zeroing acceleraZ means no base or top
        // reading is accepted until an accelerometer event arrives.
        touchCount = 0;
        treeHeight = 0;
        downAngle = 0;
        acceleraZ = 0;
    }


    @Override
    protected void onPause_try() throws Exception {
        // The camera is released and nulled here, so onResume opens it again.
        if (mCamera != null) {
            cameraUtil.releaseCamera(mCamera);
        }
        mCamera = null;
        super.onPause_try();
    }

    @Override
    protected void onDestroy_try() throws Exception {
        if (mCamera != null) {
            cameraUtil.releaseCamera(mCamera);
        }
        mCamera = null;
        // Sensor listeners are removed only here, matching their registration in onCreate.
        sensorManager.unregisterListener(this);
        super.onDestroy_try();
    }

    public void requestPermission() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
        };
        // Only the camera permission is requested; the result is handed to SGPermissionUtil in
        // onRequestPermissionsResult.
        SGPermissionUtil.requesetPermission(this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SGPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
