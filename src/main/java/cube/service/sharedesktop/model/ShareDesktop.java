/*
 * Plain desktop record; the join ack in ShareDesktopExample fills the id, the owner, the host and
 * both ports.
 */
package cube.service.sharedesktop.model;

/**
 * 共享桌面。
 */
public class ShareDesktop {

    public String desktopId;
    public User owner;
    /// 远程桌面的地址与端口
    public String host;
    public int sharePort;
    public int receivePort;
}
