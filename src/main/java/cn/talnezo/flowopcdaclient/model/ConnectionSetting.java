package cn.talnezo.flowopcdaclient.model;

import com.alibaba.fastjson.JSON;

/**
 * The fields of a request that name one OPC DA server connection.
 */
public class ConnectionSetting {
    // 服务器地址
    private String host;
    private String user;
    private String password;
    private String domain;
    // 服务器的ProgId
    private String progId;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    /**
     * Names one server connection: the same host, progId, domain and user give the same key. It
     * is logged, so it holds no password.
     */
    public String connectionKey() {
        return JSON.toJSONString(new String[] {getHost(), getProgId(), getDomain(), getUser()});
    }
}
