/*
 * Shows one row per MessageLog from a finished or running send. Each row has a title with the
 * recipient's name and number, the message with the contact-name placeholder filled in, and a send
 * status. The status is read from the log's status_code. The public hide_message flag collapses
 * the message text in every row on the next redraw.
 */
package cx.mmshelper.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cx.mmshelper.R;
import cx.mmshelper.activity.BaseActivity;
import cx.mmshelper.model.MessageLog;

import java.util.ArrayList;

public class LogDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MessageLog> logs;
	private String message;
	/**
	 * Read in getView; after changing it, call notifyDataSetChanged to apply it to visible rows.
	 */
	public boolean hide_message;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;

	private static final String TAG = "LogDetailAdapter";
	private ViewHolder holder;

	public LogDetailAdapter(Context mContext, BaseActivity activity,
			ArrayList<MessageLog> logs) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
		// The list is kept by reference, so changes the caller makes to it show after
		// notifyDataSetChanged.
		this.logs = logs;

	}
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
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
			// Disabled so the EditText only displays the message and cannot be edited.
			holder.msg_content.setEnabled(false);
			holder.msg_title = (TextView) contentView
					.findViewById(R.id.msg_title);
			holder.msg_status = (TextView) contentView
					.findViewById(R.id.msg_status);
			contentView.setTag(holder);
		}

		MessageLog log = logs.get(position);
		String mobile = log.phone_number;
		String msg_to_send = log.message_content;
		if (holder.msg_content != null) {
			if (log != null) {
				// Html.fromHtml renders the font tag, so the name and number show in that color.
				holder.msg_title.setText(Html.fromHtml("发送到  <font color='#f77108'>"
						+ log.name + "(" + mobile + ")</font>"));
				Log.d("cx","msg_to_send is " + msg_to_send);
				Log.d("cx","log.name is " + log.name);
				// The placeholder is replaced by the contact's name in red, with newlines stripped
				// so the name stays on one line. For example, "Hi }~|联系人名字{|~!" for name "Li"
				// becomes "Hi <font color='red'>Li</font>!". The text is then parsed as HTML.
				msg_to_send = msg_to_send.replace("}~|联系人名字{|~","<font color='red'>"+log.name.replace("\n", "")+"</font>");
				holder.msg_content.setText(Html.fromHtml(msg_to_send));
				if (hide_message) {
					holder.msg_content.setVisibility(View.GONE);
				} else {
					holder.msg_content.setVisibility(View.VISIBLE);
				}
				// An empty or missing code means no result yet, so the row shows "正在发送". Otherwise
				// the code must be a numeric string, since parseInt throws on anything else.
				if (log.status_code != null && !log.status_code.equals("")) {
					int statusCode = Integer.parseInt(log.status_code);
					// -1 为发送成功，1~4 为各种发送失败
					switch (statusCode) {
					// Codes 1 to 4 show red failure text, while -1 and every other value show
					// green success. For example, "3" gives failure and "0" gives success.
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
				} else {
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
