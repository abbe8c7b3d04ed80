/*
 * Displays one photo file, received as a serialized PhotoNameDefault under "lastphoto", with a
 * details dialog (name, path, coordinates, time, pixel size) and deletion of the file. Every exit
 * goes through onBack, which returns MPhotoGridActivity.DELETE_PHOTO with an "isdelete" flag
 * telling the caller whether the file was removed.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.com.mapzone_utils_camera.PhotoNameDefault;

/**
 * 单个照片展示
 */
public class MSinglePhotoShowActivity extends CameraBaseActivity {

	private ImageView imageView;
	private TextView headtitle;
	private Context context;
	private PhotoNameDefault photo;
	private String photoName;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_picshow);
		initView();
		// Assigned after initView, but only used later, for toasts and for the text views built in
		// showDetailDialog.
		context = this;
		setShow();
	}

	private void initView() {
		imageView = (ImageView) this.findViewById(R.id.img);
		// Previous and next are hidden because only one photo is shown.
		this.findViewById(R.id.up).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.down).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.yhswphoto_activity_backs).setOnClickListener(
				viewListen);
		headtitle = (TextView) this.findViewById(R.id.yhswheadtitle);
		headtitle.setText("照片浏览");
		this.findViewById(R.id.yhswheaddetails).setOnClickListener(viewListen);
		this.findViewById(R.id.yhswheaddelete).setOnClickListener(viewListen);
	}

	@SuppressWarnings("deprecation")
	private void setShow() {
		try {
			// If the extra is missing, getPath throws, and the catch below shows a failure toast
			// instead of crashing.
			photo = (PhotoNameDefault) this.getIntent().getSerializableExtra(
					"lastphoto");
			String path = photo.getPath();
			photoName = "";
			// Takes the text between the last "/" and the last ".", so "/a/b/IMG_1.jpg" gives
			// "IMG_1". A file name without "." leaves the name empty.
			if (path != null && path.lastIndexOf(".") > path.lastIndexOf("/")) {
				photoName = path.substring(path.lastIndexOf("/") + 1, path
						.lastIndexOf("."));
			}
			// Decodes the full image from disk on the main thread.
			imageView.setImageDrawable(Drawable.createFromPath(photo.getPath()));
		} catch (RuntimeException e) {
			Toast.makeText(this, "抱歉，加载照片失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	private void showDetailDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.takephoto_detail_layout, null);
		showContent(view, R.id.takephoto_detail_name, "文件名", photoName);
		showContent(view, R.id.takephoto_detail_path, "路径", photo.getPath());

		// Expects getLocation to hold at least two values, x then y.
		showContent(view, R.id.takephoto_detail_coorx, "X坐标", photo.getLocation()[0]
				+ "");
		showContent(view, R.id.takephoto_detail_coory, "Y坐标", photo.getLocation()[1]
				+ "");

		// A 14-digit "yyyyMMddHHmmss" stamp is reformatted with dashes and colons; any value that
		// fails to parse is shown unchanged.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		try {
			Date date = format.parse(photo.getTime());
			format.applyPattern("yyyy-MM-dd HH:mm:ss");
			showContent(view, R.id.takephoto_detail_datetime, "文件修改时间", format
					.format(date));
		} catch (Exception e) {
			showContent(view, R.id.takephoto_detail_datetime, "文件修改时间", photo
					.getTime());
		}

		// Only the header is read, so the size shows without loading the pixels into memory.
		BitmapFactory.Options options = decodeImgSizeFromFile(photo.getPath());
		showContent(view, R.id.takephoto_detail_resolution, "分辨率",
				options.outWidth + "x" + options.outHeight);

		LinearLayout extra = (LinearLayout) view
				.findViewById(R.id.extra_direction);
		extra.setVisibility(View.VISIBLE);
		TextView textView = new TextView(context);
		textView.setText("111111111111");
		extra.addView(textView);

		textView = new TextView(context);
		textView.setText("222222222222222");
		extra.addView(textView);

		AlertDialogs.showCustomViewDialog(this, "详情", view);

	}

	/**
	 * Each detail row is a ViewGroup whose first child is the label TextView and whose second
	 * child is the value TextView.
	 */
	private void showContent(View parent, int layoutId, String name,
			String content) {
		ViewGroup layoutGroup = (ViewGroup) parent.findViewById(layoutId);
		TextView nameText = (TextView) layoutGroup.getChildAt(0);
		nameText.setText(name);
		TextView contentText = (TextView) layoutGroup.getChildAt(1);
		contentText.setText(content);
	}

	private void shwoDeleteDialog() {
		AlertDialogs.showCustomViewDialog(this, "删除", "是否删除照片？", false,
				new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener_try(View v, Dialog currentDialog)
							throws Exception {
						// Only the confirm button deletes; any click closes the dialog.
						if (v.getId() == R.id.dialog_sure) {
							deleteCurrentPic();
						}
						currentDialog.dismiss();
					}
				});
	}

	/**
	 * 获取图片的尺寸
	 * 
	 * @param path
	 *            路径
	 * @return Options 包含图片宽高信息
	 */
	public static BitmapFactory.Options decodeImgSizeFromFile(String path) {
		// A null path returns null without calling BitmapFactory.
		if (null == path) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
		// bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	private MzOnClickListener viewListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View view) {
			int id = view.getId();
			if (id == R.id.yhswphoto_activity_backs) {
				onBack(false);
			} else if (id == R.id.yhswheaddetails) {
				showDetailDialog();
			} else if (id == R.id.yhswheaddelete) {
				shwoDeleteDialog();
			}
		}
	};

	private void deleteCurrentPic() {
		File f = new File(photo.getPath());
		// If the file is already gone, nothing happens and the screen stays open.
		if (f.exists()) {
			if (f.delete()) {
				// Only a successful delete reports true to the caller.
				onBack(true);
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void onBack(boolean isDelete) {
		Intent intent = new Intent();
		intent.putExtra("isdelete", isDelete);
		// The same result code is used on every exit; the caller reads "isdelete" to tell the
		// cases apart.
		setResult(MPhotoGridActivity.DELETE_PHOTO, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sets the result with isdelete false before the default back handling runs.
		onBack(false);
		super.onBackPressed();
	}
}
