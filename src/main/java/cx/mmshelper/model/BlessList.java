/*
 * Bundles Bless entries with a count and time, both strings.
 */
package cx.mmshelper.model;

import java.util.List;

public class BlessList {

	public String total_count;
	public String sys_date_time;
	public List<Bless> all_bless;

}
