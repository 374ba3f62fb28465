// Stand-in for the host's distributed lock: an in-process lock by name; tryLock answers at once.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Map<String, DLock> HOLDERS = new ConcurrentHashMap<>();
    private final String name;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    public boolean tryLock(long waitMillis) {
        return HOLDERS.putIfAbsent(name, this) == null;
    }

    @Override
    public void close() {
        HOLDERS.remove(name, this);
    }
}
