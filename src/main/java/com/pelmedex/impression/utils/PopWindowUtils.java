/*
 * Builds, shows and returns pop-up windows over a parent view: a share menu, two menus of
 * wallpaper actions, and a preview of a bitmap. Each menu builder inflates a layout and attaches
 * click listeners. An item's listener closes the popup and reports that item's resource id through
 * OnItemSelected. Every popup gets a transparent background and is touchable outside, so a touch
 * outside closes it. It is shown at once and handed back, so the caller can close it later. Each
 * call creates its own window, and no state is shared between calls.
 */
package com.pelmedex.impression.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.impression.R;

/**
 * Holds static methods only, and each returns a popup that is already showing.
 */
public final class PopWindowUtils {
	/**
	 * The listener receives the R.id value of the tapped item, such as R.id.tv_share_qq, and
	 * compares it against those ids to choose an action.
	 */
	public interface OnItemSelected {
		void onClick(int itemID);
	}
	//分享popwindow
	public static PopupWindow getSharePopu(final View parentView, final OnItemSelected alertDo,boolean is_wallpaper,boolean is_card) {
		// Shows the share menu across the full width at the bottom of parentView's window.
		// is_wallpaper hides the save entry, and is_card hides the ins entry.
		Context context = parentView.getContext();
		LinearLayout vMenu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		// With WRAP_CONTENT height the menu takes only its own height at the bottom of the screen,
		// not the whole screen.
		final PopupWindow vPopupWindow = new PopupWindow(vMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A tap on the root layout that lands on no child item closes the menu without notifying
		// alertDo.
		vMenu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						vPopupWindow.dismiss();
					}
				});
		
		TextView tv_share_weixin_friend=(TextView)vMenu.findViewById(R.id.tv_share_weixin_friend);
		TextView tv_share_weixin_quan=(TextView)vMenu.findViewById(R.id.tv_share_weixin_quan);
		TextView tv_share_qzone=(TextView)vMenu.findViewById(R.id.tv_share_qzone);
		TextView tv_share_tweibo=(TextView)vMenu.findViewById(R.id.tv_share_tweibo);
		TextView tv_share_ins=(TextView)vMenu.findViewById(R.id.tv_share_ins);
		TextView tv_share_save=(TextView)vMenu.findViewById(R.id.tv_share_save);
		TextView tv_share_qq=(TextView)vMenu.findViewById(R.id.tv_share_qq);
		TextView tv_share_weibo=(TextView)vMenu.findViewById(R.id.tv_share_weibo);
		TextView tv_cancle=(TextView)vMenu.findViewById(R.id.tv_cancle);
		
		/*隐藏*/
		if(is_wallpaper){
			// INVISIBLE, unlike GONE, keeps the item's space, so the other entries stay in the
			// same place whether or not it is hidden.
			tv_share_save.setVisibility(View.INVISIBLE);
		}
		if(is_card){
			tv_share_ins.setVisibility(View.INVISIBLE);
		}
		
		tv_share_weixin_friend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is dismissed first, so it is already closed when alertDo runs. The
				// wallpaper menus below do these two steps in the opposite order.
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_weixin_friend);
			}
		});
		tv_share_weixin_quan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_weixin_quan);
			}
		});
		tv_share_qzone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_qzone);
			}
		});
		tv_share_tweibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_tweibo);
				
			}
		});
		tv_share_ins.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_ins);
			}
		});
		tv_share_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_save);
			}
		});
		tv_share_qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_qq);
			}
		});
		tv_share_weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				alertDo.onClick(R.id.tv_share_weibo);
			}
		});
		// Cancel only closes the menu, and alertDo is never called.
		tv_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
			}
		});
		
		vPopupWindow.update();
		// Together with the background drawable set below, this makes a touch outside the popup
		// close it.
		vPopupWindow.setOutsideTouchable(true);
		// 设置动画
		vPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 设置菜单背景
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent_color));
		vPopupWindow.setBackgroundDrawable(cd);
		// 在ParentView的底部显示
		vPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		return vPopupWindow;
	}
	
	//壁纸左边popwindow
	public static PopupWindow getWallpaperLPopu(final View parentView, final OnItemSelected alertDo){
		// Builds a popup that fills the screen and offers four wallpaper actions. It slides in
		// with the app's own left-menu animation and is placed at the left edge.
		Context context = parentView.getContext();
		LinearLayout vMenu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wallpaper_left_popu, null);
		final PopupWindow vPopupWindow = new PopupWindow(vMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rl_wallpaper_lmenu_back=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_back);
		RelativeLayout rl_wallpaper_lmenu_save=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_save);
		RelativeLayout rl_wallpaper_lmenu_share=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_share);
		RelativeLayout rl_wallpaper_lmenu_preview=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_preview);
		
		rl_wallpaper_lmenu_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Here alertDo runs while the popup is still showing, and the popup is dismissed
				// only afterwards.
				alertDo.onClick(R.id.rl_wallpaper_lmenu_back);
				vPopupWindow.dismiss();
				
			}
		});
		
		
		rl_wallpaper_lmenu_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDo.onClick(R.id.rl_wallpaper_lmenu_save);
				vPopupWindow.dismiss();
				
			}
		});
		
		rl_wallpaper_lmenu_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDo.onClick(R.id.rl_wallpaper_lmenu_share);
				vPopupWindow.dismiss();
				
			}
		});
		
		rl_wallpaper_lmenu_preview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDo.onClick(R.id.rl_wallpaper_lmenu_preview);
				vPopupWindow.dismiss();
				
			}
		});
		
		// The popup fills the screen, so a tap anywhere outside the four items lands on vMenu and
		// closes it without a callback.
		vMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				
			}
		});
		
		vPopupWindow.setOutsideTouchable(true);
		// 设置动画
		vPopupWindow.setAnimationStyle(R.style.animation_wallpaper_lmenu);
		// 设置菜单背景
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent_color));
		vPopupWindow.setBackgroundDrawable(cd);
		// 在ParentView的左侧显示
		vPopupWindow.showAtLocation(parentView, Gravity.LEFT, 0, -200);
		// The popup is already showing by this call, so update() applies the settings above to the
		// live window.
		vPopupWindow.update();
		return vPopupWindow;
	}
	
	//壁纸底部popwindow
	public static PopupWindow getWallpaperBPopu(final View parentView, final OnItemSelected alertDo){
		// Offers the same four actions with the same view ids as the left menu, so one
		// OnItemSelected can serve both. It uses the bottom layout and the input-method animation
		// and is shown at the bottom.
		Context context = parentView.getContext();
		LinearLayout vMenu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wallpaper_bottom_popu, null);
		final PopupWindow vPopupWindow = new PopupWindow(vMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rl_wallpaper_lmenu_back=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_back);
		RelativeLayout rl_wallpaper_lmenu_save=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_save);
		RelativeLayout rl_wallpaper_lmenu_share=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_share);
		RelativeLayout rl_wallpaper_lmenu_preview=(RelativeLayout)vMenu.findViewById(R.id.rl_wallpaper_lmenu_preview);
		
		rl_wallpaper_lmenu_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As in the left menu, the callback runs before dismiss.
				alertDo.onClick(R.id.rl_wallpaper_lmenu_back);
				vPopupWindow.dismiss();
				
			}
		});
		
		
		rl_wallpaper_lmenu_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDo.onClick(R.id.rl_wallpaper_lmenu_save);
				vPopupWindow.dismiss();
				
			}
		});
		
		rl_wallpaper_lmenu_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDo.onClick(R.id.rl_wallpaper_lmenu_share);
				vPopupWindow.dismiss();
				
			}
		});
		
		rl_wallpaper_lmenu_preview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDo.onClick(R.id.rl_wallpaper_lmenu_preview);
				vPopupWindow.dismiss();
				
			}
		});
		
		vMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPopupWindow.dismiss();
				
			}
		});
		
		vPopupWindow.setOutsideTouchable(true);
		// 设置动画
		vPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 设置菜单背景
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent_color));
		vPopupWindow.setBackgroundDrawable(cd);
		// 在ParentView的底部显示
		vPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		vPopupWindow.update();
		return vPopupWindow;
	}
	
	
	 public static PopupWindow getDynamicPre(View parentView,Bitmap bitmap) {


        // Shows the bitmap in a popup sized to its content at the bottom of the screen. It has no
        // item listeners, so only an outside touch or the caller closes it.
        Context context = parentView.getContext();
        FrameLayout vMenu = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.emo_preview, null);
        final PopupWindow vPopupWindow = new PopupWindow(vMenu, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置控件
        ImageView iv_emo_pre=(ImageView)vMenu.findViewById(R.id.iv_emo_pre);
        
        iv_emo_pre.setImageBitmap(bitmap);
        

        vPopupWindow.update();
        // The popup is not focusable, so key events such as back still go to the window beneath
        // it.
        vPopupWindow.setFocusable(false);
        vPopupWindow.setOutsideTouchable(true);

        // 设置菜单背景
        ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent_color));
        // The transparent background is what lets setOutsideTouchable above close the preview when
        // the user touches outside it.
        vPopupWindow.setBackgroundDrawable(cd);

        // 在ParentView的底部显示
       vPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        return vPopupWindow;
    }

	
	
	
}
