/*
 * Extends ShareDesktopListener with "Other" callbacks for invites, joins, rejections and quits
 * that this account made on another of its devices. This lets a listener tell those apart from the
 * same actions taken here.
 */
package cube.service.sharedesktop;

import cube.service.sharedesktop.model.ShareDesktop;
import cube.service.sharedesktop.model.User;

/**
 * 共享桌面扩展监听器，接收本账号在其他终端上的操作同步。
 */
public interface ShareDesktopExtListener extends ShareDesktopListener {

    public void onShareDesktopInvitedOther(ShareDesktop shareDesktop, User user);

    public void onShareDesktopInviteJoinedOther(ShareDesktop shareDesktop, User from, User user);

    public void onShareDesktopRejectInvitedOther(ShareDesktop shareDesktop, User from, User user);

    public void onShareDesktopQuitedOther(ShareDesktop shareDesktop, User from);
}
