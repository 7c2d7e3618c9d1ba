/*
 * Response body for create, join and quit, holding the desktop and the user who acted.
 */
package cube.service.sharedesktop.model;

/**
 * 创建、加入与退出指令的回复数据。
 */
public class JoinShareDesketopData {

    private ShareDesktop sd;
    private User from;

    public ShareDesktop getSd() {
        return sd;
    }

    public User getFrom() {
        return from;
    }
}
