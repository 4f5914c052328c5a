/*
 * Plain holder for a subject entry whose fields, counts and times included, are all strings.
 */
package cx.mmshelper.model;

public class Subject {
	public String total_count;
	public String id;
	public String icon_uri;
	public String name;
	public String flag;
	public String updateFlag;
	public String isShow;
	public String orderNo;
	public String lastUpdateTime;
	public String contentLastUpdateTime;
	public Subject(){
		
	}
	/**
	 * Each argument goes to the field of the same name, in declaration order; the no-argument
	 * constructor leaves every field null.
	 */
	public Subject(String total_count,
			 String id,
			 String icon_uri,
			 String name, 
			 String flag, 
			 String updateFlag, 
			 String isShow, 
			 String orderNo,	
			 String lastUpdateTime, 
			 String contentLastUpdateTime) {
		this.total_count = total_count;
		this.id = id;
		this.icon_uri = icon_uri;
		this.name = name;
		this.flag = flag;
		this.updateFlag = updateFlag;
		this.isShow = isShow;
		this.orderNo = orderNo;
		this.lastUpdateTime = lastUpdateTime;
		this.contentLastUpdateTime = contentLastUpdateTime;

	}

}
