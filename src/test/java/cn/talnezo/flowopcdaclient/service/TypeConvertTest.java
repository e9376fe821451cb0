/*
 * Checks TypeConvert on its own. parseValueStr turns a tag's value into a Java value by its data
 * type, and convert wraps that value in the JIVariant type that the server receives.
 */
package cn.talnezo.flowopcdaclient.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.talnezo.flowopcdaclient.model.TagTuple;

import java.math.BigDecimal;

import org.jinterop.dcom.core.JIVariant;
import org.junit.jupiter.api.Test;

class TypeConvertTest {

    private static Object parse(String dataType, Object value) throws Exception {
        TagTuple tag = new TagTuple();
        tag.setDataType(dataType);
        tag.setValue(value);
        return TypeConvert.parseValueStr(tag);
    }

    @Test
    void parseValueStrFollowsTheDataType() throws Exception {
        assertThat(parse("number", 3)).isEqualTo(3);
        // A BigDecimal with a fraction comes out as the Double 3.5, and the type name matches
        // regardless of case.
        assertThat(parse("Number", new BigDecimal("3.5"))).isEqualTo(3.5);
        assertThat(parse("BOOLEAN", "TRUE")).isEqualTo(true);
        // Any text other than true, in any case, gives false rather than an error.
        assertThat(parse("boolean", "yes")).isEqualTo(false);
        assertThat(parse("date", "2026-12-17 08:30:00")).isEqualTo("2026-12-17 08:30:00");
        assertThatThrownBy(() -> parse("float", 1)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void convertPicksTheVariantTypeOfTheValue() throws Exception {
        assertThat(TypeConvert.convert(3).getType()).isEqualTo(JIVariant.VT_I4);
        assertThat(TypeConvert.convert(3.5).getType()).isEqualTo(JIVariant.VT_R8);
        assertThat(TypeConvert.convert(true).getType()).isEqualTo(JIVariant.VT_BOOL);
        assertThat(TypeConvert.convert("on").getType()).isEqualTo(JIVariant.VT_BSTR);
        JIVariant decimal = TypeConvert.convert(new BigDecimal("2.25"));
        assertThat(decimal.getType()).isEqualTo(JIVariant.VT_R8);
        assertThat(decimal.getObjectAsDouble()).isEqualTo(2.25);
        // Types without a variant mapping, such as Long, are refused with a message naming the
        // class.
        assertThatThrownBy(() -> TypeConvert.convert(5L)).hasMessageContaining("java.lang.Long");
    }
}
