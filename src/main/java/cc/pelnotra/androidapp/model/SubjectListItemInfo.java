/*
 * Public-field holder for one list entry; SubjectModel creates and keeps these in its second list.
 */
package cc.pelnotra.androidapp.model;

public class SubjectListItemInfo {
    public int ID;
    public int needlogin;
    /**大类型*/
    public int type;
    public int detailtype;
    public String title;
    public String shorttitle;
    public String detailurl;
    public String imageurl;
}
