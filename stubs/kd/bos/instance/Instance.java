// Stand-in for the host's instance information: the cluster name comes from the system property "clusterName".
package kd.bos.instance;

public class Instance {
    public static String getClusterName() {
        return System.getProperty("clusterName", "local");
    }
}
