/*
 * One usage mode or rate from the "xyms" reply, with every value kept as text. Only status can
 * change after parsing.
 */
package app.model;

/** 使用模式 / 费率的一行 ("xyms" 应答). status "0" = 选中. */
public class ElectricRate {
    /**
     * All values are strings as received, so callers must parse price, limits and step themselves
     * and allow for null.
     */
    private String id;
    private String name;
    private String price;
    private String time;
    private String power;
    private String unit;
    private String description;
    private String unitPrice;
    private String minValue;
    private String maxValue;
    private String step;
    private String hint;
    private String rate;
    private String status;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPrice() { return price; }
    public String getTime() { return time; }
    public String getPower() { return power; }
    public String getUnit() { return unit; }
    public String getDescription() { return description; }
    public String getUnitPrice() { return unitPrice; }
    public String getMinValue() { return minValue; }
    public String getMaxValue() { return maxValue; }
    public String getStep() { return step; }
    public String getHint() { return hint; }
    public String getRate() { return rate; }
    public String getStatus() { return status; }
    /**
     * setSelected and setChecked both write status; passing "0" marks the row as chosen.
     */
    public void setSelected(String status) { this.status = status; }
    public void setChecked(String status) { this.status = status; }
}
