/*
 * Shows the subject names kept in the local database and opens a subject's blesses on tap.
 * onCreate lists what is stored, then requests the server's subjects; the listener passes the
 * parsed list to showResult, which stores it and rebuilds the rows from the database. The field
 * subjects holds the list the rows were built from, so a tapped position indexes it directly.
 */
package cx.mmshelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cx.mmshelper.App;
import cx.mmshelper.R;
import cx.mmshelper.database.DBAdapter;
import cx.mmshelper.listener.GetSubjectListListener;
import cx.mmshelper.model.Subject;
import cx.mmshelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subjects: those stored before at once, then the server's, once stored. Tapping one
 * shows its blesses.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private DBAdapter dbAdapter;
	private ListView listView;
	/**
	 * Replaced by each showSubjects call; row n shows subjects.get(n).name.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		dbAdapter = new DBAdapter();
		dbAdapter.init(this);
		showSubjects();
		HttpHelper.request(App.SERVER + "subjects", new GetSubjectListListener(this, true));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showResult(Object datas) {
		dbAdapter.insertSubjects((List<Subject>) datas);
		showSubjects();
	}

	private void showSubjects() {
		List<Subject> stored = dbAdapter.queryAllSubject();
		subjects = stored == null ? new ArrayList<Subject>() : stored;
		List<String> names = new ArrayList<String>();
		for (Subject s : subjects) {
			names.add(s.name);
		}
		// A new adapter on each call redraws the whole list; each row puts one name into view name
		// of subject_list_item.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.subject_list_item, R.id.name, names));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subject subject = subjects.get(position);
		Intent intent = new Intent(this, BlessListActivity.class);
		// Screen 1 of ActivityContainer is BlessListActivity, which reads this extra as the
		// subject whose blesses it lists.
		intent.putExtra("parent_id", subject.id);
		ActivityContainer.showActivity(1, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityContainer.curstomBack();
	}
}
