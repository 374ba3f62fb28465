// Stand-in for the host's service dispatcher: the remote services are not rebuilt, the calls are kept.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DispatchServiceHelper {
    private static final List<List<Object>> CALLS = new ArrayList<>();

    /**
     * This stub always returns null; the real dispatcher returns the invoked service's result.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        CALLS.add(Arrays.asList(cloudId, appId, serviceName, methodName, Arrays.asList(args)));
        return null;
    }

    /** Each call: cloud, app, service, method and its arguments. */
    public static List<List<Object>> getCalls() {
        return CALLS;
    }
}
