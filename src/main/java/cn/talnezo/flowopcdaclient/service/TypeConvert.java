/*
 * Turns a tag's string value into a typed Java value by its declared data type, then wraps that
 * value in a JIVariant for an OPC write.
 */
package cn.talnezo.flowopcdaclient.service;

import cn.talnezo.flowopcdaclient.model.TagTuple;

import java.math.BigDecimal;

import org.jinterop.dcom.core.JIVariant;

public class TypeConvert {
    /**
     * Checks the runtime type in order and wraps the first match; values from parseValueStr are
     * only String, Boolean, Double or Integer, and a BigDecimal is narrowed to a double.
     */
    public static JIVariant convert(Object val) throws Exception {
        if (val instanceof Integer) {
            return new JIVariant(((Integer) val).intValue());
        } else if (val instanceof Float) {
            return new JIVariant(((Float) val).floatValue());
        } else if (val instanceof Boolean) {
            return new JIVariant(((Boolean) val).booleanValue());
        } else if (val instanceof Double) {
            return new JIVariant(((Double) val).doubleValue());
        } else if (val instanceof Short) {
            return new JIVariant(((Short) val).shortValue());
        } else if (val instanceof Character) {
            return new JIVariant(((Character) val).charValue());
        } else if (val instanceof BigDecimal) {
            return new JIVariant(((BigDecimal) val).doubleValue());
        } else if (val instanceof String) {
            return new JIVariant((String) val);
        } else {
            throw new Exception(
                    "未知写入值类型,转JIVariant类型失败:"
                            + "值:" + val.toString() + "类型:" + val.getClass()
            );
        }
    }

    /*
     * 这里计划输入dataType和value两个，根据不同的datatype对value校验和解析成对应的类型的值。
     * value:tag的值的类型，对于数字而言，流程中的就是number，不像python有float、int、double之分，但是因为第三方有
     * 在这做了区分int和double的操作。
     */
    public static Object parseValueStr(TagTuple tag) throws Exception {
        // 时间和字符串类型可以用json获取到的string的value值，数字类型依据是否有小数点区别自然数和小数
        switch (tag.getDataType().toLowerCase()) {
            // The data type is lowercased first, so Number and NUMBER match too; date values pass
            // through as the raw string.
            case "date":
            case "string":
                return tag.getValueString();
            case "boolean":
                // parseBoolean gives true only for true in any letter case, so yes or 1 become
                // false.
                return Boolean.parseBoolean(tag.getValueString());
            case "number":
                // 只有数字处理，是会有不确定性的。
                if (tag.getValueString().contains(".")) {
                    return Double.parseDouble(tag.getValueString());
                }
                return Integer.parseInt(tag.getValueString());
            default:
                throw new IllegalArgumentException("tag-无效数据类型:" + tag.getDataType());
        }
    }
}
