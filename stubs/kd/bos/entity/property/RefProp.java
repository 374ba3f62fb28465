// Stand-in for the host's reference property: a basedata property that a field carries.
package kd.bos.entity.property;

public class RefProp {
    private final String name;

    public RefProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
