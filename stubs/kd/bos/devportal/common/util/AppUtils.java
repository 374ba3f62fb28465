// Stand-in for the host's operation log: hands on to java.util.logging.
package kd.bos.devportal.common.util;

import java.util.logging.Logger;

public class AppUtils {
    public static void addLog(String formId, String opName, String opDescription) {
        Logger.getLogger(AppUtils.class.getName()).info(formId + ": " + opName + ", " + opDescription);
    }
}
