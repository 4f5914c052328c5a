/*
 * Shows the log rows of one send batch, read once from the database in onCreate and handed to
 * LogDetailAdapter; the header button and the back key both return through ActivityContainer.
 */
package cx.mmshelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cx.mmshelper.R;
import cx.mmshelper.adapter.LogDetailAdapter;
import cx.mmshelper.database.DBAdapter;

/**
 * The recipients of the send batch given as extra "log_id", with their results.
 */
public class LogDetailsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_details);
		findViewById(R.id.header_back).setOnClickListener(this);
		DBAdapter dbAdapter = new DBAdapter();
		// A missing log_id extra reads as 0, so the query then asks for batch 0.
		dbAdapter.init(this);
		((ListView) findViewById(R.id.list)).setAdapter(new LogDetailAdapter(this, this,
				dbAdapter.queryLogsByLogId(getIntent().getIntExtra("log_id", 0))));
	}

	public void onClick(View v) {
		ActivityContainer.curstomBack();
	}

	@Override
	public void onBackPressed() {
		ActivityContainer.curstomBack();
	}
}
