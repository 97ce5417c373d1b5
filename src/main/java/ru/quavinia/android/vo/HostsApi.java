/*
 * Carries the API host lists and host-to-IP entries. The constructor fills only hosts and
 * backupHosts, leaving both reset flags false and addresses null.
 */
package ru.quavinia.android.vo;

import java.util.List;

/**
 * The API host list as saved and as sent by remote config or a push: hosts, the reset flags, and
 * the host-to-address entries.
 */
public class HostsApi {

    private List<String> hosts;
    private boolean resetHosts;
    private List<Address> addresses;
    private boolean resetAddresses;
    /**
     * Has no getter here; only the constructor sets it.
     */
    private List<String> backupHosts;

    public HostsApi(List<String> hosts, List<String> backupHosts) {
        this.hosts = hosts;
        this.backupHosts = backupHosts;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public boolean isResetHosts() {
        return resetHosts;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public boolean isResetAddresses() {
        return resetAddresses;
    }

    /**
     * One host name paired with its IP string; with no setter or constructor, both stay null
     * unless something outside these methods fills them.
     */
    public static class Address {
        private String host;
        private String ip;

        public String getHost() {
            return host;
        }

        public String getIp() {
            return ip;
        }
    }
}
