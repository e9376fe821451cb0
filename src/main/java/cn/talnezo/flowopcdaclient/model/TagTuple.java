package cn.talnezo.flowopcdaclient.model;

/**
 * One tag of a request: the item to write, its value as parsed from the JSON, and its data type.
 */
public class TagTuple {
    private String itemId;
    // json中的值：数字、布尔或字符串
    private Object value;
    // string、date、boolean、number
    private String dataType;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * The value as text, for TypeConvert.parseValueStr; null when the value is missing.
     */
    public String getValueString() {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return "{ itemId='" + getItemId() + "', value='" + getValue() + "', dataType='" + getDataType() + "'}";
    }

}
