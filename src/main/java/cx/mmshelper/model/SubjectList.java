/*
 * Bundles Subject entries with a count and time, both strings.
 */
package cx.mmshelper.model;

import java.util.List;

public class SubjectList {

	public String total_count;
	public String sys_date_time;
	public List<Subject> all_subject;


}
