/*
 * Holds one per-number message log row, tied to a summary by log_id.
 */
package cx.mmshelper.model;

public class MessageLog {
	public int _id;
	public String phone_number;
	public String date;
	public String message_id;
	public String status_code;
	public int log_id;
	public String message_content;
	public String name;
	/**
	 * message_content and name are not set here and stay null until assigned.
	 */
	public MessageLog(int _id,String number,String date,String message_id,String status_code,int log_id) {
		this._id=_id;
		this.phone_number=number;
		this.date=date;
		this.message_id=message_id;
		this.status_code=status_code;
		this.log_id=log_id;
	}

}
