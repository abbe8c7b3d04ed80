/*
 * A file picker shown as a list. It starts at /sdcard, lists the current directory's entries, and
 * either opens a clicked entry or returns its path. The static mDir holds the current folder;
 * getData rebuilds mData from it, and a new MyAdapter is set after each change. A clicked entry
 * with at least one child is opened as a folder. Anything else, meaning a file or an empty or
 * unreadable folder, finishes with result code 12 and the path in the "filePath" extra. The window
 * is sized to a fraction of the screen and locked to its starting orientation.
 */
package cn.dradavo.mapzone.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.error.TryRunMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;

public class ExDialog extends ListActivity {
	private List<Map<String, Object>> mData;
	/**
	 * 屏幕方向
	 */
	private int screenOrientation;
	/**
	 * These fields are static, so their values are shared and outlive the activity; onCreate
	 * resets mDir to /sdcard on each launch. returnDir is overwritten with every clicked path.
	 */
	public static String mDir="/sdcard";//当前文件夹路径
	public static String returnData="";//返回文件路径
	public static String returnDir="";//返回文件路径
	public ImageView img_Float ;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // The orientation is read before locking and later used to size the window.
	      screenOrientation = getResources().getConfiguration().orientation;
	      // Locking stops rotation, so the window size computed from the starting orientation
	      // stays valid.
	      lockInitScreenOrientation();
	      
		  mDir=new File("/sdcard").getPath();
	      setTitle("文件浏览器");//设置对话框标题
	      mData = getData();
	      ListAdapter adapter = new MyAdapter(this);
	      setListAdapter(adapter);
	      
