/*
 * Turns each string in the list into a drawable resource of the same name in the app package and
 * shows it as a vertically padded ImageView. A new view is built on every call, and convertView is
 * never reused.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.List;

public class PointStyleAdapter extends BaseAdapter {

   private List<String> text;
   private Context context;

   public PointStyleAdapter(Context context, List<String> text) {

      this.context = context;
      this.text = text;
      MapzoneConfig
              .getInstance().getmContext().getAssets();


   }

   public int getCount() {
      return text.size();
   }

   public Object getItem(int position) {
      return text.get(position);
   }

   public long getItemId(int position) {
      return position;
   }


   public View getView(int position, View convertView, ViewGroup parent) {
      ImageView imageview = new ImageView(context);
      imageview.setPadding(2, (int) context.getResources().getDimension(R.dimen.padding_8), 2, (int) context.getResources().getDimension(R.dimen.padding_8));

      // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
      // Resources.NotFoundException.
      int drawableId = context.getResources().getIdentifier(text.get(position), "drawable", context.getPackageName());

      imageview.setImageDrawable(context.getResources().getDrawable(drawableId));

      return imageview;
   }

}
