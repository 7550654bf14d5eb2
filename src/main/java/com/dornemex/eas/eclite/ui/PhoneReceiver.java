/*
 * Shows a floating caller card with a known contact's name, department, job title and photo when a
 * call starts, and closes it after the call ends. onReceive stores the broadcast's context, checks
 * the enable flag from Cache, and takes the number from the outgoing-call action or, for
 * phone-state broadcasts, reads the current call state. Ringing and outgoing calls go through
 * showGuyInfo to getPersionInfo, which builds the card through PhoneWindowManager. The static
 * handler is shared by all receiver instances: the idle state schedules a delayed close on it, and
 * the off-hook state removes that pending close.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.PhotoUtils;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.PhoneWindowManager;

import java.util.List;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * A message with what 1 closes the card; hideToast posts TelephonyManager.CALL_STATE_RINGING,
     * which is 1, so it lands in this case, and the off-hook branch removes messages with the same
     * value.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PhoneWindowManager.cancelFloatToast();
                    break;
            }
        }
    };

    private Context mContext;



    /**
     * Builds and shows the card only when the cache holds a person whose defaultPhone equals the
     * number and whose hasOpened is 0 or more; otherwise nothing is shown. An empty string or the
     * literal text "null" is dropped before any lookup, and any exception ends the call silently
     * with no card.
     */
    public void getPersionInfo(String phoneNum, boolean isOutgoing) {
        if ("".equals(phoneNum) || "null".equals(phoneNum))
            return;


        try {
            // Only the first match is used when several people share the number.
            List<PersonDetail> rtn = PersonCacheItem.getByPerson("defaultPhone=? and hasOpened>=0", phoneNum);
            if (!rtn.isEmpty()) {

                PersonDetail pd = rtn.get(0);

                PhoneWindowManager.createFloatToast(mContext);

                // The title is the app name followed by an outgoing-call or incoming-call suffix
                // chosen by isOutgoing.
                String name = mContext.getResources().getString(R.string.app_name);

                if (isOutgoing)
                    PhoneWindowManager.addTitleView(name + "去电提示");
                else
                    PhoneWindowManager.addTitleView(name + "来电提示");
                PhoneWindowManager.addTextViewName(pd.name);
                PhoneWindowManager.addTextViewDepartment(pd.department);
                PhoneWindowManager.addTextViewjob(pd.jobTitle);




                // The photo is resolved in order: the bitmap already on the person, then
                // HeaderController's cache (kept on pd.logoBitmap for the next call), then the
                // photo URL at size 180, then the default user picture.
                if (pd.logoBitmap != null) {
                    PhoneWindowManager.addImageView(PhotoUtils
                            .polishListItemPhoto(pd.logoBitmap));
                } else {
                    try {
                        Bitmap bitmap = HeaderController.Cache.getFromCache(pd);
                        if (bitmap != null) {
                            PhoneWindowManager.addImageView(PhotoUtils
                                    .polishListItemPhoto(bitmap));
                            pd.logoBitmap = bitmap;
                        } else {
                            if (!TextUtils.isEmpty(pd.photoUrl)) {
                                String resizeUrl = ImageLoaderUtils.getResizeUrl(pd.photoUrl, 180);
                                // The image loads asynchronously into the card's image view and
                                // shows the default picture until it arrives; an exception in this
                                // block only skips the photo, the card is still shown.
                                ImageLoaderUtils.displayImage(resizeUrl, PhoneWindowManager.imageView , R.drawable.common_img_userpic_normal);
                            } else {
                                PhoneWindowManager.setImageResource(R.drawable.common_img_userpic_normal);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                PhoneWindowManager.showFloatToast();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getPersionInfo reads resources and creates the window through this field, so it must be
        // set before any branch below runs.
        mContext = context;
        if (Cache.isEnablePhotoReceiver()) {

            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String out_phoneNum = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                // Any card still open from an earlier call is closed before the new one is built.
                PhoneWindowManager.cancelFloatToast();
                showGuyInfo(out_phoneNum, true);
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        String in_phoneNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        PhoneWindowManager.cancelFloatToast();
                        showGuyInfo(in_phoneNum, false);
                        break;
                    // Answering drops any pending close, so a card scheduled to close stays up.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (handler != null)
                            handler.removeMessages(TelephonyManager.CALL_STATE_RINGING);

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        hideToast();
                        break;
                }
            }
        }
    }

    private void showGuyInfo(String phoneNum, boolean isOutgoing) {
        if (phoneNum != null) {
            getPersionInfo(phoneNum, isOutgoing);
        }
    }

    // Closes the caller popup one second after the call has ended
    private void hideToast() {
        if (handler == null){
            PhoneWindowManager.cancelFloatToast();
        } else {
            // The message waits 1000 ms on the main looper before the handler closes the card.
            handler.sendEmptyMessageDelayed(TelephonyManager.CALL_STATE_RINGING, 1000);
        }
    }


}
