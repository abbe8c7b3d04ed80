/*
 * Lays out one group's attachments (photos and videos) as a grid of square thumbnail cells,
 * optionally with a two-line file-name label under each. setData stores the list, listener and
 * image fetcher and marks the content changed. The next onLayout with a size change or that flag
 * rebuilds all children in initView, then positions them by child index. When names are shown,
 * children alternate thumbnail and label, so indices are halved to find the cell. Each thumbnail
 * carries a PhotoListAdapter.ItemInfo tag that the shared click listener can read.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;

public class AdjunctItemView extends ViewGroup {

	/**
	 * Column count is read from AdjunctListSetting once, when the view is created, so later
	 * setting changes don't reach existing views.
	 */
	private final int DEFAULT_COLUMNS = AdjunctListSetting.getAdjucntListColumns();
	/** 排布的图片数据源 */
	private ArrayList<AbstractAdjunct> data;
	/** 对应的分组Id号 */
	private int groupId;
	/** 是否发生了更改内容，比如上下两组的增减变化 */
	private boolean contentChanaged;
	private int itemSpace;
	/** 当前布局的首张图片在全部图片中的位置 */
	private int groupFirstIndex;
	/** 子View单击监听 */
	private MzOnClickListener clickListener;
	/** 图片加载器 */
	private ImageFetcher mImageFetcher;

	public AdjunctItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemSpace = context.getResources().getDimensionPixelOffset(R.dimen.photo_item_space);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 如果尺寸没有改变，且内容没有变化，则不用重新布局
		if (changed || contentChanaged) {
			initView(Math.abs(right - left));
			if (AdjunctListSetting.isAdjunctListShowName()) {
				onLayoutWithFileName(Math.abs(right - left));
			} else {
				onLayoutWithoutFileName(Math.abs(right - left));
			}
			contentChanaged = false;
		}
	}

	/**
	 * 带文件名的封装附件子项，使用
	 */
	private void onLayoutWithFileName(int width) {
		int childCount = getChildCount();
		int cellWidth = width / DEFAULT_COLUMNS;
		int top = itemSpace;
		int bottom = 0;
		int left = 0;
		int right = 0;
		// Each row is one thumbnail of cellWidth plus a label of textHeight; e.g. width 400 with 4
		// columns gives cellWidth 100, and with textHeight 40 the rows start at 0, 140, 280.
		int createWidth = cellWidth + PhotoListAdapter.textHeight;
		for (int i = 0; i < childCount; i++) {
			// Children come in pairs, thumbnail at the even index and label at the odd one, so
			// child 5 is the label of item 2.
			int creatIndex = i / 2;
			// 图片布局
			if (i % 2 == 0) {
				View child = getChildAt(i);
				int position = creatIndex % DEFAULT_COLUMNS;// 水平位置
				// Every column but the last is narrowed by itemSpace to leave a gap before its
				// right neighbour.
				int isLast = position == DEFAULT_COLUMNS - 1 ? 0 : itemSpace;
				int line = creatIndex / DEFAULT_COLUMNS;
				left = position * cellWidth;
				right = left + cellWidth - isLast;
				bottom = line * createWidth;
				// The top is pushed down by itemSpace, so the thumbnail is cellWidth minus
				// itemSpace tall.
				child.layout(left, bottom + top, right, bottom + cellWidth);
			}
			// 文件名布局
			else {
				View child = getChildAt(i);
				int position = creatIndex % DEFAULT_COLUMNS;// 水平位置
				int isLast = position == DEFAULT_COLUMNS - 1 ? 0 : itemSpace;
				int line = creatIndex / DEFAULT_COLUMNS;
				left = position * cellWidth;
				right = left + cellWidth - isLast;
				bottom = line * createWidth + cellWidth;
				child.layout(left, bottom + top, right, bottom + PhotoListAdapter.textHeight);
			}
		}
	}

	/**
	 * 不带文件名的封装附件子项，使用
	 */
	private void onLayoutWithoutFileName(int width) {
		int childCount = getChildCount();
		int position, line;
		int cellWidth = width / DEFAULT_COLUMNS;
		int top = itemSpace;
		int bottom = 0;
		int left = 0;
		int right = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			position = i % DEFAULT_COLUMNS;
			int isLast = position == DEFAULT_COLUMNS - 1 ? 0 : itemSpace;
			line = i / DEFAULT_COLUMNS;
			left = position * cellWidth;
			right = left + cellWidth - isLast;
			// Rows are cellWidth apart; with cellWidth 100, itemSpace 8 and 4 columns, child 5
			// sits at column 1, row 1: left 100, top 108, right 192, bottom 200.
			bottom = line * cellWidth;
			child.layout(left, bottom + top, right, bottom + cellWidth);
		}
	}

	/** 设置附件数据 */
	public void setData(int groupId, int groupFirstIndex, ArrayList<AbstractAdjunct> data,
			MzOnClickListener clickListener, ImageFetcher iamgeFetcher) {
		this.contentChanaged = true;
		this.groupId = groupId;
		this.groupFirstIndex = groupFirstIndex;
		this.data = data;
		this.clickListener = clickListener;
		this.mImageFetcher = iamgeFetcher;
	}

	/** 初始化View */
	private void initView(int width) {
		removeAllViews();
		// setData must have supplied the fetcher before this runs; it is given the cell width
		// before any thumbnail load starts.
		mImageFetcher.setImageSize(width / DEFAULT_COLUMNS);
		if (data == null) {
			return;
		}
		int size = data.size();
		View view = null;
		for (int i = 0; i < size; i++) {
			try {
				AbstractAdjunct adjunct = data.get(i);
				if (adjunct instanceof VideoBean) {
					view = getVideoView((VideoBean) adjunct, mImageFetcher);
				} else if (adjunct instanceof ImagePicBean) {
					view = getImagePicView((ImagePicBean) adjunct, mImageFetcher);
				}
				if (view != null) {
					PhotoListAdapter.ItemInfo tag = new PhotoListAdapter.ItemInfo();
					tag.groupId = groupId;
					tag.index = i;
					// indexOfAllData places the item in the full list, e.g. groupFirstIndex 12 and
					// i 3 give 15.
					tag.indexOfAllData = groupFirstIndex + i;
					view.setTag(tag);
					view.setOnClickListener(clickListener);
					this.addView(view);
				}
				if (AdjunctListSetting.isAdjunctListShowName()) {
					TextView textView = new TextView(getContext());
					textView.setText(adjunct.getFileName());
					this.addView(textView);
					textView.setGravity(Gravity.CENTER);
					textView.setLines(2);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** ImageView */
	private View getImagePicView(ImagePicBean state_bean, ImageFetcher mImageFetcher) {
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER);
		mImageFetcher.loadImage(state_bean.getPath(), iv);
		return iv;
	}

	/** VideoView */
	private View getVideoView(VideoBean state_bean, ImageFetcher mImageFetcher) {
		VideoItemView videoView = new VideoItemView(getContext());
		videoView.setData(state_bean, mImageFetcher);
		return videoView;
	}
}
