/*
 * Public-field holder for one banner entry; SubjectModel creates and stores these in its banner
 * list.
 */
package cc.pelnotra.androidapp.model;

public class SubjectBinnerItemInfo {
    public int ID;
    /**banner 是否需要登录的标志*/
    public int needlogin;
    /**banner 大类型*/
    public int type;
    public int detailtype;
    public String title;
    public String shorttitle;
    /**banner跳转web URL*/
    public String detailurl;
    public String imageurl;
}
