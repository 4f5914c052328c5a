/*
 * Shows one row per selected Contact while a message is prepared and sent. Each row has the
 * contact's name and number and the message with the contact-name placeholder replaced. Once
 * hideStatus is cleared, each row also shows a send result looked up by phone number in
 * sendStatus. fillData must supply the contacts, the number-to-name map and the message before
 * rows are drawn. The caller updates the public flags and map, then calls notifyDataSetChanged.
 */
package cx.mmshelper.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cx.mmshelper.R;
import cx.mmshelper.activity.BaseActivity;
import cx.mmshelper.activity.SelectContactsActivity.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {
	private ArrayList<Contact> listContacts = new ArrayList<Contact>();
	private Context mContext;
	private BaseActivity mActivity;
	/**
	 * Phone number to display name, as set by fillData; read only by getNameByPhoneNumber.
	 */
	private Map<String, String> noAndName;
	/**
	 * Each bind records the EditText now showing a number. Since rows are recycled, one EditText
	 * can end up stored under several numbers.
	 */
	private Map<String, EditText> editTextMessage = new HashMap<String, EditText>();
	private LayoutInflater mInflater;
	private static final String TAG = "MessageListAdapter";
	private ViewHolder holder;
	private String message;
	/**
	 * Starts true, so the status view stays hidden until the caller clears it.
	 */
	public boolean hideStatus = true;
	public boolean hide_message = false;
	/**
	 * Phone number to result code; a number with no entry is shown as still sending.
	 */
	public Map<String, Integer> sendStatus = new HashMap<String, Integer>();
	public MessageListAdapter(Context mContext,BaseActivity activity) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
	}
	
	/**
	 * All three values are replaced by reference; message is the template that getView
	 * personalizes for each row.
	 */
	public void fillData(ArrayList<Contact> listContacts, Map<String, String> noAndName,String message) {
		this.listContacts = listContacts;//就是Contact集合对象
		this.noAndName = noAndName;//就是Map<String,String>,key是手机号，value是姓名
		this.message = message;
	}

	public ArrayList<Contact> getContactsArray() {
		//就是Contact集合对象
		return listContacts;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		//联系人列表的大小
		return listContacts.size();
	}

	@Override
	public Object getItem(int position) {
		//返回该位置的联系人
		return listContacts.get(position);
	}
	/**
	 * Returns the value noAndName holds for the number, or null if it has none.
	 */
	public String getNameByPhoneNumber(String phoneNumber){
		//通过电话返回姓名
		return noAndName.get(phoneNumber);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView != null) {
			holder = (ViewHolder) contentView.getTag();
		} else {
			contentView = mInflater.inflate(R.layout.message_list_item, null);
			holder = new ViewHolder();
			holder.msg_content = (EditText) contentView
					.findViewById(R.id.msg_content);
			holder.msg_content.setEnabled(false);
			holder.msg_title = (TextView) contentView
					.findViewById(R.id.msg_title);
			holder.msg_status = (TextView) contentView
					.findViewById(R.id.msg_status);
			contentView.setTag(holder);
		}

		//获取到联系人
		Contact contact = listContacts.get(position);
		//获取到这个联系人的电话号码
		String mobile = contact.getNumber();
		//把当前的消息放到变量里面
		String msg_to_send = message;
		//放到一个Map集合中，key是电话号， value是EditText。
		editTextMessage.put(mobile, holder.msg_content);//当前的电话号 和 当前的EditText
		if (holder.msg_content != null) {
			holder.msg_title.setText(Html.fromHtml("发送到  <font color='#f77108'>"
					+ contact.getDisplayname() + "(" + mobile + ")</font>"));
			// The template must be non-null here. The placeholder becomes the contact's display
			// name in red with newlines stripped, and the result is parsed as HTML.
			msg_to_send = msg_to_send.replace("}~|联系人名字{|~","<font color='red'>"+contact.getDisplayname().replace("\n", "")+"</font>");
			holder.msg_content.setText(Html.fromHtml(msg_to_send));
			if (hide_message) {
				holder.msg_content.setVisibility(View.GONE);
			} else {
				holder.msg_content.setVisibility(View.VISIBLE);
			}
			
			//隐藏状态，又隐藏起来
			if (hideStatus) {
				holder.msg_status.setVisibility(View.GONE);
			} else {
				//显示
				holder.msg_status.setVisibility(View.VISIBLE);
				//获取到发送结果
				if(sendStatus.get(mobile)!=null){
					//获取发送结果状态码，-1 为发送成功，1~4 为各种发送失败
					int statusCode = sendStatus.get(mobile);
					// Codes 1 to 4 show red failure text, while -1 and any other code show green
					// success. For example, 2 gives failure and 0 gives success.
					switch (statusCode) {
					case -1:
						holder.msg_status.setText(Html
								.fromHtml("<font color='green'>发送成功</font>"));
						break;
					case 1:
						holder.msg_status.setText(Html
								.fromHtml("<font color='red'>发送失败</font>"));
						break;
					case 2:
						holder.msg_status.setText(Html
								.fromHtml("<font color='red'>发送失败</font>"));
						break;
					case 3:
						holder.msg_status.setText(Html
								.fromHtml("<font color='red'>发送失败</font>"));
						break;
					case 4:
						holder.msg_status.setText(Html
								.fromHtml("<font color='red'>发送失败</font>"));
						break;
					default:
						holder.msg_status.setText(Html
								.fromHtml("<font color='green'>发送成功</font>"));
					}
				}else{
					//设置为正在发送
					holder.msg_status.setText("正在发送");
				}
			}

		}
		return contentView;
	}

	class CustomerOnClickListener implements android.view.View.OnClickListener {
		public CustomerOnClickListener(int position) {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	}

	private class ViewHolder {
		EditText msg_content;
		TextView msg_title;
		TextView msg_status;
	}
}
