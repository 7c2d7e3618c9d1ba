/*
 * Holds a one-byte verification code and a settable time, and turns the code into a network
 * Message.
 */
package cube.sharedesktop;

import cube.impl.connector.listener.PacketType;

import genie.core.net.Message;

public class VerificationRequest {

    private byte code;
    private long time;

    public VerificationRequest(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public Message toMessage() {
        byte[] identification = PacketType.Verification.getIdentification();

        // The body is the Verification type's identification bytes followed by the code; the time
        // is not included, so a two-byte identification would give a three-byte body.
        byte[] body = new byte[identification.length + 1];
        for (int i = 0; i < identification.length; ++i) {
            body[i] = identification[i];
        }
        body[identification.length] = this.code;

        return new Message(body);
    }
}
