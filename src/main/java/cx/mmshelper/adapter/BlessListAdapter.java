/*
 * Shows a list of Bless items, each row holding the item's text, an optional picture and two
 * buttons. The picture is fetched through ImageLoader from the item's icon_uri. One button opens
 * SendMessage with the text, and the other copies the text to the clipboard. Rows are recycled,
 * with their child views cached in a ViewHolder stored as the row's tag.
 */
package cx.mmshelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cx.mmshelper.R;
import cx.mmshelper.activity.ActivityContainer;
import cx.mmshelper.activity.BaseActivity;
import cx.mmshelper.activity.SendMessage;
import cx.mmshelper.model.Bless;

import java.util.ArrayList;

import totem.common.asyncimage.ImageLoader;

public class BlessListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	private static final String TAG = "BlessAdapter";
	private ViewHolder holder;
	/**
	 * Rows shown by the list; getCount and getView read it directly, so it must be set through
	 * setBless before the list asks for rows.
	 */
	private ArrayList<Bless> blesses;
	public ArrayList<Bless> getBless(){
		return blesses;
	}
	
	/**
	 * Only swaps the reference; the caller still has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setBless(ArrayList<Bless> blesses){
		this.blesses = blesses;
	}
	
	
	public BlessListAdapter(Context mContext,BaseActivity activity) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
		// Built from the application context.
		imageLoader=new ImageLoader(activity.getApplicationContext());
		clip=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);//获取剪切板管理服务
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return blesses.size();
	}

	@Override
	public Object getItem(int position) {
		return blesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}
	ClipboardManager clip=null;
	public ImageLoader imageLoader;
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A recycled row already carries its holder as its tag; a new row is inflated and its
		// child views are looked up once, then cached.
		if (contentView != null) {
			holder = (ViewHolder) contentView.getTag();
		} else {
			contentView = mInflater.inflate(R.layout.bless_list_item, null);
			holder = new ViewHolder();
			holder.msg_content = (TextView) contentView
					.findViewById(R.id.msg_content);
			holder.send_to_message = (TextView) contentView.findViewById(R.id.send_to_message);
			holder.copy = (TextView) contentView.findViewById(R.id.copy);
			holder.photo = (ImageView) contentView.findViewById(R.id.photo);
			contentView.setTag(holder);
		}
		Bless model = blesses.get(position);
		if (model != null) {
			holder.msg_content.setText(model.content);
			//设置图片
			if(model.icon_uri != null && !"".equals(model.icon_uri)){
				imageLoader.DisplayImage(model.icon_uri, mActivity, holder.photo);
			}else{
				holder.photo.setImageDrawable(null);
			}
			// A fresh listener is made on every bind and shared by both buttons, which onClick
			// tells apart by view id.
			CustomerOnClickListener listener = new CustomerOnClickListener(position);
			holder.send_to_message.setOnClickListener(listener);
			holder.copy.setOnClickListener(listener);
		}
		return contentView;
	}

	class CustomerOnClickListener implements android.view.View.OnClickListener {
		Bless bless ;
		public CustomerOnClickListener(int position) {
			// The Bless is captured now, so a later click acts on the item bound at this moment,
			// not on whatever sits at this position then.
			bless = blesses.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_to_message:
				Intent intent = new Intent(mContext, SendMessage.class);
				intent.putExtra("content", bless.content);
				// The intent is handed to ActivityContainer rather than started directly, carrying
				// the text under the "content" key.
				ActivityContainer.showActivity(2,intent);
				break;
			case R.id.copy:
				clip.setText(bless.content);
				Toast.makeText(mContext, "短信内容已经复制到剪切板！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private class ViewHolder {
		TextView msg_content;
		TextView send_to_message;
		TextView copy;
		ImageView photo;
	}
}
