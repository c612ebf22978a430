/*
 * Carries the chosen usage mode between pages through Java serialization. The setters copy a rate
 * in field by field, and the getters expose several values under two names each.
 */
package app.model;

import java.io.Serializable;

/** 选中的使用模式 (洗衣 / 吹风 / 充电), 在页面之间以 "model_chose" 传递. */
public class SelectedModel implements Serializable {
    /**
     * Every field is a String or an int, so the whole object serializes with no further
     * Serializable members.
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
    private int type;

    /**
     * power, unit, unitPrice, minValue, maxValue and step can be set but have no getters in this
     * class; they still travel with the serialized object.
     */
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setPrice(String price) { this.price = price; }
    public void setTime(String time) { this.time = time; }
    public void setPower(String power) { this.power = power; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setDescription(String description) { this.description = description; }
    public void setUnitPrice(String unitPrice) { this.unitPrice = unitPrice; }
    public void setMinValue(String minValue) { this.minValue = minValue; }
    public void setMaxValue(String maxValue) { this.maxValue = maxValue; }
    public void setStep(String step) { this.step = step; }

    /**
     * getName and getModelName return name, getPrice and getMoney return price, and getTime and
     * getTimeLimit return time.
     */
    public String getName() { return name; }
    public String getModelName() { return name; }
    public String getPrice() { return price; }
    public String getMoney() { return price; }
    public String getTime() { return time; }
    public String getTimeLimit() { return time; }
    public String getDescription() { return description; }
    public int getType() { return type; }
    /**
     * Returns id under another name.
     */
    public String getXfMonth() { return id; }
}
