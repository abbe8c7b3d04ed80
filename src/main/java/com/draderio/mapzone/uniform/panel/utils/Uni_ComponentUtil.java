/*
 * Static helpers for Android widgets. They reset a RadioGroup to its first button and scroll a
 * ListView back to the top. They also size and show Uni_PopupWindows at the centre, using given
 * pixel sizes or, when a size is 0, defaults from dimension resources or from screen fractions.
 * The popup helpers take the Context from the popup's content view, and all but showMenuInCenter
 * cast it to Activity.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;

import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;

public class Uni_ComponentUtil
{
	/**
	 * Nothing in this class writes or reads these fields.
	 */
	public static int screenWidthPx;
	public static int screenHeightPx;
	public static float deviceDPI;

	private Uni_ComponentUtil()
	{

	}
	
	public static void initialRadioGroup(RadioGroup rg)
	{
		// When the first button is already checked, the group is cleared first so that
		// setChecked(true) is a real change and the group's check listener runs again. The group
		// must have a RadioButton as its first child.
		int ctId = rg.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) rg.getChildAt(0);
		if (rb.getId() == ctId)
		{
			rg.clearCheck();
		}
		rb.setChecked(true);
	}
	
	public static void showMenuInCenter(Uni_PopupWindows pw, int height, int width,View parent)
	{
		Context ctx = pw.getContentView().getContext();
		// A size of 0 selects the default. Both sides use "common_dialog_size_middle", so a
		// default popup is square.
		if(height == 0)
		{
			pw.setHeight(ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "common_dialog_size_middle")));
		}else
		{
			pw.setHeight(height);
		}
		
		if(width == 0)
		{
			pw.setWidth(ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "common_dialog_size_middle")));
		}else
		{
			pw.setWidth(width);
		}
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0); 
	}
	
	public static void showMenuInCenterMain(Uni_PopupWindows pw, int height, int width)
	{
		Activity ctx = (Activity) pw.getContentView().getContext();
		
		if(height == 0)
		{
			pw.setHeight(ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "common_dialog_size_middle")));
		}else
		{
			pw.setHeight(height);
		}
		
		if(width == 0)
		{
			pw.setWidth(ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "common_dialog_size_middle")));
		}else
		{
			pw.setWidth(width);
		}
		
        // The popup is centred over the Activity's view with the id "main_layout".
        pw.showAtLocation((View) ctx.findViewById(Uni_ResourceUtil.getId(ctx, "main_layout")), Gravity.CENTER, 0, 0); 
	}
	
	public static void showMenuInCenterWindow(Uni_PopupWindows pw, int height, int width)
	{
		Activity ctx = (Activity) pw.getContentView().getContext();
		
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		if(height == 0)
		{
			int defaultHeight = ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "panel_popupwindow_default_height"));
			// The default is capped to the screen: a 900 px default on a 720 px high screen gives
			// 720.
			height = Math.min(dm.heightPixels, defaultHeight);
		}
		pw.setHeight(height);
		
		if(width == 0)
		{
			int defaultWidth = ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "panel_popupwindow_default_width"));
			width = Math.min(dm.widthPixels, defaultWidth);
		}
		pw.setWidth(width);
		
        pw.showAtLocation(ctx.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public static void showMenuInCenterWindowAutoSize(Uni_PopupWindows pw, int height, int width)
	{
		Activity ctx = (Activity) pw.getContentView().getContext();
		
		int screen_h = ctx.getWindowManager().getDefaultDisplay().getHeight();
		int screen_w = ctx.getWindowManager().getDefaultDisplay().getWidth();


		if(height == 0)
		{
			// Height is 4/5 of the shorter screen side and width is 2/3 of the longer side. On
			// 1920x1080 that gives a height of 864 and a width of 1280. Integer division happens
			// after the multiplication.
			if(screen_w > screen_h){
				pw.setHeight(screen_h * 4 /5);
			}else{
				pw.setHeight(screen_w * 4 /5);
			}
		}else
		{
			pw.setHeight(height);
		}
		
		if(width == 0)
		{
			if(screen_w > screen_h){
				pw.setWidth(screen_w * 2 /3);
			}else{
				pw.setWidth(screen_h * 2 /3);
			}
		}else
		{
			pw.setWidth(width);
		}
		pw.showAtLocation(ctx.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Takes width before height, the reverse of the show helpers, and only sets the size without
	 * showing the popup.
	 */
	public static void setShowPopupSize(Uni_PopupWindows pw,int width, int height)
	{
		Activity ctx = (Activity) pw.getContentView().getContext();
		
		if(height == 0)
		{
			pw.setHeight(ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "common_dialog_size_middle")));
		}else
		{
			pw.setHeight(height);
		}
		
		if(width == 0)
		{
			pw.setWidth(ctx.getResources().getDimensionPixelSize(Uni_ResourceUtil.getDimenId(ctx, "common_dialog_size_middle")));
		}else
		{
			pw.setWidth(width);
		}
		
	}
	
	public static void backTopForListView(ListView lv){
		 //切换stackFromBottom，使listview回到顶部
        if(!lv.isStackFromBottom()){
      	  lv.setStackFromBottom(true);
        }
        lv.setStackFromBottom(false);
	}
}
