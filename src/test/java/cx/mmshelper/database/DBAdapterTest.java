/*
 * Checks that DBAdapter stores each subject and each bless only once when the same lists are
 * inserted twice.
 */
package cx.mmshelper.database;

import static org.junit.Assert.assertEquals;

import cx.mmshelper.model.Bless;
import cx.mmshelper.model.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	private static DBAdapter open() {
		DBAdapter db = new DBAdapter();
		db.init(RuntimeEnvironment.getApplication());
		return db;
	}

	@Test
	public void aSubjectOrBlessReceivedTwiceIsStoredOnce() {
		DBAdapter db = open();
		List<Subject> subjects = Arrays.asList(new Subject("2", "1", "", "新年", null, null, null, null, null, null),
				new Subject("1", "2", "", "生日", null, null, null, null, null, null));
		db.insertSubjects(subjects);
		db.insertSubjects(subjects);
		// Inserting the same two subject ids again must leave exactly two rows.
		assertEquals(2, db.queryAllSubject().size());
		List<Bless> blesses = Arrays.asList(new Bless("1", "10", "新年", "a", ""), new Bless("1", "11", "新年", "b", ""));
		db.insertBlesses(blesses);
		db.insertBlesses(blesses);
		// Both blesses have parent id "1", so queryByParentID("1") must see exactly two of them.
		assertEquals(2, db.queryByParentID("1").size());
	}
}
