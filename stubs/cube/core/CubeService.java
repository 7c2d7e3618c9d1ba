/*
 * Stand-in for the engine's service contract (the engine is not here).
 */
package cube.core;

import cube.impl.license.CubeLicense;

public interface CubeService {

    public void start();

    public void stop();

    public void setLicense(CubeLicense license);
}
