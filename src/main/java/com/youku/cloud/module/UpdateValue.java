package com.youku.cloud.module;

/**
 * One plugin offered by the update list: its version, the client id it is for ("all" for every
 * client) and the download URL.
 */
public class UpdateValue {
    /**
     * An int that is left unset stays 0, below any positive version.
     */
    private int version;
    private String clientid;
    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
