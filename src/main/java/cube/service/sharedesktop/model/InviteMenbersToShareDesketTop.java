/*
 * Invite response body holding the desktop and the invited user, with getters only.
 */
package cube.service.sharedesktop.model;

/**
 * 邀请指令的回复数据。
 */
public class InviteMenbersToShareDesketTop {

    private ShareDesktop sd;
    private User user;

    public ShareDesktop getSd() {
        return sd;
    }

    public User getUser() {
        return user;
    }
}
