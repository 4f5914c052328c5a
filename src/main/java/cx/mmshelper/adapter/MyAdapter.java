/*
 * Lists phone contacts from a Cursor as rows with an icon, name, number and a MyCheckBox. The
 * constructor copies every cursor row into a list of maps through getList, so the cursor is read
 * only once. Selection lives in checkedPosition as row positions, toggled by MyOnClickListener on
 * each click. getView reapplies it to recycled boxes by setting the check state and swapping the
 * checked or normal background.
 */
package cx.mmshelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cx.mmshelper.R;
import cx.mmshelper.view.MyCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater; 
	private List<Map<String, Object>> list;
	private Cursor cursorPhone;
	/**
	 * getView appends the bound box on every call, so recycled boxes can appear here more than
	 * once.
	 */
	public ArrayList<CheckBox> checkboxes;
	/**
	 * Positions of selected rows; this is the record of selection, since recycled boxes cannot
	 * hold it.
	 */
	public ArrayList<Integer> checkedPosition;
	private Drawable check_normal_bg;
	private Drawable check_checked_bg;

	public MyAdapter(Context context, Cursor cursorPhone) {
		mInflater = LayoutInflater.from(context); 
		this.cursorPhone = cursorPhone;
		// Later changes to the cursor are not reflected, because rows are copied only here.
		list = getList();
		checkboxes = new ArrayList<CheckBox>();
		checkedPosition = new ArrayList<Integer>();
		check_normal_bg = context.getResources().getDrawable(R.drawable.check_box_normal);
		check_checked_bg = context.getResources().getDrawable(R.drawable.check_box_checked);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.listview, null);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.phone = (TextView) view.findViewById(R.id.phone);
			holder.check = (MyCheckBox) view.findViewById(R.id.check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The "img" entry holds a drawable resource id, boxed as Integer by getList.
		holder.img.setBackgroundResource((Integer) list.get(position).get("img"));
		holder.name.setText((String) list.get(position).get("name"));
		holder.phone.setText((String) list.get(position).get("phone"));
		checkboxes.add(holder.check);
		// A new listener bound to this position replaces the one the recycled box had.
		holder.check.setOnClickListener(new MyOnClickListener(position,holder.check));
		// Restores this row's state, because a recycled box may still show another row's check.
		if (checkedPosition.contains(position)) {
			holder.check.setChecked(true);
			if (check_checked_bg != null) {
				holder.check.setBackgroundDrawable(check_checked_bg);
			}
		} else{
			holder.check.setChecked(false);
			if (check_normal_bg != null) {
				holder.check.setBackgroundDrawable(check_normal_bg);
			}
		}
		return view;
	}

	public class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView phone;
		public MyCheckBox check;
	}

	public List<Map<String, Object>> getList() {
		list = new ArrayList<Map<String, Object>>();
		// An empty cursor fails moveToFirst, leaving the list empty.
		if (cursorPhone.moveToFirst()) {
			do {
				Map<String , Object> map = new HashMap<String, Object>();
				map.put("name", cursorPhone.getString(cursorPhone.getColumnIndex(Phone.DISPLAY_NAME)));
				map.put("phone", cursorPhone.getCount() == 0 ? "" : cursorPhone.getString(cursorPhone.getColumnIndex(Phone.NUMBER)));
				map.put("img", R.drawable.img_contacts);
				list.add(map);
			} while (cursorPhone.moveToNext());
		}
		return list;
	}

	class MyOnClickListener implements android.view.View.OnClickListener {
		MyCheckBox checkBox;
		int position;

		public MyOnClickListener(int position, MyCheckBox checkBox) {
			this.checkBox = checkBox;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			/*
			 * 或者在此处直接设置背景图片
			 */
			if (checkBox.isChecked) {
				checkBox.isChecked = false;
				// Boxing the position makes remove(Object) remove the value. With list [5, 3] and
				// position 3 it removes 3, whereas remove(3) would try index 3.
				checkedPosition.remove(new Integer(position));
				if (check_normal_bg != null) {
					checkBox.setBackgroundDrawable(check_normal_bg);
				}
			} else {
				checkBox.isChecked = true;
				checkedPosition.add(new Integer(position));
				if (check_checked_bg != null) {
					checkBox.setBackgroundDrawable(check_checked_bg);
				}
			}
		}

	}
	public ArrayList<CheckBox> getCheckBoxes() {
		return checkboxes;
	}

}
