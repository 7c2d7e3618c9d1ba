/*
 * Stand-in for the desktop list of the engine's REST API replies (the REST API is not here).
 */
package cube.data.model.reponse;

import cube.service.sharedesktop.model.ShareDesktop;

import java.util.List;

public class QueryShareDeskeTopData {

    private List<ShareDesktop> sds;

    public List<ShareDesktop> getSds() {
        return this.sds;
    }
}
