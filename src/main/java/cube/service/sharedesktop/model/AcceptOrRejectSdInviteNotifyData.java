/*
 * Response body naming the desktop, the user the action came from and the user it concerns. The
 * class only exposes getters; nothing in it sets the fields.
 */
package cube.service.sharedesktop.model;

/**
 * 接受、拒绝邀请与销毁指令的回复数据。
 */
public class AcceptOrRejectSdInviteNotifyData {

    private ShareDesktop sd;
    private User from;
    private User user;

    public ShareDesktop getSd() {
        return sd;
    }

    public User getFrom() {
        return from;
    }

    public User getUser() {
        return user;
    }
}
