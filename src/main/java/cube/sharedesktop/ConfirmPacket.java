package cube.sharedesktop;

public class ConfirmPacket extends Packet {

    /**
     * 文件+批次号
     */
    protected String label;

    /**
     * 是否发送完毕
     * 1 means register receiver successfully and 0 means not ready to receive.
     */
    protected byte confirmFlag;

    /**
     * 索引编号，当flag=0时，该值有效
     */
    protected byte code;

    public ConfirmPacket(String caller, String label, byte confirmFlag, byte code) {
        super(Packet.PacketKind.ConfirmPacket, caller);
        this.label = label;
        this.confirmFlag = confirmFlag;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public byte getCode() {
        return code;
    }
}
