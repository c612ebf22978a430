package app.model;

/** 区域 / 楼栋 / 单元 / 房间的一行 ("areainfo" 应答的 arlist). */
public class OrderItem {
    public int id;
    public String name;
    public int level;
    public String label;
    public String defaultLabel;
}
