/*
 * Query result holding a public list of desktops, which is null until something assigns it.
 */
package cube.service.sharedesktop.model;

import java.util.List;

/**
 * 共享桌面的查询结果。
 */
public class QueryShareDeskeTop {

    public List<ShareDesktop> sds;
}
