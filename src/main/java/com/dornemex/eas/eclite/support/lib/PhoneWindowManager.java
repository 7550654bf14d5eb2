/*
 * Shows a caller-info popup built from layout xt_custom_toast in one of two ways. It can be a
 * Toast, optionally re-shown every three seconds through a main-looper Handler, or a floating
 * overlay window that the user can drag or swipe away. All state is static: creatToast and
 * createFloatToast both rebind the same text, image and button fields, so the add and set methods
 * write into whichever view was created last and must run after one of them. The float path needs
 * createFloatToast before showFloatToast, and cancelFloatToast takes the overlay down.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 手机窗口管理器
 * 
 */
public class PhoneWindowManager {
    // window管理器
    private static WindowManager windowManager;

    // 窗口管理器参数类
    private static WindowManager.LayoutParams windowParams;

    // toast控件
    public static Toast mToast = null;

    private static TextView titleView, tvTextToast_name, tvTextToast_job,
            tvTextToast_department;
    public static ImageView imageView;
    private static Handler mHandler = null;
    private static Button ring_call_cancel;
    /**
     * True selects repeat mode in show(); mHandler is only created when this is set.
     */
    private static boolean mAllways = false;
    private static View contentView;
    private static boolean mFloatShown = false;
    /**
     * Once set, xtox and ytoy keep the offset taken at the first drag for all later moves.
     */
    static boolean isCountXY = false;
    static boolean isMove = false;
    static boolean isDestroy = false;
    private static int xtox, ytoy;

    // 开始拖动时的坐标
    private static int moveX = 0;
    private static int moveY = 0;

    // allways 为 true 时每隔一段时间重复显示toast
    public static void creatToast(Context context, boolean allways) {
        mAllways = allways;
        if (mAllways) {
            // Bound to the main looper, so the repeat runnable runs on the UI thread whatever
            // thread calls this.
            mHandler = new Handler(context.getMainLooper());
        }
        mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        View layout = LayoutInflater.from(context).inflate(
                R.layout.xt_custom_toast, null);
        mToast.setView(layout);

        titleView = (TextView) mToast.getView().findViewById(R.id.tvTitleToast);
        tvTextToast_name = (TextView) mToast.getView().findViewById(
                R.id.tvTextToast_name);
        tvTextToast_department = (TextView) mToast.getView().findViewById(
                R.id.tvTextToast_department);
        tvTextToast_job = (TextView) mToast.getView().findViewById(
                R.id.tvTextToast_job);
        ring_call_cancel = (Button) mToast.getView().findViewById(
                R.id.ring_call_cancel);
        imageView = (ImageView) mToast.getView().findViewById(
                R.id.tvImageToast);
    }

    public static void addTitleView(String StrTitle) {
        titleView.setText(StrTitle);
    }

    public static void addTextViewName(String StrText) {
        tvTextToast_name.setText(StrText);
        tvTextToast_name.setVisibility(StringUtils.isBlank(StrText) ? View.GONE
                : View.VISIBLE);
    }

    public static void addTextViewDepartment(String StrText) {
        tvTextToast_department.setText(StrText);
        tvTextToast_department
                .setVisibility(StringUtils.isBlank(StrText) ? View.GONE
                        : View.VISIBLE);
    }

    public static void addTextViewjob(String StrText) {
        tvTextToast_job.setText(StrText);
        tvTextToast_job.setVisibility(StringUtils.isBlank(StrText) ? View.GONE
                : View.VISIBLE);
    }

    public static void addImageView(Bitmap photo) {
        imageView.setImageBitmap(photo);
    }

    public static void setImageResource(int resId) {
        imageView.setImageResource(resId);

    }

    public void setText(String StrTitle, String StrText) {
        addTitleView(StrTitle);
        addTextViewName(StrText);
    }

    public static void show() {
        if (mAllways) {
            // In repeat mode the runnable shows the toast and re-posts itself, so it keeps
            // reappearing until cancel() removes it.
            mHandler.post(mToastThread);
        } else {
            mToast.show();
        }
    }

    public static void cancel() {
        // Does nothing if repeat mode was never used; a single toast ends by itself.
        if (mHandler != null) {
            mHandler.removeCallbacks(mToastThread);
            mToast.cancel();
        }
    }

    private static Runnable mToastThread = new Runnable() {
		@Override
		public void run() {
			mToast.show();
			// Re-queues itself every 3000 ms; only removeCallbacks in cancel() stops the loop.
			mHandler.postDelayed(mToastThread, 3000);
		}
	};

	
	/********************************将toast窗口设置成可拖动区域***********************************************************/
	
