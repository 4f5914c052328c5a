/*
 * Lets the user pick recipients and write one text, then sends each number its own copy with the
 * recipient's name put where a placeholder was inserted. Picked contacts return through
 * onActivityResult into listContacts and the number-to-name map noAndName. In the editor the
 * placeholder is an inline image whose character is CHAR_CONTACT, and it is swapped for
 * INSERT_CONTACT2 before sending. The dialog from openUserAddDialog calls sendMessage, which
 * queues one handler message per number at half-second steps. The handler calls sendSMS, whose
 * sent broadcasts reach SmsDeliveryReceiver and update the dialog's adapter.
 */
package cx.mmshelper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cx.mmshelper.R;
import cx.mmshelper.activity.SelectContactsActivity.Contact;
import cx.mmshelper.adapter.MessageListAdapter;
import cx.mmshelper.database.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendMessage extends BaseActivity implements OnClickListener {
	private TextView btn_add;
	private View header_back;
	private TextView insert_name;
	private TextView send_to_message;
	private EditText txtPhoneNumber;
	private EditText txtMessage;
	private EditText txtContacts;
	
	/**
	 * Maps a trimmed phone number to its display name from contact selections; entries are only
	 * added, never removed, so names from earlier selections stay.
	 */
	private Map<String ,String > noAndName = new HashMap<String, String>();
	/**
	 * Recipient field text: each selected number followed by ';' and a newline, which sendMessage
	 * later splits on ';'.
	 */
	private String checkedContacts = "";
	private boolean show_prompt = true;
	
	/**
	 * Html markup whose src imageGetter parses as a drawable resource id; rendering it yields the
	 * inline placeholder image.
	 */
	public final static String INSERT_CONTACT = "<img src='" + R.drawable.img_contacts + "'/>";
	/**
	 * Marker put in place of each placeholder character before sending; the handler later replaces
	 * it with the recipient's name.
	 */
	public final static String INSERT_CONTACT2 = "}~|联系人名字{|~";
	// Character that the inline contact-name image becomes in the message text
	public static char CHAR_CONTACT;
	
	private DBAdapter dbAdapter;
	private SharedPreferences prf;
	
	protected static final int MENU_SEND = Menu.FIRST;
	protected static final int MENU_BACK = Menu.FIRST+1;
	private LayoutInflater mInflater;
	public View popupWindowView;
	public View popupWindowView2;
	public View popupWindowView3;
	public PopupWindow pw;
	public PopupWindow pw2;
	public PopupWindow pw3;
	
	
	SpannableString spannable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends);
		
		findViews();
		
		prf = this.getSharedPreferences("config", Activity.MODE_PRIVATE);
		
		btn_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SendMessage.this, SelectContactsActivity.class);
				// Hands the current selection to the picker; onActivityResult ignores the request
				// code and checks only the result code.
				intent.putParcelableArrayListExtra("listContacts", listContacts);
				startActivityForResult(intent, 0);
			}
		});
		dbAdapter = new DBAdapter();
		dbAdapter.init(this);
		new cx.mmshelper.receiver.SmsDeliveryReceiver(this);
		
		// Rendering the markup gives a Spanned whose text is the single object-replacement
		// character used for an image span; that is the character the editor holds wherever the
		// placeholder sits.
		CHAR_CONTACT = Html.fromHtml(INSERT_CONTACT, imageGetter, null).toString().charAt(0);
		
		mInflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// Three non-focusable hint popups built from one layout; handler message 0 shows them
		// beside the send, insert-name and add buttons, and message 1 dismisses them.
		popupWindowView = mInflater.inflate(R.layout.popup_view, null);
		TextView popup_text = (TextView)popupWindowView.findViewById(R.id.pupop_text);   
		popup_text.setText(Html.fromHtml("<font color='#f77108'>发送短信</font>"));
		pw = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);  

        popupWindowView2 = mInflater.inflate(R.layout.popup_view, null);
        TextView popup_text2 = (TextView)popupWindowView2.findViewById(R.id.pupop_text);   
        popup_text2.setText(Html.fromHtml("<font color='#f77108'>插入称谓</font>"));
        pw2 = new PopupWindow(popupWindowView2, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false); 
        
        popupWindowView3 = mInflater.inflate(R.layout.popup_view, null);
        TextView popup_text3 = (TextView)popupWindowView3.findViewById(R.id.pupop_text);   
        popup_text3.setText(Html.fromHtml("<font color='#f77108'>选择联系人</font>"));
        pw3 = new PopupWindow(popupWindowView3, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false); 
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void findViews() {
		btn_add = (TextView) findViewById(R.id.btnAdd);
		txtPhoneNumber = (EditText) findViewById(R.id.txtFriPhoneNum);
		txtMessage = (EditText) findViewById(R.id.txtFriMessage);
		// Looked up by the same id as txtPhoneNumber, so both fields are one EditText.
		txtContacts = (EditText) findViewById(R.id.txtFriPhoneNum);
		txtMessage.setText(getIntent().getStringExtra("content"));
		txtPhoneNumber.setOnClickListener(this);
		// When raw INSERT_CONTACT markup appears, as the insert_name click writes it, the text is
		// rebuilt with each markup occurrence rendered as the image.
		txtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String message = txtMessage.getText().toString();
				
				if(message.contains(INSERT_CONTACT)){
					if(message.contains(Html.fromHtml(INSERT_CONTACT, imageGetter, null))){
						message.replace(Html.fromHtml(INSERT_CONTACT, imageGetter, null), "");
					}
					// Detached during the rebuild, since setText and append would otherwise call
					// afterTextChanged again for every change.
					txtMessage.removeTextChangedListener(this);
					txtMessage.setText("");
					// split takes a regex, and the image goes only between pieces; e.g. "Hi
					// <markup>, bye" gives "Hi " and ", bye", rebuilt as "Hi ", image, ", bye".
					// Trailing empty pieces are kept, so markup at the very end stays an image.
					String[] messages = message.split(INSERT_CONTACT, -1);
					for (int i = 0; i < messages.length; i++) {
						txtMessage.append(messages[i]); 
		                   
		                if(i != messages.length-1){
		                	
		                    txtMessage.append(Html.fromHtml(INSERT_CONTACT, imageGetter, null));   
		                }
					}
					txtMessage.addTextChangedListener(this);
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		header_back = findViewById(R.id.header_back);
		insert_name = (TextView)findViewById(R.id.insert_name);
		send_to_message = (TextView)findViewById(R.id.send_to_message);
		
		header_back.setOnClickListener(this);
		insert_name.setOnClickListener(this);
		send_to_message.setOnClickListener(this);
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SEND , 0, "发送").setIcon(
				android.R.drawable.ic_menu_send);
		menu.add(0, MENU_BACK, 0, "返回").setIcon(
				android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_BACK:
			finish();
			break;
		case MENU_SEND:
			sendMessage();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	int sendCount = 0;
	private void sendMessage() {
		String phoneNumber = txtPhoneNumber.getText().toString();
		String message = txtMessage.getText().toString();
		sendCount = 0;
		
		// The string grows as markers go in; i then scans through the inserted marker, which holds
		// no placeholder character, so the loop still ends.
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if(CHAR_CONTACT == c){
				message = message.substring(0, i) + INSERT_CONTACT2 + message.substring(i+1);
			}
		}
		
		if ("".equals(message) || "".equals(phoneNumber)) {
			Toast.makeText(this, "短息内容或者号码为空！", Toast.LENGTH_LONG).show();
			return;
		}
		
		
		// Pieces still carry the newline from the field; e.g. "123;\n456;\n" gives "123", "\n456"
		// and "\n", and the last is skipped as blank.
		String[] numberArray = txtPhoneNumber.getText().toString().split(";");
		for (int i = 0; i < numberArray.length; i++) {
			String phoneNo = numberArray[i];
			if(phoneNo != null && !"".equals(phoneNo.replace("\n","").trim())){
				phoneNo = phoneNo.replace("\n","").trim();
				// Null when the number was typed rather than picked from contacts.
				String contactName = noAndName.get(phoneNo);
				
				
				
				if (phoneNo == null || "".equals(phoneNo) || "".equals(phoneNo.replace("\n","").trim())) {
					continue;
				}
				try {
					// Message 2 is handled by handler, which calls sendSMS; arg1 keeps index i, so
					// sends go out i*500 ms apart (0, 500, 1000 ms...), and skipped blank pieces
					// still use up their slot.
					Message msg = handler.obtainMessage(2);
					msg.arg1 = i;
					Bundle bundle = new Bundle();
					bundle.putString("no", phoneNo);
					bundle.putString("name", contactName);
					bundle.putString("message", message);
					msg.setData(bundle);
					sendCount++;
					handler.sendMessageDelayed(msg, i*500);
				} catch (Exception e) {
					Log.d("cx", "e is " + e);
					sendCount++;
				}
			}
			
		}
	}
	
	/**
	 * Sends one recipient's text as a multipart SMS with a broadcast for the send result.
	 * origin_message, still holding INSERT_CONTACT2, travels in the intent with position and
	 * listContacts.size() for the receiver.
	 */
	private void sendSMS(int position, String phoneNumber, String message, String name, String origin_message) {
		Intent sentIntent = new Intent("cx.mmshelper.MMS_DELIVERIED"); 
		sentIntent.putExtra("phoneNumber", phoneNumber);
		sentIntent.putExtra("name", name);
		sentIntent.putExtra("message_content", origin_message);
		sentIntent.putExtra("position", position);
		sentIntent.putExtra("message_count", listContacts.size());

		// Only the first recipient carries log_id, one past the largest id DBAdapter reports:
		// largest 41 gives 42.
		if( position == 0 ){
			int log_id = dbAdapter.getLargestLogId();
			sentIntent.putExtra("log_id", ++log_id);
		}
		

		// Request code is minus the position (position 3 gives -3), so each recipient gets its own
		// PendingIntent; FLAG_UPDATE_CURRENT swaps in new extras when one with that code still
		// exists.
		PendingIntent sentPI  = PendingIntent.getBroadcast(this, -position, sentIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT); 
		
		SmsManager sms = SmsManager.getDefault(); 
		ArrayList<PendingIntent> array=new ArrayList<PendingIntent>(); 
		array.add(sentPI);
		
		// divideMessage splits text longer than one SMS into parts; no delivery intents are
		// passed.
		sms.sendMultipartTextMessage(phoneNumber, null, sms.divideMessage(message), array, null);
		
	}

	/**
	 * Current recipients; replaced by the picker result and by the adapter's list when the dialog
	 * sends.
	 */
	private ArrayList<Contact> listContacts = new ArrayList<Contact>();
	
	/**
	 * Only RESULT_OK is handled, and data is read from it without a null check.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
			case Activity.RESULT_OK :
				listContacts = data.getParcelableArrayListExtra("listContacts");
				checkedContacts = "";
			for(Contact contact : listContacts){
				noAndName.put(contact.number, contact.displayname);
				checkedContacts = checkedContacts + contact.number + ";" + "\n";
			}
			txtContacts.setText(checkedContacts);
			break;
		default :
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_back:
			ActivityContainer.curstomBack();
			break;
		case R.id.send_to_message:
			// Checks the raw field text, before placeholders are swapped for the marker.
			if("".equals(txtPhoneNumber.getText().toString()) || "".equals(txtMessage.getText().toString())){
				Toast.makeText(this, "短息内容或者号码为空！", Toast.LENGTH_LONG).show();
				return;
			}
			openUserAddDialog();
			break;
		case R.id.insert_name:
			String message = txtMessage.getText().toString();
			// Only inserts when the message field has focus, so the cursor position belongs to it.
			if(txtMessage.isFocused()){
				int start = txtMessage.getSelectionStart();
				// Inserts raw markup at the cursor and turns every existing placeholder character
				// back into markup as well, so the TextWatcher fired by setText renders them all
				// as images in one pass.
				String temp = message.substring(0, start) + INSERT_CONTACT + message.substring(start);
				for (int i = 0; i < temp.length(); i++) {
					char c = temp.charAt(i);

					if (CHAR_CONTACT == c) {
						temp = temp.substring(0, i) + INSERT_CONTACT + temp.substring(i + 1);
					}
				}
				txtMessage.setText(temp);
				Toast.makeText(this, "发送时将自动在该位置插入联系人名字！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "当前位置不能插入联系人名字！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.txtFriPhoneNum:
			Intent intent = new Intent(this, SelectContactsActivity.class);
			intent.putParcelableArrayListExtra("listContacts", listContacts);
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	
	/**
	 * Parses src as a resource id, so a non-numeric src throws NumberFormatException; bounds are
	 * set to the intrinsic size, since a drawable without bounds draws at zero size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter(){
		@Override
		public Drawable getDrawable(String source) {
			
			int id = Integer.parseInt(source);
	        Drawable d = getResources().getDrawable(id);  
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
			return d;
		}
	};  
	
	/**
	 * Builds and shows a preview dialog listing each recipient's message, with send, cancel and
	 * hide-text buttons.
	 */
	private Dialog openUserAddDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View message_list = factory.inflate(R.layout.message_list, null);
		ListView listView = (ListView)message_list.findViewById(R.id.list);
		final MessageListAdapter adapter = new MessageListAdapter(this, this);
		
		String message = txtMessage.getText().toString();
		
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (CHAR_CONTACT == c) {
				message = message.substring(0, i) + INSERT_CONTACT2
						+ message.substring(i + 1);
			}
		}
		final MessageListDialog dialog = new MessageListDialog(this);
             
		adapter.fillData(listContacts, noAndName, message);
		
		// Hide setting is kept in preferences under "log_hide_message", default false, and written
		// back on each toggle.
		boolean hide_message = prf.getBoolean("log_hide_message", false);
		
		btn_hide_message = (TextView)message_list.findViewById(R.id.hide_message_content);
		if(hide_message){
			btn_hide_message.setText("显示短信");
			adapter.hide_message = true;
		}else{
			btn_hide_message.setText("隐藏短信");
			adapter.hide_message = false;
		}
		listView.setAdapter(adapter);
		
		btn_send = (TextView)message_list.findViewById(R.id.message_list_send);
		btn_cancel = (TextView)message_list.findViewById(R.id.message_list_cancle);
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's list replaces the selection and the field is rebuilt first,
				// because sendMessage reads its numbers from that same field.
				listContacts = adapter.getContactsArray();
				checkedContacts = "";
				for (Contact contact : listContacts) {
					checkedContacts = checkedContacts + contact.number + ";"
							+ "\n";
				}
				txtContacts.setText(checkedContacts);
				sendMessage();
				// Send is disabled after one tap, and hideStatus false lets rows show their send
				// status.
				btn_send.setText("正在发送");
				btn_send.setClickable(false);
				btn_cancel.setText("返回");
				adapter.hideStatus = false;
				adapter.notifyDataSetChanged();
			}
		});
    	btn_hide_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null){
					// State is read from the button label, so the label and adapter.hide_message
					// must be flipped together.
					if("隐藏短信".equals(btn_hide_message.getText().toString())){
						adapter.hide_message = true;
						btn_hide_message.setText("显示短信");
					}else{
						adapter.hide_message = false;
						btn_hide_message.setText("隐藏短信");
					}
					prf.edit().putBoolean("log_hide_message", adapter.hide_message).commit();
					adapter.notifyDataSetChanged();
				}
			}
    		
    	});
		
		dialog.setContentView(message_list);
		dialog.show();
		
		// One receiver per dialog, unregistered only when that dialog is dismissed.
		final SmsDeliveryReceiver deliveryReceiver = new SmsDeliveryReceiver(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cx.mmshelper.MMS_DELIVERIED");
		registerReceiver(deliveryReceiver, filter);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d("cx", "onDismiss");
				unregisterReceiver(deliveryReceiver);
			}
		});
		return null;
	}
	TextView btn_send;
	TextView btn_cancel;
	TextView btn_hide_message;
	class SmsDeliveryReceiver extends BroadcastReceiver {

		MessageListAdapter adapter;
		
		public SmsDeliveryReceiver(MessageListAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String phoneNumber = intent.getStringExtra("phoneNumber");
			// Keyed by phone number, so duplicate numbers share one entry; getResultCode is
			// Activity.RESULT_OK (-1) on success and SmsManager error codes are positive.
			adapter.sendStatus.put(phoneNumber, getResultCode());
			adapter.notifyDataSetChanged(); 
			// Finished once every adapter row has a status; with duplicate numbers the map stays
			// smaller than the count.
			if (adapter.sendStatus.size() == adapter.getCount()) {
				if(btn_send != null){
					btn_send.setText(Html.fromHtml("<font color='#f77108'>发送完成</font>"));
				}
				
				int suc_count = 0;
				for (String phone : adapter.sendStatus.keySet()) {
					if (adapter.sendStatus.get(phone) <= 0){
						suc_count ++;
					}
				}
			}
		} 
	}
	
	/**
	 * Plain Dialog with a fixed title, used only as the holder for the message list.
	 */
	class MessageListDialog extends Dialog{

		public MessageListDialog(Context context){
			super(context);
			setTitle("发送短信");
		}
	}
	
	

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Any exception from showing the popups, such as anchors not yet attached to a window,
			// is only logged.
			case 0:
				try {
				    pw.showAsDropDown(send_to_message,0,-60);
				    pw2.showAsDropDown(insert_name,-15,-60);
				    pw3.showAsDropDown(btn_add); 
				} catch (Exception e) {
					Log.d("cx", "e is " + e);
				}
				break;
			case 1:
				if(pw.isShowing()){
					pw.dismiss(); 
				}
				if(pw2.isShowing()){
					pw2.dismiss(); 
				}
				if(pw3.isShowing()){
					pw3.dismiss(); 
				}
				break;
			case 2:
				Bundle bundle = message.getData();
				// Newlines are stripped from the number and the marker is swapped for the name:
				// "Hi <marker>!" for Ann gives "Hi Ann!", and "Hi !" for a typed number, which has
				// no name. The marker text goes along as origin_message.
				sendSMS(message.arg1, bundle.getString("no").replace("\n", ""),
						bundle.getString("message").replace(INSERT_CONTACT2, bundle.getString("name", "").replace("\n", "")),
						bundle.getString("name"), bundle.getString("message"));
				break;
			}
		};
	};
	
	/**
	 * Back first closes the soft keyboard of whichever field holds it; only when neither does it
	 * goes back through ActivityContainer. Back is always consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(txtPhoneNumber.isInputMethodTarget()) {
				    InputMethodManager imm = (InputMethodManager)
				    getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (txtPhoneNumber != null)
				      imm.hideSoftInputFromWindow(txtPhoneNumber.getWindowToken(), 0);
				  }else if(txtMessage.isInputMethodTarget()){
					  InputMethodManager imm = (InputMethodManager)
					    getSystemService(Context.INPUT_METHOD_SERVICE);
					    if (txtMessage != null)
					      imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), 0);
				  }else{
					ActivityContainer.curstomBack();
				  }
			break;
			default:
				res = super.onKeyUp(keyCode, event);
			break;
		}
		return res;
	}
}
