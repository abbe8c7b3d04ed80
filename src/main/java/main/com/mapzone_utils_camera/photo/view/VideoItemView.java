/*
 * Builds a video thumbnail tile: the thumbnail filling the tile, a centred play icon, and a
 * duration label drawn twice, once filled black and once as a light outline. setData clears and
 * re-adds the children in that fixed order, and onLayout positions children 0 to 2 by index, so
 * the order must be kept. The fourth child, the outline copy, is positioned by
 * StrokeTextView.onLayout to match the label.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;

/**
 * 视频的显示布局
 */
public class VideoItemView extends RelativeLayout {
	private int textViewSize;
	private int textSize;
	private int playBtnSize;

	public VideoItemView(Context context) {
		super(context);
		textViewSize = this.getResources().getDimensionPixelSize(R.dimen.size20dp);
		textSize = this.getResources().getDimensionPixelSize(R.dimen.text_size_normal);
		playBtnSize = this.getResources().getDimensionPixelSize(R.dimen.size60dp);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		View child = getChildAt(0);
		child.layout(0, 0, width, height);

		View play = getChildAt(1);
		// Centres the play icon; e.g. a 200 wide tile with a 120 pixel icon gives left 40.
		int btnLeft = (width - playBtnSize) / 2;
		int btnTop = (height - playBtnSize) / 2;
		int btnRight = btnLeft + playBtnSize;
		int btnBottom = btnTop + playBtnSize;
		play.layout(btnLeft, btnTop, btnRight, btnBottom);

		View myVideoTimeView = getChildAt(2);
		// The label band is two text sizes tall at the bottom, with its right edge inset by half a
		// text size; textSize 30 gives top height minus 60 and right width minus 15.
		myVideoTimeView.layout(0, height - textSize * 2, width - textSize / 2, height);
	}

	public void setData(VideoBean state_bean, ImageFetcher mImageFetcher) {
		removeAllViews(); // 先将所有都清空了,再 重新增加

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER);
		StrokeTextView myVideoTimeView = new StrokeTextView(this.getContext());
		// 视频的时间显示问题
		if (state_bean.getDuration() == 0) {
			iv.setTag(myVideoTimeView);
		} else {
			myVideoTimeView.setText(state_bean.getDurationDescribe());
		}

		mImageFetcher.loadImage(state_bean, iv);
		addView(iv, lp);

		LayoutParams playlp = new LayoutParams(playBtnSize, playBtnSize);
		ImageView playIv = new ImageView(getContext());
		playIv.setScaleType(ImageView.ScaleType.CENTER);
		playIv.setImageResource(R.drawable.ic_play);
		addView(playIv, playlp);

		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, textViewSize);
		myVideoTimeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		myVideoTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		myVideoTimeView.setTextColor(Color.BLACK);
		addView(myVideoTimeView, p);

		// Added after the filled label so it draws above it, giving the text a light edge.
		addView(myVideoTimeView.getOutlineTextView());
	}

	/**
	 * A TextView that copies its text, gravity, text size and layout params to a second,
	 * stroke-only TextView, which the parent must add as its own child.
	 */
	public class StrokeTextView extends TextView {

		private TextView outlineTextView = null;

		public StrokeTextView(Context context) {
			super(context);

			outlineTextView = new TextView(context);
			outlineTextView.setBackgroundColor(Color.TRANSPARENT);
			init();
		}

		public void init() {
			TextPaint tp = outlineTextView.getPaint();
			tp.setStrokeWidth(1.0f);
			tp.setStyle(Paint.Style.STROKE);
			tp.setAntiAlias(true);
			outlineTextView.setTextColor(Color.parseColor("#F0F8FF"));
		}

		public TextView getOutlineTextView() {
			return outlineTextView;
		}

		@Override
		public void setLayoutParams(ViewGroup.LayoutParams params) {
			super.setLayoutParams(params);
			outlineTextView.setLayoutParams(params);
		}

		@Override
		public void setText(CharSequence text, TextView.BufferType type) {
			super.setText(text, type);
			// TextView's own constructor calls setText before outlineTextView is assigned, hence
			// the null check.
			if (outlineTextView != null) {
				outlineTextView.setText(getText());
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			// Both views share one parent, so the same parent-relative bounds put the outline
			// exactly over this label.
			outlineTextView.layout(left, top, right, bottom);
		}

		@Override
		public void setGravity(int gravity) {
			super.setGravity(gravity);
			outlineTextView.setGravity(getGravity());
		}

		@Override
		public void setTextSize(float size) {
			super.setTextSize(size);
			outlineTextView.getPaint().setTextSize(getTextSize());
		}

		@Override
		public void setTextSize(int unit, float size) {
			super.setTextSize(unit, size);
			// Copies the pixel size that super computed, whatever unit was given, onto the
			// outline's paint.
			outlineTextView.getPaint().setTextSize(getTextSize());
		}
	}
}
