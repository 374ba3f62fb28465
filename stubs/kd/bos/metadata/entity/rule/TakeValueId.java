// Stand-in for the host's take-value pair: a target field and the source it takes its value from.
package kd.bos.metadata.entity.rule;

public class TakeValueId {
    private String targetField;
    private String srcField;
    private String targetFieldName;
    private String srcFieldName;

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public String getSrcField() {
        return srcField;
    }

    public void setSrcField(String srcField) {
        this.srcField = srcField;
    }

    public void setTargetFieldName(String targetFieldName) {
        this.targetFieldName = targetFieldName;
    }

    public void setSrcFieldName(String srcFieldName) {
        this.srcFieldName = srcFieldName;
    }
}
