/*
 * Bottom-anchored AlertDialog base class. The first two constructors let the back key and a touch
 * outside the dialog dismiss it. onCreate moves the window to the bottom of the screen, stretches
 * it to the full display width and applies the dialog_bottom animation. The public setters then
 * adjust that same cached window.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvenix.client.R;

public class KdBaseDialog extends AlertDialog {

	protected Window window;
	protected Context mContext;
	public KdBaseDialog(Context context) {
		super(context);
		this.mContext = context;
		setCancelable(true);//点击返回键消失 
		setCanceledOnTouchOutside(true);//在界面外消失
	}

	public KdBaseDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		setCancelable(true);//点击返回键消失 
		setCanceledOnTouchOutside(true);//在界面外消失
	}

	public KdBaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// In this constructor, cancel behaviour comes only from the cancelable argument, and no
		// outside-touch setting is applied.
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The setters below read this field. It stays null until onCreate runs, so they may only
		// be called once the dialog has been created.
		window = getWindow();
		window.setWindowAnimations(R.style.dialog_bottom);
		window.setGravity(Gravity.BOTTOM);// 显示在底部
		WindowManager wm = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  
		p.width = wm.getDefaultDisplay().getWidth();  //宽度为屏幕全宽
		window.setAttributes(p); 
	}
	
	protected void initLayout(){
		
	}
	
	public void setShowAtDownView(View view){
		WindowManager.LayoutParams p = window.getAttributes();
		// Offsets the window vertically by the anchor view's height. A view that has not been laid
		// out yet reports 0, which leaves the dialog at its plain gravity position.
		p.y = view.getHeight();
		window.setAttributes(p);
	}
	
	public void setShowAtY(int y){
		WindowManager.LayoutParams p = window.getAttributes();
		p.y = y;
		window.setAttributes(p);
	}
	
	public void setGravity(int gravity){
		window.setGravity(gravity);
	}
	
	public void setWindowAnimations(int resId){
		window.setWindowAnimations(resId);
	}
}
