/*
 * Shows photo markers as thumbnails in grid cells. Each bind decodes the marker's image file
 * synchronously inside getView. It picks a downsampling factor from the image bounds and falls
 * back to a bundled drawable when the file is missing or cannot be decoded. setDatas must run
 * before the adapter is queried, because getCount and getView read the list directly. The file
 * location comes from getMZPicturePath, which tries a custom photo folder from shared preferences
 * first, then the config's attachment path when no data name is set, and otherwise the attachment
 * folder under the data root.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class PhotoWallGVAdapter extends BaseAdapter {
   private Activity activity;
   private List<PhotoOverlayLayer.Marker> mMarkers;
   private DisplayMetrics displayMetrics;

   public class ViewHolder {

      public LinearLayout pw_ll;
      public ImageView imageView;

   }

   public PhotoWallGVAdapter(Activity activity) {
      this.activity = activity;
      this.displayMetrics = activity.getResources().getDisplayMetrics();
   }

   public void setDatas(List<PhotoOverlayLayer.Marker> markers) {


      this.mMarkers = markers;


   }

   @Override
   public int getCount() {
      return mMarkers.size();
   }

   @Override
   public Object getItem(int position) {
      return mMarkers.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      PhotoOverlayLayer.Marker marker = mMarkers.get(position);
      // The full path is the folder resolved for the bean, a separator, then the attachment's file
      // name.
      String picturePath = getMZPicturePath(marker.bean) + File.separator + marker.bean.getAdjunctName();

      Bitmap bitmap;
      Log.e("picturePath", "" + picturePath);


      BitmapFactory.Options options = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the bitmap
      // it returns is not used; it is overwritten below.
      options.inJustDecodeBounds = true;
      bitmap = BitmapFactory.decodeFile(picturePath, options);

      int w = options.outWidth;
      int h = options.outHeight;
      // The factor stays 2 for images whose shorter side is 100 px or less. Otherwise it is the
      // shorter side divided by 40; for example, a 4000x3000 image gives 3000 / 40 = 75.
      int inSampleSize = 2;
      int min = Math.min(h, w);
      if (min > 100) {

         inSampleSize = (int) (min / 40.f);


      }

      options.inJustDecodeBounds = false;
      options.inInputShareable = true;//。当系统内存不够时候图片自动被回收
      options.inPurgeable = true;

      options.inSampleSize = inSampleSize;
      // Both a missing file and a file that fails to decode end up showing the about_qr_code
      // drawable, so bitmap is set on every path before its size is logged.
      if (new File(picturePath).exists()) {
         bitmap = BitmapFactory.decodeFile(picturePath, options);
         if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.about_qr_code);
         }


      } else {
         bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.about_qr_code);
      }

      Log.w("TAG", "size: " + bitmap.getByteCount() + " width: " + bitmap.getWidth() + " heigth:" + bitmap.getHeight());


      ViewHolder viewHodle;
      // The holder is created and stored in the tag only when a row is first inflated; recycled
      // views fetch it back from the tag.
      if (convertView == null) {

         convertView = (LinearLayout) View.inflate(activity, R.layout.photowall_item, null);
         viewHodle = new ViewHolder();

         viewHodle.pw_ll = (LinearLayout) convertView.findViewById(R.id.pw_ll);
         viewHodle.imageView = (ImageView) convertView.findViewById(R.id.pw_iv);
         convertView.setTag(viewHodle);
      } else
         viewHodle = (ViewHolder) convertView.getTag();

      // Sizes are given in dp and converted through density. At density 2.0 the cell becomes
      // 200x200 px and the image 180x160 px. Both are reassigned on every bind, including recycled
      // views.
      LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (displayMetrics.density * 100), (int) (displayMetrics.density * 100));
      viewHodle.pw_ll.setLayoutParams(params2);


      LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((int) (displayMetrics.density * 90), (int) (displayMetrics.density * 80));
      viewHodle.imageView.setLayoutParams(params3);
      viewHodle.imageView.setImageBitmap(bitmap);
      Log.e("isvisible", "" + viewHodle.imageView.getVisibility());

      return convertView;
   }
   /**
    * 获取此图片对照地址
    */
   public String getMZPicturePath(AdjunctBean bean) {
      // Branch order matters: a non-empty custom folder wins even when a data name is set. The
      // middle branch ignores the bean and returns the same folder for every photo, ending in a
      // slash.
      MapzoneConfig mz = MapzoneConfig.getInstance();
      String photoPath = getCustomTakePhotoPath();
      if (!TextUtils.isEmpty(photoPath)) {
         return (mz.getDataRootDir() + File.separator + photoPath
                 + File.separator + bean.getAdjunctPath());
      } else if (TextUtils.isEmpty(mz.getDataName())) {
         return (mz.getMZAttachmentPath() + "/照片/");
      } else {
         return (mz.getDataRootDir() + File.separator + "附件"
                 + File.separator + bean.getAdjunctPath());
      }

   }

   /**
    * Reads the custom folder from the MAPZONE_3_SETTING preferences. An unset key yields an empty
    * string, which sends getMZPicturePath to its next branch.
    */
   private String getCustomTakePhotoPath(){
      SharedPreferences sharedPreferences = activity.getSharedPreferences(
              "MAPZONE_3_SETTING", Context.MODE_PRIVATE);
      if(sharedPreferences!=null){
         return sharedPreferences.getString(ShowPhotoDialog.CUSTOMPHOTOPATH,"");
      }else {
         return "";
      }
   }
}
