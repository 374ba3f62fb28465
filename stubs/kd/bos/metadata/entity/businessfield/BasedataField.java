// Stand-in for the host's basedata field: refers to a basedata's metadata, whose properties it may carry.
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<Object> {
    private final EntityMetadata refBaseEntityMeta;
    private final List<RefProp> refProps;

    public BasedataField(String id, String key, String name, String parentId, String columnName,
                         EntityMetadata refBaseEntityMeta, RefProp... refProps) {
        super(id, key, name, parentId, columnName, Types.BIGINT);
        this.refBaseEntityMeta = refBaseEntityMeta;
        this.refProps = Arrays.asList(refProps);
    }

    public EntityMetadata getRefBaseEntityMeta() {
        return refBaseEntityMeta;
    }

    public List<RefProp> getRefProps() {
        return refProps;
    }
}
