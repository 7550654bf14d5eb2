/*
 * Defines a small contract for showing, hiding and relabelling a loading indicator, with two
 * implementations. DefaultLoadingCallback keeps at most one progress dialog per Activity.
 * showLoading builds and shows it, setMessage changes its text, and hideLoading dismisses it and
 * clears the field so the cycle can repeat. EmptyLoadingCallback ignores every call, and EMPTY is
 * a shared instance for callers that need no indicator.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

public interface LoadingCallback {
    public void showLoading();

    public void hideLoading();
    
    public void setMessage(String msg);
    
    /**
     * A single instance can serve every caller because EmptyLoadingCallback holds no state.
     */
    LoadingCallback EMPTY = new EmptyLoadingCallback(); 

    public class DefaultLoadingCallback implements LoadingCallback {
        /**
         * Null whenever no dialog is on screen; showLoading, hideLoading and setMessage all test
         * this field to decide what to do.
         */
        ProgressDialog loadingDialog;
        Activity ctx;

        public DefaultLoadingCallback(Activity ctx) {
            this.ctx = ctx;
        }

        @Override
        public void showLoading() {
            // The dialog is built and shown only while the field is null; hideLoading clears
            // it, so a later call builds and shows a new dialog.
            if (loadingDialog == null) {
                loadingDialog = DialogFactory.getProgressDlg(ctx, AndroidUtils.s(R.string.gzit_loading_dialog_content));
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back clears the field through hideLoading. Returning false leaves the
                        // key event unconsumed, so the dialog's own handling still runs.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            hideLoading();
                        }
                        return false;
                    }
                });
                loadingDialog.show();
            }
        }

        @Override
        public void hideLoading() {
            if (loadingDialog != null) {
                // A failing dismiss is only printed, so the field below is still cleared and a
                // later showLoading can build a new dialog.
                try{
                    loadingDialog.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                loadingDialog = null;
            }
        }
        
        @Override
        public void setMessage(String msg) {
            // Does nothing while no dialog is shown.
            if (loadingDialog != null) {
                loadingDialog.setMessage(msg);
            }
        } 
    }
    
    public class EmptyLoadingCallback implements LoadingCallback {
        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }
        
        @Override
        public void setMessage(String msg) {
            
        }
    }
}
