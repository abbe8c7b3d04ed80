/*
 * Draws a circular progress ring: a full outer ring, an inner ring one stroke width smaller, a
 * progress arc that starts at the top and sweeps clockwise, a filled dot at the end of the arc,
 * and percentage text in the centre. Colors, the bold flag and the stroke width come from the
 * CircleProgressBar styleable attributes, read once in init. setmProgress jumps straight to a
 * value, while setAnimProgress runs a ValueAnimator that rewrites mAngle and mText on each frame.
 * Both clamp values above MAX_PROGRESS and call invalidate, so onDraw repaints from mAngle,
 * mProgress and mText.
 */
package cn.dradavo.mapzone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.dradavo.mapzone.R;

public class CircleProgressBar extends View {
	private Paint mPaint;// 画笔paint
	private Context mContext;// 上下文
	private int roundWidth;// 外环和内环的宽度
	private int mProgress = 0;// 进度
	private static int MAX_PROGRESS = 100;// 最大进度
	private int outRoundColor;// 外环的颜色
	private int inRoundColor;// 内环的颜色
	private int progressBarColor;// 进度条Bar的颜色
	private String mText;// 进度条Bar中的文字内容
	private int textColor;// 进度条Bar中的文字颜色
	private float textSize;// 进度条Bar中的文字大小
	private int mAngle;// 进度Bar的角度0---360较少的角度，用来demo弧形的动画效果
	private int style;// 进度条的样式
	private boolean isBold;


