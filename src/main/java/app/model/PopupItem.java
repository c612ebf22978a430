package app.model;

/** 下拉列表的一行 (如 "prjlist" 的项目). */
public class PopupItem {
    public int id;
    public String name;
    public String text;
}
