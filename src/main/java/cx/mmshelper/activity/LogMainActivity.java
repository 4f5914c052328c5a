/*
 * Builds one summary row per send batch from the stored send log and opens that batch's details on
 * tap.
 */
package cx.mmshelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cx.mmshelper.R;
import cx.mmshelper.adapter.LogMainItemAdapter;
import cx.mmshelper.database.DBAdapter;
import cx.mmshelper.model.LogMainModel;
import cx.mmshelper.model.MessageLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The send log: one row per batch, newest first. Tapping one lists its recipients.
 */
public class LogMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_main);
		DBAdapter dbAdapter = new DBAdapter();
		dbAdapter.init(this);
		ArrayList<LogMainModel> batches = new ArrayList<LogMainModel>();
		// The log holds one row per recipient; seen keeps only the first row met for each log_id,
		// so a batch sent to three numbers yields one summary, its text and date taken from that
		// first row.
		Set<Integer> seen = new HashSet<Integer>();
		for (MessageLog log : dbAdapter.queryAllLogs()) {
			if (seen.add(log.log_id)) {
				int[] counts = dbAdapter.getTotalAndSucCountByLogId(log.log_id);
				// The two counts go in the opposite order of the array: counts[1] first, then
				// counts[0].
				batches.add(new LogMainModel(counts[1], counts[0], log.message_content, log.date, log.log_id, log._id));
			}
		}
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new LogMainItemAdapter(this, batches));
		listView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LogDetailsActivity.class);
		// The list's long row id is narrowed to int to match getIntExtra in LogDetailsActivity,
		// which is screen 4 of ActivityContainer.
		intent.putExtra("log_id", (int) id);
		ActivityContainer.showActivity(4, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityContainer.curstomBack();
	}
}
