/*
 * Stand-in for the reply envelope of the engine's REST API (the REST API is not here).
 */
package cube.data.model.common;

public class ResultData<T> {

    public State state;
    public T data;

    public static class State {
        public int code;
        public String desc;
    }
}
