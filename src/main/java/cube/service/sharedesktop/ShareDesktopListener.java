/*
 * Callbacks for share-desktop events. They cover a desktop's lifecycle (created, invited, invite
 * joined or rejected, connected, quit, destroyed), failures reported as a CubeError, and the
 * remote view's loading and playing states. Listeners are registered with
 * ShareDesktopService.addListener, and ShareDesktopExample logs each callback it receives.
 */
package cube.service.sharedesktop;

import cube.service.common.model.CubeError;
import cube.service.sharedesktop.model.ShareDesktop;
import cube.service.sharedesktop.model.User;

/**
 * 共享桌面监听器。
 */
public interface ShareDesktopListener {

    public void onShareDesktopCreated(ShareDesktop shareDesktop, User from);

    public void onShareDesktopInvited(ShareDesktop shareDesktop, User user);

    public void onShareDesktopInviteJoined(ShareDesktop shareDesktop, User from, User user);

    public void onShareDesktopRejectInvited(ShareDesktop shareDesktop, User from, User user);

    public void onShareDesktopConnectShared(ShareDesktop shareDesktop, User owner, String cubeId);

    public void onShareDesktopQuited(ShareDesktop shareDesktop, User from);

    public void onShareDesktopDestroyed(ShareDesktop shareDesktop, User from);

    public void onShareDesktopFailed(CubeError error);

    public void onRemoteDesktopLoading();

    public void onRemoteDesktopPlay();
}
