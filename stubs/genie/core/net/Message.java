/*
 * Stand-in for the network library's message (the library is not here): one datagram's bytes.
 */
package genie.core.net;

public class Message {

    private final byte[] payload;

    public Message(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int length() {
        return this.payload.length;
    }
}
