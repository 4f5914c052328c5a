/*
 * Reports the result of an ad work list request back to a BaseActivity. The constructor may put up
 * a spinner dialog; later the request callbacks dismiss it on the UI thread. On success the raw
 * response string goes unchanged to the activity's showResult, and on fault or application error a
 * network-failure alert is shown. The static isShow flag is shared by every instance and is read
 * only at construction.
 */
package cx.mmshelper.listener;

import android.app.ProgressDialog;
import android.util.Log;

import cx.mmshelper.activity.BaseActivity;
import cx.mmshelper.utils.AppError;
import cx.mmshelper.utils.RequestListenerHelper;
import cx.mmshelper.utils.Util;

public class GetAdWorkListListener extends RequestListenerHelper.DefaultRequestListener {
    private static final String TAG = "GetAdWorkListListener";
    public static  String URL ;
    /**
     * Setting this to false skips the dialog for one following construction only, because the
     * constructor sets it back to true.
     */
    public static boolean isShow = true;
    public static Object datas = new Object()  ;
    public static int add_item_size = 0;
    private BaseActivity baseActivity;
    private ProgressDialog progress;

    public GetAdWorkListListener(BaseActivity aBaseActivity,boolean isProgress) {
        this.baseActivity = aBaseActivity;
        if(isShow && isProgress){
	      	progress = ProgressDialog.show(baseActivity, "提示", "正在获取...", true,true);
	        progress.show();
        }
        isShow = true;
    }
    
    public void onFault(Throwable e) {
        Log.e(TAG,"------onFault----------:" + e);
        showError("Fault","网络故障，将无法获取新的短信内容！");
    }

    public void onAppError(AppError appError) {
        Log.e(TAG,"------onAppError----------:" + appError);
        showError("Fault","网络故障，将无法获取新的短信内容！");
    }
    
    private void showError(final String errTitle, final String errMsg) {
        baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(progress!=null && progress.isShowing() && !baseActivity.isFinishing()){
                    progress.dismiss();
                }
                if(!baseActivity.isFinishing())
                Util.showAlert(baseActivity, errTitle, errMsg);
            }
        });
    }

    public void onComplete(final String result) {
       showResult(result);
    }

    private void showResult(final Object datas) {
         baseActivity.runOnUiThread(new  Runnable() {
    	 	public void run() {
    	 		if(progress != null && baseActivity !=null && !baseActivity.isFinishing()){
    	 			progress.dismiss();
    	 		}
    	 		// The result is delivered even when the activity is finishing; only the dismiss is
    	 		// skipped in that case.
    	 		baseActivity.showResult(datas); 
    	    }
         });
    }
    
}
