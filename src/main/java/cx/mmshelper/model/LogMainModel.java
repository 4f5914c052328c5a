/*
 * Holds one log summary: total and success counts, a message, a date string and two ids.
 */
package cx.mmshelper.model;

public class LogMainModel {
	public int _id;
	public int total;
	public int suc_count;
	public String message;
	public String date;
	public long log_id;
		/**
		 * Note that _id is the last argument, after log_id.
		 */
		public LogMainModel(int total,int suc_count,String message,String date,long log_id,int _id) {
		this.total=total;
		this.suc_count=suc_count;
		this.message=message;
		this.date=date;
		this.log_id=log_id;
		this._id=_id;

	}

}
