package cube.sharedesktop;

import cube.impl.connection.Service;

/**
 * 共享桌面的动作名称常量。
 *
 */
public class SharedDesktopMessages extends Service {
    /**
     * Key under which request parameters are carried.
     */
    public final static String PARAM = "param";  // 请求参数



    /**
     * Request that creates a shared desktop; the ack and notify below follow the same name with a
     * suffix.
     */
    public final static String CREATE_SD = "create-sd";  
    public final static String CREATE_SD_ACK = "create-sd-ack";  // ACK，与 {@link #CREATE_SD} 对应。
    public final static String CREATE_SD_NOTIFY = "create-sd-notify";  // 创建的通知


    // #share
    public final static String SHARE = "share";
    /**
     * Reply to SHARE.
     */
    public final static String SHARE_ACK = "share-ack";








    /**
     * Request to join an existing shared desktop.
     */
    public final static String JOIN_SD = "join-sd";
    public final static String JOIN_SD_ACK = "join-sd-ack";  // ACK，与 {@link #JOIN_SD} 对应。
    public final static String JOIN_SD_SYNC = "join-sd-sync";  // 主动通知
    public final static String JOIN_SD_NOTIFY = "join-sd-notify";  // 主动通知





    /**
     * Request to leave a shared desktop.
     */
    public final static String QUIT_SD = "quit-sd";
    public final static String QUIT_SD_ACK = "quit-sd-ack";  // ACK，与 {@link #QUIT_SD} 对应。
    public final static String QUIT_SD_NOTIFY = "quit-sd-notify";  // 主动通知，与 {@link #QUIT_SD} 对应。
    public final static String QUIT_SD_SYNC = "quit-sd-sync";  // 主动通知




    /**
     * Request to query a desktop; answered only by its ack.
     */
    public final static String QUERY_DESKTOP = "query-desktop";
    public final static String QUERY_DESKTOP_ACK = "query-desktop-ack";  // ACK，与 {@link #QUERY_DESKTOP} 对应。




    /**
     * Invite another party to a shared desktop; the invitee answers with ACCEPT_SD_INVITE or
     * REJECT_SD_INVITE.
     */
    public final static String INVITE_SD = "invite-sd";
    public final static String INVITE_SD_ACK = "invite-sd-ack";  // ACK，与 {@link #INVITE_SD} 对应。
    public final static String INVITE_SD_NOTIFY = "invite-sd-notify";
    public final static String INVITE_SD_SYNC = "invite-sd-sync";






    /**
     * Request to close a shared desktop.
     */
    public final static String DESTROY_SD = "destroy-sd";
    public final static String DESTROY_SD_ACK = "destroy-sd-ack";  // ACK，与 {@link #DESTROY_SD} 对应。
    public final static String DESTROY_SD_NOTIFY = "destroy-sd-notify";  // 告知关闭共享桌面
    public final static String DESTROY_SD_SYNC = "destroy-sd-sync";  // 主动通知








    /**
     * Answer to INVITE_SD declining the invitation.
     */
    public final static String REJECT_SD_INVITE = "reject-sd-invite";
    public final static String REJECT_SD_INVITE_ACK = "reject-sd-invite-ack";  // {@link #REJECT_SD_INVITE} 对应。
    public final static String REJECT_SD_INVITE_SYNC = "reject-sd-invite-sync";  // 同步通知，{@link #REJECT_SD_INVITE} 对应
    public final static String REJECT_SD_INVITE_NOTIFY = "reject-sd-invite-notify";  // 拒绝共享通知








    /**
     * Answer to INVITE_SD accepting the invitation.
     */
    public final static String ACCEPT_SD_INVITE = "accept-sd-invite";
    public final static String ACCEPT_SD_INVITE_ACK = "accept-sd-invite-ack";  // ACK，与 {@link #ACCEPT_SD_INVITE} 对应。
    public final static String ACCEPT_SD_INVITE_SYNC = "accept-sd-invite-sync";  // 同步通知，与 {@link #ACCEPT_SD_INVITE} 对应。
    public final static String ACCEPT_SD_INVITE_NOTIFY = "accept-sd-invite-notify";  // 接受/同意共享通知，{@link #ACCEPT_SD_INVITE} 对应
    





    /**
     * Request by a party asking to be admitted; answered with ACCEPT_SD_APPLY_JOIN or
     * REJECT_SD_JOIN_APPLY.
     */
    public final static String APPLY_JOIN_SD = "apply-join-sd";
    public final static String APPLY_JOIN_SD_ACK = "apply-join-sd-ack";  // ACK，与 {@link #APPLY_JOIN_SD} 对应
    public final static String APPLY_JOIN_SD_SYNC = "apply-join-sd-sync"; // 主动通知
    public final static String APPLY_JOIN_SD_NOTIFY = "apply-join-sd-notify";  // 申请加入通知
    






    /**
     * The request name orders its words as "join-apply", while its ack, sync and notify use
     * "apply-join"; match the strings exactly.
     */
    public final static String REJECT_SD_JOIN_APPLY = "reject-sd-join-apply";
    public final static String REJECT_SD_APPLY_JOIN_ACK = "reject-sd-apply-join-ack";  // {@link #REJECT_SD_JOIN_APPLY} 对应
    public final static String REJECT_SD_APPLY_JOIN_SYNC = "reject-sd-apply-join-sync";  // {@link #REJECT_SD_JOIN_APPLY} 对应
    public final static String REJECT_SD_APPLY_JOIN_NOTIFY = "reject-sd-apply-join-notify";  // 通知拒绝




    /**
     * Admits a party that sent APPLY_JOIN_SD.
     */
    public final static String ACCEPT_SD_APPLY_JOIN = "accept-sd-apply-join";
    public final static String ACCEPT_SD_APPLY_JOIN_ACK = "accept-sd-apply-join-ack";  // ACK，与 {@link #ACCEPT_SD_APPLY_JOIN} 对应
    public final static String ACCEPT_SD_APPLY_JOIN_SYNC = "accept-sd-apply-join-sync";  //同步通知 与 {@link #ACCEPT_SD_APPLY_JOIN} 对应
    public final static String ACCEPT_SD_APPLY_JOIN_NOTIFY = "accept-sd-apply-join-notify";  // 通知同意申请加入




}
