/*
 * Handles the bless list request in the same way as the other list listeners, except that on
 * success the XML response is first parsed into a list of Bless objects. Parsing runs on whatever
 * thread calls onComplete, before the hop to the UI thread where the dialog is dismissed and the
 * activity's showResult receives the list. The static isShow flag is shared across instances and
 * is reset to true after each construction, so clearing it suppresses the dialog only once.
 */
package cx.mmshelper.listener;

import android.app.ProgressDialog;
import android.util.Log;

import cx.mmshelper.activity.BaseActivity;
import cx.mmshelper.model.Bless;
import cx.mmshelper.utils.AppError;
import cx.mmshelper.utils.RequestListenerHelper;
import cx.mmshelper.utils.Util;
import cx.mmshelper.xml.BlessListHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetBlessListListener extends RequestListenerHelper.DefaultRequestListener {
    private static final String TAG = "GetBlessListListener";
    public static  String URL ;
    public static boolean isShow = true;
    public static Object datas = new Object()  ;
    public static int add_item_size = 0;
    private BaseActivity baseActivity;
    private ProgressDialog progress;

    public GetBlessListListener(BaseActivity aBaseActivity,boolean isProgress) {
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
    
    /**
     * Both failure callbacks end here. The dialog is dismissed only while it is still showing, and
     * the alert is skipped entirely once the activity is finishing.
     */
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
    	/** 解析xml */
       showResult(parseBlessListXML(result));
    }

    private void showResult(final Object datas) {
         baseActivity.runOnUiThread(new  Runnable() {
    	 	public void run() {
    	 		if(progress != null && baseActivity !=null && !baseActivity.isFinishing()){
    	 			progress.dismiss();
    	 		}
    	 		// Called even if the activity is finishing, so showResult must cope with that
    	 		// state itself.
    	 		baseActivity.showResult(datas); 
    	    }
         });
    }
    /**
	 * 
	 * <p>函数名称:parseBlessListXML</p>
	 * <p>功能描述: 解析祝福列表Xml</p>
	 * <p>参数说明: @param xmlData
	 * <p>参数说明: @return</p>
	 * <p>返回类型: List<Bless></p>
	 */
	private Object parseBlessListXML(String xmlData) {
		// Returns null if creating the parser or reader throws, since the list is built only after
		// those steps. If parse itself throws, the list given to BlessListHandler is returned with
		// whatever it held when parsing stopped, so callers may receive a partial or empty list
		// rather than null.
		ArrayList<Bless> xmlBeans = null;
		SAXParserFactory factory = null;
		SAXParser parse = null;
		XMLReader reader = null;
		factory = SAXParserFactory.newInstance();
		try {
			parse = factory.newSAXParser();
			reader = parse.getXMLReader();
			try {
				// do not resolve external entities from the response
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// feature not supported by this parser
			}
			xmlBeans = new ArrayList<Bless>();			
			BlessListHandler bHandler = new BlessListHandler(xmlBeans);
			reader.setContentHandler(bHandler);
			reader.parse(new InputSource(new StringReader(xmlData)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlBeans;
	}
}
