/*
 * Stand-in for the network library's session (the library is not here).
 */
package genie.core.net;

public class Session {

    private final Long id;

    public Session(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }
}
