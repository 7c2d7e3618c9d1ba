/*
 * Public API of the share-desktop feature: listener registration, commands on desktops identified
 * by string ids, and queries answered through CubeCallback. Commands return nothing; in
 * ShareDesktopExample, joinDesktop and quitDesktop only send a command through ConnectionService.
 * Their outcome arrives later as a listener callback, once the server's ack is received.
 */
package cube.service.sharedesktop;

import android.view.View;

import cube.service.common.CubeCallback;
import cube.service.sharedesktop.model.QueryShareDeskeTop;
import cube.service.sharedesktop.model.ShareDesktop;

import java.util.List;

/**
 * 共享桌面服务。
 */
public interface ShareDesktopService {

    public void addListener(ShareDesktopListener listener);

    public void removeListener(ShareDesktopListener listener);

    public void joinDesktop(String desktopId);

    public void syncShareDesktop2(CubeCallback<List<ShareDesktop>> callback);

    public void inviteMembers(String desktopId, List<String> members);

    public void acceptInvite(String desktopId, String from);

    public void rejectInvite(String desktopId, String from);

    public void quitDesktop(String desktopId);

    public void queryShareDesktop(List<Long> ids, CubeCallback<QueryShareDeskeTop> callback);

    /**
     * Both View factories are deprecated, so new callers should not rely on them.
     */
    @Deprecated
    public View detachRemoteView();

    @Deprecated
    public View createEmptyView();

    /**
     * These three methods take notifications about desktop and member changes rather than issuing
     * commands.
     */
    public void onDesktopChanged(String cubeId);

    public void onMemberChanged(String desktopId, String cubeId);

    public void onMemberLeft(String desktopId, String cubeId);
}
