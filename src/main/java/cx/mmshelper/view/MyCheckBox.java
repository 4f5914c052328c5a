package cx.mmshelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose ticked state, as MyAdapter keeps it, is the public field isChecked.
 */
public class MyCheckBox extends CheckBox {
	public boolean isChecked;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