	      Display display = this.getWindowManager().getDefaultDisplay();  
	      Point size = new Point();  
	      display.getSize(size);  
	      // 屏幕宽（像素，如：480px）    
	      int screenWidth = size.x;  
	      // 屏幕高（像素，如：800px）    
	      int screenHeight = size.y;  
	      WindowManager.LayoutParams m =getWindow().getAttributes();  // 获取对话框当前的参数值 
	  	  if(Configuration.ORIENTATION_LANDSCAPE==screenOrientation) {
	  	// 横向
	  	        m.height = (int) (screenHeight * 0.9);
	  	        m.width = (int) (screenWidth * 0.5);
	  	    } else if(Configuration.ORIENTATION_PORTRAIT==screenOrientation) {
	  	//竖向
	  	        m.height = (int) (screenHeight * 0.5);
	  	        m.width = (int) (screenWidth * 0.9);
	  	    }
	      getWindow().setAttributes(m);// 设置生效
	  }
	private void lockInitScreenOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	  /*
	  每项结构：{titleTextView: 名称, info: 路径, imgImageView: 图标资源}
	   */
	  private List<Map<String, Object>> getData(){
	      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	      // 获取当前路径下面文件列表
	      File path = new File(mDir);
	      File[] files = path.listFiles();
	      // The parent row is added first, everywhere except /sdcard itself, and points at the
	      // parent path. The check is a string comparison, so "/sdcard/" would not count as the
	      // root.
	      if (!mDir.equals("/sdcard"))
	      {
	          Map<String, Object> map = new HashMap<String, Object>();
	          map.put("titleTextView", "上一级 ../");
	          map.put("info", path.getParent());
	          map.put("imgImageView", R.drawable.ex_folder);
	          list.add(map);
	      }
	      // listFiles returns null for a path that is not a readable directory, leaving only the
	      // parent row.
	      if(null != files)
	      {
		      // File.listFiles returns entries in no guaranteed order, and names are shown without
		      // their extension.
		      for (int i = 0; i < files.length; i++) { 
		          Map<String, Object> map = new HashMap<String, Object>();
		          map.put("titleTextView",  getFileNameNoEx(files[i].getName())); 
		          map.put("info", files[i].getPath());
		          if (files[i].isDirectory()) {
		          map.put("imgImageView", R.drawable.ex_folder);
		          } else {
		          map.put("imgImageView", R.drawable.ex_doc);
		        }
		      list.add(map);
		      }
	      }
	      return list;
	  }
	  
	  /*
	  *  去掉文件的后缀名如.shp 只留文件名
	  * */
	  public static String getFileNameNoEx(String filename) { 
	      // Example: "roads.v2.shp" becomes "roads.v2", ".nomedia" becomes "", and "readme" is
	      // unchanged. A null or empty name is returned as given.
	      if ((filename != null) && (filename.length() > 0)) { 
	      int dot = filename.lastIndexOf('.'); 
	      if ((dot >-1) && (dot < (filename.length()))) { 
	        return filename.substring(0, dot); 
	      } 
	      } 
	      return filename; 
	    } 
	  
	  
	  public final class ViewHolder {
	  public ImageView img;
	  public TextView title;
	  public TextView info;
	   }
	  
	  public class MyAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    
	    public MyAdapter(Context context){
	      this.mInflater = LayoutInflater.from(context);
	    }
	    
	    @Override
	    public int getCount() {
	      // getItem and getItemId return placeholders; clicks are resolved by position into mData
	      // instead.
	      return mData.size();
	    }
	    
	    @Override
	    public Object getItem(int arg0) {
	      return null;
	    }
	    
	    @Override
	    public long getItemId(int arg0) {
	      return 0;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      ViewHolder holder = null;
	      if (convertView == null) {
	        holder=new ViewHolder();    
	        // Views are inflated once, and their children are cached in a ViewHolder tag so
	        // recycled rows skip findViewById.
	        convertView = mInflater.inflate(R.layout.exdialog_listview, null);
	        holder.img = (ImageView)convertView.findViewById(R.id.img);
	        holder.title = (TextView)convertView.findViewById(R.id.title);
	        holder.info = (TextView)convertView.findViewById(R.id.info);
	        convertView.setTag(holder);
	      }else {
	        holder = (ViewHolder)convertView.getTag();
	      }
	      holder.img.setBackgroundResource((Integer)mData.get(position).get("imgImageView"));
	      holder.title.setText((String)mData.get(position).get("titleTextView"));
	      holder.info.setText((String)mData.get(position).get("info"));
	      return convertView;
	    }
	    
	  }
	  
	  
	  @Override protected void onListItemClick(ListView l, View v, int position, long id) {
		  // The click body runs inside TryRunMethod's run_try.
		  new TryRunMethod(this) {
			  @Override public void run_try(Context mContext) throws Exception {
				  setActionInfo("");
				  Log.d("MyListView4-click", (String)mData.get(position).get("info"));       
					    	 returnDir = (String)mData.get(position).get("info");
					    	 // The child count alone separates folders from files. Clicking "上一级"
					    	 // always opens the parent, because the parent contains at least the
					    	 // current folder. An empty folder is returned as a selection, just
					    	 // like a file.
					    	 int fileCount = getFileDirectoryCount(returnDir);
						     if (fileCount > 0)
						     {
						    	 mDir = (String)mData.get(position).get("info");
						    	 mData = getData();
						    	 MyAdapter adapter = new MyAdapter(ExDialog.this);
						    	 ExDialog.this.setListAdapter(adapter);
						     }
						     else
						     {
						    	 GISLog.sysLog("", "path: " + (String)mData.get(position).get("info"));
						    	 finishWithResult((String)mData.get(position).get("info"));
						     }
		  }
	  };
	  }
	  
	  /***
	     * 获取文件夹中的文件和子目录个数，包含隐藏文件
	     */
	  private int getFileDirectoryCount(String filePath) {
		  File f = new File(filePath);
	     int count = 0;
	     // A plain file also gives null here, so it counts as 0.
	     File[] files = f.listFiles();
	     //加入判断，防止folders值为null，导致空指针异常（当打开的文件夹没有读取权限时会发生该问题）
	     if (files == null) {
	         return count;
	     }
	     count = count + files.length;
	     return count;
	  }
	  
	  private void finishWithResult(String filePath) {
		//封装返回的数据  
		    Bundle b = new Bundle();  
		    b.putString("filePath", filePath);  
		//返回数据  
		    Intent mIntent=new Intent(); 
		    mIntent.putExtras(b); 
		    // The result code is 12 rather than RESULT_OK, so the caller must check for 12 to
		    // receive the path.
		    this.setResult(12, mIntent);  
		    finish();  
	  }
	}