	//1,调用一个参数的构造方法，就是构造函数CircleProgressBar(context);
	//2, 调用两个参数的构造方法，就是构造函数CircleProgressBar(context,attrs);
	//xml布局使用第二个构造函数 CircleProgressBar(Context context, AttributeSet attrs)
	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context,  AttributeSet attrs){
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init(attrs); //初始化属性
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		init(attrs); //初始化属性
	}

	/**
	 * Every constructor calls this after storing mContext, because obtainStyledAttributes goes
	 * through it. When attrs is null or an attribute is unset, the defaults are white, grey and
	 * green rings, black non-bold text and a 14-pixel stroke.
	 */
	public void init(AttributeSet attrs) {
		mPaint = new Paint();//实例化画笔
		//实例化TypedArray，存放在values文件夹下的自定义属性CircleProgressBar中的所有属性
		TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

		//获取自定义的三个颜色属性
		outRoundColor = mTypedArray.getColor(R.styleable.CircleProgressBar_outCircleColor, getResources()
				.getColor(R.color.white));
		inRoundColor = mTypedArray.getColor(R.styleable.CircleProgressBar_inCircleColor, getResources().getColor(
				R.color.grey));
		progressBarColor = mTypedArray.getColor(R.styleable.CircleProgressBar_progressColor, getResources()
				.getColor(R.color.COLOR_GREEN));

		isBold = mTypedArray.getBoolean(R.styleable.CircleProgressBar_CircleProgressBartextBold, false);
		textColor = mTypedArray.getColor(R.styleable.CircleProgressBar_CircleProgressBartextColor, Color.BLACK);//文字颜色

		roundWidth = mTypedArray.getDimensionPixelOffset(R.styleable.CircleProgressBar_CircleProgressBarlineWidth, 14);//线的宽度

		mTypedArray.recycle();//回收
	}

	/**
	 * 画图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);//调用父类方法
		// Only the width is used for the centre and the radius, so the drawing is laid out as a
		// square of side getWidth() anchored at the top-left.
		int count = getWidth() / 2;//获取当前View宽度的一半
		// The stroke is centred on the radius, so half its width is subtracted to keep it inside
		// the view: width 200 and roundWidth 14 give centre 100, ring radius 93 and inner radius
		// 79.
		int circleRingRadius = count - roundWidth / 2;//圆环半径，getWidth() / 2 当前控件的一半
		mPaint.setColor(outRoundColor);//外环 外环的颜色
		mPaint.setStrokeWidth(roundWidth);//外环  外环的宽度
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);  //消除锯齿
		canvas.drawCircle(count, count, circleRingRadius, mPaint);  //画出圆环 原点x，原点y，外圆的半径，圆心外环的画笔

		mPaint.setColor(inRoundColor);  //内环
		canvas.drawCircle(count, count, circleRingRadius - roundWidth, mPaint);  //画出内圆

		mPaint.setColor(progressBarColor); //绘制进度圆弧

		// The oval is the bounding square of the inner circle, so the progress arc is drawn over
		// the inner ring.
		float startX = count - (circleRingRadius - roundWidth);
		float startY = count - (circleRingRadius - roundWidth);
		float endX = count + (circleRingRadius - roundWidth);
		float endY = count + (circleRingRadius - roundWidth);
		RectF oval = new RectF(startX, startY, endX, endY); //用于定义的圆弧的形状和大小的界限

		//开始绘制弧线部分
		canvas.drawArc(oval, -90, mAngle, false, mPaint);  //根据进度画圆弧

		// save and restore limit the translate and rotate used for the dot, so the text below
		// starts from the untouched canvas and needs its own translate.
		canvas.save();  //保存当前画布

		mPaint.setStyle(Paint.Style.FILL);  //画圆点,使用填充模式,
		// After the rotate by mAngle - 90, the x axis points at the end of the arc (0 degrees
		// points up, matching the arc's -90 start), so moving along x by the inner radius lands on
		// it.
		canvas.translate(count, count);  //把坐标系原点平移到中心点
		//在进度圆弧的末端画圆点
		canvas.rotate(mAngle - 90);
		canvas.translate(circleRingRadius - roundWidth, 0);
		canvas.drawCircle(0, 0, roundWidth, mPaint);

		canvas.restore();  //恢复上次保存的画布

		//开始绘制进度条中间的文字
		canvas.translate(count, count);//将画布移动一个圆心距离
		mPaint.setStrokeWidth(0);//设置线宽
		mPaint.setColor(textColor);//设置画笔颜色
		if (isBold) {
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// An empty text is replaced with the current percentage, which then stays in mText until
		// setmProgress clears it.
		if (TextUtils.isEmpty(mText)) {
			mText = mProgress + "%";
		}

		// Font size shrinks as the text gets longer: inner radius 79 and "50%" give 79 / 3 ≈ 26.3.
		// The x offset centres the measured width, and a baseline at textSize / 2 roughly centres
		// the text vertically.
		textSize = (float) (circleRingRadius - roundWidth) / mText.length();  //自定义字体大小
		mPaint.setTextSize(textSize);  //设置字体大小
		float textWidth = mPaint.measureText(mText);//测量字体宽度，忽略画笔宽度，就是定义绘制文字的长度宽度
		canvas.drawText(mText,//绘制的文字
				-textWidth / 2,
				textSize / 2,
				mPaint);//绘制文字
	}


	public int getmProgress() {
		return mProgress;
	}

	public void setmProgress(int mProgress) {
		// Text equal to the previous percentage came from onDraw or the animator, so it is cleared
		// to let onDraw rebuild it from the new value. Text set through setmText stays unless it
		// happens to match.
		if ((this.mProgress + "%").equals(mText)) {
			mText = null;
		}
		if (mProgress > MAX_PROGRESS) {
			this.mProgress = MAX_PROGRESS;
			mAngle = 360;
		} else {
			this.mProgress = mProgress;
			// Integer maths truncates the angle: 37 gives 360 * 37 / 100 = 133 degrees.
			mAngle = 360 * mProgress / MAX_PROGRESS;
		}

		invalidate();
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public void setAnimProgress(int progress) {
		if (progress > MAX_PROGRESS) {
			this.mProgress = MAX_PROGRESS;
		} else {
			this.mProgress = progress;
		}
		// Animates from 0 to mProgress, capped at MAX_PROGRESS, over 3 seconds with deceleration.
		ValueAnimator mAngleAnim = ValueAnimator.ofInt(0, mProgress);
		// 动画执行的效果
		mAngleAnim.setInterpolator(new DecelerateInterpolator());
		mAngleAnim.setDuration(3000);// 毫秒
		mAngleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				int curent = (Integer) animation.getAnimatedValue();
				Log.e("fwc", "current" + curent);
				// Each frame writes mText directly, overriding any text from setmText; the last
				// frame leaves it equal to the target percentage.
				mAngle = 360 * curent / MAX_PROGRESS;// 角度
				mText = curent + "%"; // 按进度画百分比
				invalidate();
			}
		});

		mAngleAnim.start();// 开始动画
	}


}
