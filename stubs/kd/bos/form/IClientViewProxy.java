// Stand-in for the host's client proxy: queues an action for the page's client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