	//窗口的上次X坐标
	private static int mLastX;
	//窗口的上次Y坐标
	private static int mLastY;
	
	
	public static void createFloatToast(final Context context){
		isDestroy = false;
		isMove = false;
		// Detaches any overlay left from an earlier call before the static fields are replaced.
		cancelFloatToast();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowParams = new WindowManager.LayoutParams();
		// TYPE_PHONE puts the view in a system overlay above apps; FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCH_MODAL keep it from taking key focus and send touches outside it to the
		// windows behind.
		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.gravity = Gravity.TOP;
		// Starts 80dp below the top; onDrag adds the same 80dp so dragging keeps this baseline.
		windowParams.y = DensityUtil.dip2px(context, 80);
		windowParams.alpha = (float) 0.86;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.xt_custom_toast, null);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int rawX = (int) event.getRawX();
				final int rawY = (int) event.getRawY();
				
	            if (rawX - mLastX != 0 || rawY - mLastY != 0) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Stores the touch point inside the view (getX/getY, not raw), which
						// onDrag subtracts so the window does not jump by the finger's offset.
						mLastX = (int) event.getX();
						mLastY = (int) event.getY();
						break;

					case MotionEvent.ACTION_UP:
						mLastX = 0;
						mLastY = 0;
						isMove = false;

						// isMove was just cleared, so moveX and moveY are always reset here and
						// the next drag records a new swipe start.
						if (!isMove) {
							moveX = 0;
							moveY = 0;
						}
						// Skipped after a swipe has closed the window, since contentView is then
						// detached and windowManager is null.
						if(!isDestroy){
							windowParams.alpha = (float) 0.86;
							windowManager.updateViewLayout(contentView, windowParams);
						}
						break;

					case MotionEvent.ACTION_MOVE:
						if (!isCountXY) {
							// Example: DOWN at view x 20 and a first MOVE at raw x 300 give xtox
							// 280; a later MOVE at raw 350 sets params.x to 350-20-280+left =
							// 50+left, so the window follows the finger's travel since the first
							// move.
							xtox = rawX - mLastX;
							ytoy = rawY - mLastY;
							isCountXY = true;
						}
						if (!isMove) {
							moveY = rawY;
							moveX = rawX;
						}
						isMove = true;
						onDrag(rawX,rawY,context);

						// 横向滑动时逐渐变透明，超过100像素则关闭窗口
						if (moveX > 0 && Math.abs(rawX - moveX) <= 100 && Math.abs(rawY - moveY) < 10) {
							// Near-horizontal swipe (vertical drift under 10 px) fades with
							// distance: a start of 200 and a current x of 260 give preMove 60 and
							// alpha 0.4.
							onDragMove(rawX, rawY, context, Math.abs(rawX - moveX));
						}

						if (moveX > 0 && Math.abs(rawX - moveX) >= 100 && Math.abs(rawY - moveY) < 10) {
							// At 100 px or more horizontally the overlay closes; isDestroy stops
							// the ACTION_UP branch from updating the removed view.
							isDestroy = true;
							cancelFloatToast();
						}
					}
				}
				return true;
			}
		});
		
		titleView = (TextView) contentView.findViewById(R.id.tvTitleToast);
        tvTextToast_name = (TextView)contentView.findViewById(R.id.tvTextToast_name);
        tvTextToast_department = (TextView)contentView.findViewById(R.id.tvTextToast_department) ;
        tvTextToast_job = (TextView) contentView.findViewById(R.id.tvTextToast_job);
        imageView = (ImageView) contentView.findViewById(R.id.tvImageToast);
        ring_call_cancel = (Button) contentView.findViewById(R.id.ring_call_cancel);
        ring_call_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFloatToast();
			}
		});
        
	}
	public static void showFloatToast(){
		//添加一个弹窗
		if(contentView != null && !mFloatShown){
			windowManager.addView(contentView, windowParams);
			mFloatShown = true;
		}
	}
	public static void onDrag(int x,int y,final Context context) {

		if (contentView != null) {
			windowParams.alpha = (float) 0.86;
			windowParams.x = x - mLastX - xtox + contentView.getLeft();
			windowParams.y = y - mLastY - ytoy + contentView.getTop() + DensityUtil.dip2px(context, 80);
			windowManager.updateViewLayout(contentView, windowParams);
		}
    }
	
	public static void onDragMove(int x,int y,final Context context, int preMove) {

		// The expression maps 0 to 99 px onto 0 to 0.99; exactly 100 wraps to alpha 1, the same
		// step at which the window is then closed.
		float pre = (float) (preMove % 100 * 0.01);
		windowParams.alpha = (float) (1 - pre);
		windowParams.x = x - mLastX - xtox + contentView.getLeft();
		windowParams.y = y - mLastY - ytoy + contentView.getTop() + DensityUtil.dip2px(context, 80);
		windowManager.updateViewLayout(contentView, windowParams);
	}
	public static void cancelFloatToast(){
		// windowManager is cleared here, so a second call does nothing.
		if (windowManager != null) {
			if (mFloatShown) {
				// Only an added view is removed, since removeView on an unattached view throws;
				// contentView is dropped either way, so showing again needs a new
				// createFloatToast.
				windowManager.removeView(contentView);
				mFloatShown = false;
			}
			contentView = null;
			windowManager = null;
		}
	}
}
