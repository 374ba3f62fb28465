/*
 * Maps the type names in a GPT answer to a display string and to the designer field type used when
 * a layout is built. Both public methods go through GPTFieldType.of, so they always agree on the
 * type, e.g. basedata gives BASEDATA and BasedataField.
 */
package kd.bos.newdevportal.gpt;

import kd.bos.dataentity.resource.ResManager;

/**
 * GPT字段类型：显示名称，以及创建布局时对应的字段类型；未知类型按文本处理
 */
public class FieldTypeFactory {
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

    private enum GPTFieldType {
        TEXT("文本", "FieldTypeFactory_0", "TextField"),
        INTEGER("整数", "FieldTypeFactory_1", "IntegerField"),
        DECIMAL("小数", "FieldTypeFactory_2", "DecimalField"),
        DATE("日期", "FieldTypeFactory_3", "DateField"),
        BOOLEAN("布尔", "FieldTypeFactory_4", "CheckBoxField"),
        BASEDATA("基础资料", "FieldTypeFactory_5", "BasedataField");

        private final String display;
        private final String resourceId;
        private final String fieldType;

        GPTFieldType(String display, String resourceId, String fieldType) {
            this.display = display;
            this.resourceId = resourceId;
            this.fieldType = fieldType;
        }

        /**
         * Matches the constant names, not the display strings, ignoring case, so Integer and
         * integer both give INTEGER; null matches nothing and gives TEXT.
         */
        private static GPTFieldType of(String type) {
            for (GPTFieldType value : values()) {
                if (value.name().equalsIgnoreCase(type)) {
                    return value;
                }
            }
            return TEXT;
        }
    }

    public static String getDataTypeDisplay(String type) {
        GPTFieldType fieldType = GPTFieldType.of(type);
        // The Chinese string is the default text that loadKDString gets for the constant's
        // resource id in this plugin's resource project.
        return ResManager.loadKDString(fieldType.display, fieldType.resourceId, BOS_DEVPORTAL_NEW_PLUGIN);
    }

    /**
     * 创建布局时字段的类型，如 TextField
     */
    public static String getFieldType(String type) {
        return GPTFieldType.of(type).fieldType;
    }
}
