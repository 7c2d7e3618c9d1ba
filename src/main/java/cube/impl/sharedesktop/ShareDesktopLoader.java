package cube.impl.sharedesktop;

import cube.core.EngineRoot;
import cube.service.CubeEngine;
import cube.service.sharedesktop.ShareDesktopService;
import cube.sharedesktop.ShareDesktopClient;

/**
 * 共享桌面的加载器，本类被加载时向 Cube 引擎注册共享桌面服务。
 *
 */
public class ShareDesktopLoader {

    static {
        ((EngineRoot)CubeEngine.getInstance()).register(ShareDesktopService.class, ShareDesktopClient.class);
    }
}
