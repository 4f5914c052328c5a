/*
 * Plain holder for one bless entry: its own id and content, its parent's id and name, and an icon
 * location.
 */
package cx.mmshelper.model;

public class Bless {
	public String parent_id;
	public String id;
	public String parent_name;
	public String content;
	public String icon_uri;
	 public Bless(){};
	public Bless(String parent_id,String id,String parent_name,String content,String uri){
		this.parent_id=parent_id;
		this.id=id;
		this.parent_name=parent_name;
		this.content=content;
		this.icon_uri=uri;

	}
}
