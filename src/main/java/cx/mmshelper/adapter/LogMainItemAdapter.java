/*
 * Shows one summary row per LogMainModel for a past send batch. Each row shows the total and
 * successful counts, the message with each contact-name placeholder drawn as an inline image, and
 * the send time formatted from a millisecond timestamp. Images in the HTML are resolved by the
 * shared imageGetter, which loads drawables by resource id from mContext.
 */
package cx.mmshelper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cx.mmshelper.R;
import cx.mmshelper.model.LogMainModel;

import java.util.ArrayList;
import java.util.Date;

public class LogMainItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<LogMainModel> logMains;
	
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Static and shared by all instances; every constructor call overwrites it with the first
	 * character of the text Html produces for the image tag.
	 */
	public static char CHAR_CONTACT;

	public LogMainItemAdapter(Context context,
			ArrayList<LogMainModel> logMains) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.logMains = logMains;
		// src 为图片的资源 id
		CHAR_CONTACT = Html.fromHtml("<img src='" + R.drawable.img_contacts + "'/>",imageGetter,null).toString().charAt(0);
	}
	

	public void fillData(ArrayList<LogMainModel> logMains) {
		// Only swaps the reference; call notifyDataSetChanged afterwards.
		this.logMains = logMains;
	}

	public ArrayList<LogMainModel> getLogMains() {
		return logMains;
	}

	@Override
	public int getCount() {
		return logMains.size();
	}

	@Override
	public Object getItem(int position) {
		return logMains.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the id is the row's log_id, not its position.
		return logMains.get(position).log_id;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView != null) {
			holder = (ViewHolder) contentView.getTag();
		} else {
			contentView = mInflater.inflate(R.layout.log_main_item, null);
			holder = new ViewHolder();
			holder.txt_count = (TextView) contentView
					.findViewById(R.id.txt_count);
			holder.txt_message = (TextView) contentView
					.findViewById(R.id.txt_message);
			holder.txt_date = (TextView) contentView.findViewById(R.id.txt_date);
			contentView.setTag(holder);
		}
		LogMainModel logModel = logMains.get(position);
		if (logModel != null) {
			// Failures are derived as total minus suc_count, so total 10 with 7 successes shows 3
			// failures.
			holder.txt_count.setText(Html.fromHtml("总共发送给 <font color='#577108'>"
					+ logModel.total + "</font> 个好友，成功 <font color='#577108'>"
					+ logModel.suc_count + "</font>个.失败<font color='red'>"
					+ (logModel.total - logModel.suc_count) + "</font>个."));
			// Each placeholder is swapped for a plain marker and the text is split on that marker.
			// An image is then appended between pieces. For example, "Dear }~|联系人名字{|~, hi" splits
			// into "Dear " and ", hi", giving "Dear ", image, ", hi". Trailing empty pieces are
			// kept, so a placeholder at the very end still shows.
			String message = logModel.message.replace("}~|联系人名字{|~","~联`系`人`名字~");
			String[] pieces = message.split("~联`系`人`名字~", -1);
			// Cleared first because a recycled view still holds the previous row's text, and the
			// loop only appends.
			holder.txt_message.setText("");
			for(int i=0;i<pieces.length;i++){
				holder.txt_message.append(pieces[i]);
				if(i != pieces.length-1){
					holder.txt_message.append(Html.fromHtml("<img src='" + R.drawable.img_contacts + "'/>",imageGetter,null));
				}
			}

			Date date = new Date();
			// date holds epoch milliseconds as a string; parseLong throws if it is not numeric.
			date.setTime(Long.parseLong(logModel.date));
			// Date months count from zero, so March (2) becomes "03". Month, day, hour and minute
			// are padded to two digits, and the year is offset from 1900.
			String month = date.getMonth() + 1 + "";
			if(date.getMonth()+1<10){
				month = "0"+month;
			}
			String day = date.getDate()+"";
			if(date.getDate()<10){
				day = "0"+day;
			}
			String hour = date.getHours()+"";
			if(date.getHours()<10){
				hour = "0"+hour;
			}
			String minute = date.getMinutes()+"";
			if(date.getMinutes()<10){
				minute = "0"+minute;
			}
			holder.txt_date.setText((date.getYear() + 1900) + "-"
					+ month + "-"
					+ day + "      "
					+ hour + ":"
					+ minute);
		}
		return contentView;
	}

	class ViewHolder {
		TextView txt_count;
		TextView txt_message;
		TextView txt_date;
	}
	
	 /**
	  * Parses the src attribute as a resource id and loads that drawable. It sets the drawable's
	  * bounds to its intrinsic size, because a drawable with empty bounds draws nothing.
	  */
	 Html.ImageGetter imageGetter = new Html.ImageGetter() {
	        @Override
	        public Drawable getDrawable(String source) {
	            int id = Integer.parseInt(source);
	            //根据id从资源文件中获取图片对象
	            Drawable d = mContext.getResources().getDrawable(id);
	            d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
	            return d;
	        }
	    }; 
}
