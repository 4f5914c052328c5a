/*
 * Shows the blesses of one subject, always read back from the local database. onCreate fills the
 * list from what is stored, then starts a server request whose listener hands the parsed blesses
 * to showResult, which stores them and reads the database again. Back, by header button or key,
 * goes through ActivityContainer's history.
 */
package cx.mmshelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cx.mmshelper.App;
import cx.mmshelper.R;
import cx.mmshelper.adapter.BlessListAdapter;
import cx.mmshelper.database.DBAdapter;
import cx.mmshelper.listener.GetBlessListListener;
import cx.mmshelper.model.Bless;
import cx.mmshelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blesses of the subject given as extra "parent_id": those stored before at once, then
 * the server's, once stored.
 */
public class BlessListActivity extends BaseActivity implements View.OnClickListener {
	private DBAdapter dbAdapter;
	private BlessListAdapter adapter;
	private String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bless_list);
		findViewById(R.id.header_back).setOnClickListener(this);
		parentId = getIntent().getStringExtra("parent_id");
		dbAdapter = new DBAdapter();
		dbAdapter.init(this);
		adapter = new BlessListAdapter(this, this);
		// Filled before the adapter is attached, so the first layout already shows the stored
		// rows.
		showBlesses();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// parentId goes into the URL as it stands; a missing extra turns it into the text null.
		HttpHelper.request(App.SERVER + "blesses?parent_id=" + parentId, new GetBlessListListener(this, true));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showResult(Object datas) {
		// Stored first, so the list then shows the whole stored set, not just this answer.
		dbAdapter.insertBlesses((List<Bless>) datas);
		showBlesses();
	}

	private void showBlesses() {
		List<Bless> stored = dbAdapter.queryByParentID(parentId);
		// The adapter gets its own copy, and a null result becomes an empty list.
		adapter.setBless(stored == null ? new ArrayList<Bless>() : new ArrayList<Bless>(stored));
		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		ActivityContainer.curstomBack();
	}

	@Override
	public void onBackPressed() {
		ActivityContainer.curstomBack();
	}
}
