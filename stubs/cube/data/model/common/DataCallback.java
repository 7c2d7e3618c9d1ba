/*
 * Stand-in for the engine's REST callback type (the engine's REST API is not here).
 */
package cube.data.model.common;

import retrofit2.Callback;

public interface DataCallback<T> extends Callback<T> {
}
