// Stand-in for the host's request context: the account the request runs in (system property "accountId").
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private final String accountId = System.getProperty("accountId", "0");

    public static RequestContext get() {
        return CURRENT;
    }

    public String getAccountId() {
        return accountId;
    }
}
