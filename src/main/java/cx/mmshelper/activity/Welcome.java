/*
 * Shows a full-screen splash image, starts the analytics, push-ads and ad SDKs, and opens
 * ActivityContainer after three seconds. A network check runs after 100 ms and shows a toast only
 * if Util.isNetworkAvailable throws. The activity finishes whenever it pauses, so it leaves the
 * back stack once the next screen covers it.
 */
package cx.mmshelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kuguo.pushads.PushAdsManager;
import com.mobclick.android.MobclickAgent;
import com.uucun.adsdk.UUAppConnect;

import cx.mmshelper.R;
import cx.mmshelper.utils.Util;

public class Welcome extends BaseActivity{
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		onLaunch();
		MobclickAgent.update(this);
        PushAdsManager.getInstance().receivePushMessage(this);
        Log.d("cx", " request message  ");
		UUAppConnect.getInstance(this).initSdk();
	}
	
	
	private void onLaunch(){
		LinearLayout ll = new LinearLayout(this); 
		ll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.setBackgroundResource(R.drawable.welcome);
		setContentView(ll); 
		
		// Both runnables go to the same main-thread handler, so the 100 ms check runs before the
		// 3000 ms launch.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	Intent i = new Intent();
                i.setClassName("cx.mmshelper", "cx.mmshelper.activity.ActivityContainer");
                startActivity(i);
            }
        }, 3000);
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Util.isNetworkAvailable(Welcome.this);
				} catch (Exception e) {
					Log.d("mp", "e:"+e);
					Toast.makeText(Welcome.this,"没有检测到网络连接.",Toast.LENGTH_LONG).show();
				}
			}
		}, 100);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
