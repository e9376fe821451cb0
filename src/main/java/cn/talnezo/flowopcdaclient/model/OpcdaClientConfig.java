/*
 * Carries one write request parsed from JSON: the inherited connection settings pick the server,
 * tags lists the values to write, and idle, in seconds, may lengthen how long the connection stays
 * open.
 */
package cn.talnezo.flowopcdaclient.model;

import java.util.List;

public class OpcdaClientConfig extends ConnectionSetting {
    // 服务器连接空闲时间，该次写入后相应的秒数后关闭该连接
    private Integer idle;
    // 要写入的点和值
    private List<TagTuple> tags;

    public Integer getIdle() {
        return idle;
    }

    public void setIdle(Integer idle) {
        this.idle = idle;
    }

    public List<TagTuple> getTags() {
        return tags;
    }

    public void setTags(List<TagTuple> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "{ idle='" + getIdle() + "', tags='" + getTags() + "'}";
    }

}
