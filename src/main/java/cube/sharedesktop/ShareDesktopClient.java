/*
 * Runs the client side of desktop sharing. Join, invite, accept, reject and quit requests become
 * JSON commands sent through ConnectionService, and the service's ack, sync and notify replies
 * come back through dispatchAction. Their handlers update the shared shareDesktop field and notify
 * registered ShareDesktopListeners through UIHandler. A successful join ack opens a socket through
 * the connector; when that session opens, startReading builds a ReorderBuffer, fed by
 * onPacketReceived, and a reader thread that groups frame packets, decodes them into PageFrames
 * and hands them to RemoteView. start must run first, since it creates the connector, buffers,
 * scheduler and view; leaving goes through disconnectService, reached from quit, destroy and the
 * quit timeout.
 */
package cube.sharedesktop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cube.core.CubeService;
import cube.data.api.ApiFactory;
import cube.data.model.common.DataCallback;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.QueryShareDeskeTopData;
import cube.data.repository.CubeRepository;
import cube.impl.connection.ConnectionListener;
import cube.impl.connection.ConnectionService;
import cube.impl.connector.ConnectorService;
import cube.impl.connector.listener.ConnectorPacketListener;
import cube.impl.connector.listener.DataPacket;
import cube.impl.license.CubeLicense;
import cube.impl.sharedesktop.remoteview.RemoteView;
import cube.service.CubeEngine;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.common.model.CubeErrorCode;
import cube.service.sharedesktop.ShareDesktopExtListener;
import cube.service.sharedesktop.ShareDesktopListener;
import cube.service.sharedesktop.ShareDesktopService;
import cube.service.sharedesktop.model.AcceptOrRejectSdInviteNotifyData;
import cube.service.sharedesktop.model.InviteMenbersToShareDesketTop;
import cube.service.sharedesktop.model.JoinShareDesketopData;
import cube.service.sharedesktop.model.QueryShareDeskeTop;
import cube.service.sharedesktop.model.ShareDesktop;
import cube.utils.GsonUtil;
import cube.utils.SpUtil;
import cube.utils.ThreadUtil;
import cube.utils.UIHandler;
import cube.utils.log.LogUtil;

import genie.api.TalkError;
import genie.core.net.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ShareDesktopClient implements CubeService, ConnectionListener, cube.impl.connector.listener.ConnectionListener, ConnectorPacketListener, ShareDesktopService, RenderListener {

    /**
     * Log tag for most messages here; several handlers and the reader thread log under "==="
     * instead.
     */
    private static final String TAG = "fldyrd";

    private Context context = null;
    /**
     * Created in start with the argument 100 and null until then, which is why disconnectService
     * and stop check it before use.
     */
    private ConnectorServiceImpl connector = null;
    /**
     * Created in start; the reader thread passes every decoded PageFrame to it, and
     * detachRemoteView hands the same instance to the caller.
     */
    private RemoteView remoteView = null;

    private Session session;
    /**
     * The desktop most recently reported by any handler: each ack, sync or notify that parses a
     * desktop overwrites it, and onConnectionOpened, disconnectService and quitDesktop read
     * whatever value is current at that moment.
     */
    private ShareDesktop shareDesktop;

    private String desktopId;
    /**
     * Partial full-frame groups keyed by label followed by zIndex; the maps are created in start
     * and read and written only by the reader thread.
     */
    private ConcurrentHashMap<String, GroupCache<FramePacket2>> frameBuffers;
    /**
     * Same role as frameBuffers but for differential frame packets, kept in a separate map so the
     * two packet kinds never share a cache.
     */
    private ConcurrentHashMap<String, GroupCache<DifferentialFramePacket>> differentialBuffers;
    /**
     * Rebuilt by startReading for every opened session; onPacketReceived inserts into it and the
     * reader thread blocks on it in awaitReady.
     */
    private ReorderBuffer frameReader;
    /**
     * Loop flag for the reader thread. connectRemoteDesktop sets it to true; disconnectService and
     * stop set it to false.
     */
    private volatile boolean reading;

    /**
     * Changed only by handleStatusPacket: an apply packet moves StartingUpConnected to
     * AlreadyConnected, and a leave packet disconnects only from AlreadyConnected.
     */
    private ConnectionState state = ConnectionState.NotStartedConnected;
    /**
     * One Timer thread for the client's whole life, used only to schedule quit timeout tasks.
     */
    private final Timer timer = new Timer();

    /**
     * Single-thread scheduler made in start and given to each ReorderBuffer; stop shuts it down.
     */
    private ScheduledExecutorService scheduler;
    private CubeLicense license;

    private ConcurrentHashMap<String, String> extras = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, CubeCallback<ShareDesktop>> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Notified by index inside posted runnables, so the list as it stands when a runnable runs
     * decides who is called. addListener skips nulls and listeners already present, so each
     * listener hears an event once.
     */
    @VisibleForTesting
    public List<ShareDesktopListener> listeners = new ArrayList<>();

    /**
     * Holds only the newest quit timeout; a second quitDesktop replaces the reference, so
     * onQuitAck can cancel only that latest task.
     */
    private TimerTask quitTimeoutTask;

    /**
     * Any message, whatever its what value, ends the connection through disconnectService. Built
     * with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this client, and that thread runs the timeout.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            disconnectService();
        }
    };


    /**
     * Only stores the context; the connector, view, buffers and scheduler are not made until
     * start.
     */
    public ShareDesktopClient(Context context) {
        this.context = context;
        LogUtil.i(TAG, "ShareDesktopService:new");
    }

    @Override
    public void start() {
        // The connector reports both packets and connection events back to this client, so it is
        // the entry point for frames and for session open.
        connector = new ConnectorServiceImpl(100);
        connector.setPacketListener(this);
        connector.setConnectionListener(this);

        // Fresh maps on each start, so partial frame groups from an earlier run are dropped rather
        // than completed.
        frameBuffers = new ConcurrentHashMap<>();
        differentialBuffers = new ConcurrentHashMap<>();
        scheduler = Executors.newScheduledThreadPool(1);

        remoteView= new RemoteView(context);
        remoteView.setRemoteViewListener(this);

        // Registered under the service name; stop removes the same key, so start and stop must use
        // matching names.
        ConnectionService.getInstance().addConnectionListener("ShareDesktopService", this);
    }

    /**
     * Unregisters from ConnectionService, ends the reader and shuts down the connector and the
     * scheduler that start() made. The timer stays, as it is made once with this client.
     */
    @Override
    public void stop() {
        ConnectionService.getInstance().removeConnectionListener("ShareDesktopService", this);
        reading = false;
        // connector is non-null only after start, which is also when scheduler is created, so one
        // check guards both calls.
        if (connector != null) {
            connector.disconnect();
            scheduler.shutdown();
        }
    }

    @Override
    public void setLicense(CubeLicense license) {
        this.license = license;
    }

    @Override
    public void addListener(ShareDesktopListener listener) {
        if (null != listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(ShareDesktopListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Only sends the command; nothing connects until onJoinAck receives a join-sd-ack with code
     * 200 whose desktop has a host and a positive sharePort.
     */
    @Override
    public void joinDesktop(String desktopId) {
        JSONObject params = new JSONObject();
        try {
            // A null or empty id leaves params empty, and the command is still sent.
            if(!TextUtils.isEmpty(desktopId)){
                params.put("desktopId", desktopId);//共享桌面的id
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "===发送join共享桌面指令catch--->" + e.getMessage());
        }
        ConnectionService.getInstance().send("ShareDesktopService", "join-sd", params);
    }

    @Override
    public void syncShareDesktop2(final CubeCallback<List<ShareDesktop>> callback){
        ThreadUtil.request(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i("===", "===同步共享桌面===");
                    String cubeId = SpUtil.getCubeId();
                    List<ShareDesktop> data = CubeRepository.getInstance().syncShareDesktop(cubeId, 0, 10);
                    callback.onSucceed(data);

                } catch (IOException e) {
                    LogUtil.e("===","===同步共享桌面catch--->"+e.getMessage());
                    callback.onFailed(new CubeError(0, e.getMessage()));
                }
            }
        });
    }

    @Override
    public void inviteMembers(String desktopId, List<String> members) {

        JSONObject params = new JSONObject();
        try {
            // Unlike joinDesktop, only null is skipped, so an empty id or an empty member list is
            // still put. Members are written as a JSONArray in list order.
            if(desktopId != null){
                params.put("desktopId", desktopId);//共享桌面的id
            }
            if(members!=null){
                params.put("members",new JSONArray(members));//被邀请成员的cube id列表

            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "shareDesketop===invite指令catch--->" + e.getMessage());
        }
        ConnectionService.getInstance().send("ShareDesktopService", "invite-sd", params);
    }



    /**
     * 接受邀请
     * @param desktopId
     * @param from
     */
    @Override
    public void acceptInvite(String desktopId, String from) {

        // from is written under the key cubeId; either argument left null is simply omitted, and
        // the command is sent regardless.
        JSONObject params = new JSONObject();
        try {
            if(desktopId != null){
                params.put("desktopId", desktopId);//共享桌面的id
            }
            if(from!=null){
                params.put("cubeId",from);//邀请指令的发出者的cube id
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "shareDesketop===acceptInvite指令catch--->" + e.getMessage());
        }
        ConnectionService.getInstance().send("ShareDesktopService", "accept-sd-invite", params);
    }

    @Override
    public void rejectInvite(String desktopId, String from) {
        // Builds the same params as acceptInvite; only the action name sent differs.
        JSONObject params = new JSONObject();

        try {
            if(desktopId != null){
                params.put("desktopId", desktopId);//共享桌面的id
            }
            if(from!=null){
                params.put("cubeId",from);//邀请指令的发出者的cube id
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "shareDesketop===rejectInvite指令catch--->" + e.getMessage());
        }

        ConnectionService.getInstance().send("ShareDesktopService", "reject-sd-invite", params);
    }


    /**
     * 退出指令
     * @param desktopId
     */
    @Override
    public void quitDesktop(String desktopId) {
        // The timeout is armed before the command is sent, so a quit that never gets a quit-sd-ack
        // still ends in disconnectService.
        startQuitTimeout();
        JSONObject params = new JSONObject();
        try {

            // An explicit id wins; with a null or empty id the current shareDesktop is used, and
            // with neither the command goes out with no desktopId.
            if(!TextUtils.isEmpty(desktopId)){
                params.put("desktopId", desktopId);//共享桌面的id
            }else if (shareDesktop != null){
                params.put("desktopId", shareDesktop.desktopId);//共享桌面的id
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, "shareDesketop===quit指令catch--->" + e.getMessage());
        }

        ConnectionService.getInstance().send("ShareDesktopService", "quit-sd", params);
    }

    /**
     * 退出指令超时机制
     */
    private void startQuitTimeout(){

        // Runs on the Timer thread and only posts to timeoutHandler; the disconnect itself then
        // runs on the handler's Looper. Example: quitDesktop at t=0 with no ack, so at t=15000 ms
        // the task posts and the handler calls disconnectService.
        quitTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                timeoutHandler.sendMessage(msg);
            }
        };
        // The delay is in milliseconds, so 15000L is 15 seconds; onQuitAck cancels the task if the
        // ack comes first.
        timer.schedule(quitTimeoutTask, 15000L);
    }



    @Override
    public  void queryShareDesktop(List<Long> ids, final CubeCallback<QueryShareDeskeTop> callback){
        LogUtil.i("===","====查询共享桌面的id==="+ids);
        // A null or empty id list only logs, and the callback is never called in that case.
        if(null!=ids&&ids.size()>0){
            ApiFactory.getInstance().queryShareDesktopBatch(ids, new DataCallback<ResultData<QueryShareDeskeTopData>>() {
                @Override
                public void onResponse(Call<ResultData<QueryShareDeskeTopData>> call, Response<ResultData<QueryShareDeskeTopData>> response) {
                    try {
                        // A null body or null state throws inside the try, and the catch reports
                        // code 0 to the callback. An exception thrown by callback.onSucceed also
                        // lands in that catch and turns into onFailed.
                        ResultData<QueryShareDeskeTopData> data = response.body();
                        // A non-200 state is reported to the callback and to listeners through
                        // onShareDesktopFailed. Those listener calls happen on the Retrofit
                        // callback thread, not through UIHandler.
                        if(data.state.code==200){
                            QueryShareDeskeTop queryShareDeskeTop = new QueryShareDeskeTop();
                            queryShareDeskeTop.sds = data.data.getSds();
                            callback.onSucceed(queryShareDeskeTop);
                        }else{
                            CubeError error = new CubeError(data.state.code, data.state.desc);
                            // Every non-200 code reaches both the listeners and the callback, with
                            // the same CubeError built from the state code and desc.
                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onShareDesktopFailed(error);
                                }
                            }
                            callback.onFailed(error);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        callback.onFailed(new CubeError(0, "数据异常"));
                    }
                }

                @Override
                public void onFailure(Call<ResultData<QueryShareDeskeTopData>> call, Throwable e) {
                    LogUtil.e("===","===查询共享桌面onFailure==="+e);
                    // Transport failures reach only the callback, with code 0 and the throwable's
                    // message; listeners are not told.
                    callback.onFailed(new CubeError(0, e.getMessage()));
                }
            });
        }else{
            LogUtil.d("===","===未查询到共享桌面");
        }

    }

    @Deprecated
    @Override
    public View detachRemoteView(){

        // Removing the view from its current parent lets the caller attach it to a new layout; the
        // result is null when start has not run.
        if(remoteView!=null){
            ViewGroup viewGroup= (ViewGroup) remoteView.getParent();
            if(viewGroup!=null){
                viewGroup.removeView(remoteView);
            }
        }
        return remoteView;
    }

    @Deprecated
    @Override
    public View createEmptyView(){
        // Uses the engine's context, not the one passed to this client's constructor.
        return new View(CubeEngine.getInstance().getContext());
    }

    /**
     * 分发指令处理
     * @param service
     * @param action
     * @param header
     * @param body
     */
    @Override
    public void dispatchAction(String service, String action, JSONObject header, JSONObject body) {

        // Switching on a null action throws NullPointerException, and unknown actions are ignored.
        // Ack handlers treat header code 200 as success, sync handlers reach only
        // ShareDesktopExtListener instances, and notify handlers reach every listener.
        switch (action) {
            case "invite-sd-ack":
                onInviteAck(header, body);
                break;
            case "invite-sd-sync":
                onInviteSync(header, body);
                break;
            case "invite-sd-notify":
                onInviteNotify(header, body);
                break;
            case "create-sd-notify":
                onCreateNotify(header, body);
                break;
            case "reject-sd-invite-ack":
                onRejectAck(header, body);
                break;
            case "reject-sd-invite-sync":
                onRejectSync(header, body);
                break;
            case "reject-sd-invite-notify":
                onRejectNotify(header, body);
                break;
            case "accept-sd-invite-ack":
                onAcceptAck(header, body);
                break;
            case "accept-sd-invite-sync":
                onAcceptSync(header, body);
                break;
            case "accept-sd-invite-notify":
                onAcceptNotify(header, body);
                break;
            case "join-sd-ack":
                onJoinAck(header, body);
                break;
            case "join-sd-sync":
                onJoinSync(header, body);
                break;
            case "join-sd-notify":
                onJoinNotify(header, body);
                break;
            case "quit-sd-ack":
                onQuitAck(header, body);
                break;
            case "quit-sd-sync":
                onQuitSync(header, body);
                break;
            case "quit-sd-notify":
                onQuitNotify(header, body);
                break;
            case "destroy-sd-notify":
                onDestroyNotify(header, body);
                break;
            default:
                break;
        }
    }

    /**
     * 状态数据包
     * @param service
     * @param dataPacket
     */
    @Override
    public void handleStatusPacket(ConnectorService service, DataPacket dataPacket) {
        // Status packets drive the small state machine in state; kinds other than apply and leave
        // are ignored.
        Packet packet = Packet.fromDataPacket(dataPacket);
        assert packet != null;
        if (packet.getKind() == Packet.PacketKind.ApplyPacket) {
            // Example: with state at StartingUpConnected an ApplyPacket moves it to
            // AlreadyConnected; from NotStartedConnected the state does not change.
            if (this.state == ConnectionState.StartingUpConnected) {
                this.state = ConnectionState.AlreadyConnected;
            }
        } else if (packet.getKind() == Packet.PacketKind.LeavePacket) {
            // A LeavePacket closes the connector only once fully connected; in any other state it
            // is ignored.
            if (this.state == ConnectionState.AlreadyConnected) {
                service.disconnect();
            }
        }
    }

    /**
     * 数据
     * @param service
     * @param dataPacket
     */
    @Override
    public void onPacketReceived(ConnectorService service, DataPacket dataPacket) {
        // Packets go into the reorder buffer that startReading made for this session; the reader
        // thread takes them out later as ordered batches.
        frameReader.insert(dataPacket);
        LogUtil.i("===", "====onPacketReceived:" + service.toString() + " dataPacket:" + dataPacket.toString());
    }

    @Override
    public void onPacketSent(ConnectorService service, DataPacket dataPacket) {

    }

    @Override
    public void onPacketFailed(ConnectorService service, DataPacket dataPacket) {
        // A failed send is only logged; nothing here retries it.
        LogUtil.i("===", "====onPacketFailed:" + service.toString() + " dataPacket:" + dataPacket.toString());
    }

    /**
     * 连接成功
     * @param session
     */
    @Override
    public void onConnectionOpened(Session session) {

        LogUtil.i(TAG, "===onConnectionOpened===");

        // Without a desktop from an earlier handler there is no id to apply with, so listeners get
        // RemoteDeskTopNotExist and no apply packet is sent.
        if (shareDesktop != null) {
            // The reader and its ReorderBuffer start before the apply packet goes out, so
            // frameReader exists before any reply to it can arrive.
            startReading(session);

            DataPacket apply = Packet.toDataPacket(new ApplyPacket(shareDesktop.desktopId));
            try {
                // A send failure is only logged; listeners are still told the desktop is
                // connected.
                connector.send(apply);
            } catch (IOException e) {
                LogUtil.e(TAG, "onConnectionOpened:" + e.getMessage());
            }
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            // shareDesktop is read when the runnable runs, so a handler that
                            // replaced it in between changes what listeners see; the local user's
                            // cube id comes from SpUtil.
                            listeners.get(i).onShareDesktopConnectShared(shareDesktop, shareDesktop.owner, SpUtil.getCubeId());
                        }
                    }
                });
            }

        } else {
            //拿不到desktopId
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopFailed(new CubeError(CubeErrorCode.RemoteDeskTopNotExist.code, "RemoteDeskTopNotExist"));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionClosed(Session session) {
        // A closed or failed session is only logged: reading is left as it is and no listener is
        // told.
        LogUtil.e(TAG, "onConnectionClosed:" + session);
    }

    @Override
    public void onConnectionFailed(int code, Session session) {
        LogUtil.e(TAG, "onConnectionFailed:" + session);
    }

    @Override
    public void onConnectionEstimated(Session session, int speed) {
        LogUtil.e(TAG, "onConnectionEstimated:" + session);
    }


    /**
     * reading is set to true before the connect is requested, so the reader that the opened
     * session starts finds it set. The connect call runs asynchronously, so the "ok" log only
     * means the request was queued.
     */
    private void connectRemoteDesktop(final String host, final int port) {
        LogUtil.i(TAG, "===连接远程桌面connectService--->host:" + host + "  port:" + port);

        this.reading = true;

        ThreadUtil.request(new Runnable() {
            @Override
            public void run() {
                // Creating the InetSocketAddress from a host name resolves it, so that lookup
                // happens on this worker rather than the caller's thread.
                InetSocketAddress sockAddress  = new InetSocketAddress(host, port);
                connector.connect(sockAddress);
            }
        });

        LogUtil.i(TAG,"===连接远程桌面connectService====ok==");


    }


    private void disconnectService(){
        LogUtil.i(TAG, "===disconnectService");

        // Runs on a worker so the caller, including the timeout handler's thread, never waits on
        // the send or the disconnect.
        ThreadUtil.request(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connector != null) {
                        // shareDesktop is read at run time; if it is null the dereference throws,
                        // the catch logs it, and finally still stops the reader and disconnects.
                        DataPacket leave = Packet.toDataPacket(new LeavePacket(shareDesktop.desktopId));
                        connector.send(leave);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "===disconnectService:" + e.getMessage());
                } finally {
                    // In finally, so the reader loop ends and the socket closes whether or not the
                    // leave packet went out; the leave packet is always attempted first.
                    reading = false;
                    if (connector != null) {
                        connector.disconnect();

                    }
                }
            }
        });

    }


    /**
     * 邀请成员ACK
     *
     * @param header
     * @param body
     */
    private void onInviteAck(JSONObject header, JSONObject body) {
        try {
            // A missing code, or a missing desc on the failure branch, throws JSONException, which
            // is only logged, so listeners hear nothing.
            int code = header.getInt("code");
            if (code == 200) {
                // On success the body becomes the current desktop and listeners get
                // onShareDesktopInvited with the desktop and the user from the body.
                InviteMenbersToShareDesketTop inviteMenbersToShareDesketTop = GsonUtil.toBean(body, InviteMenbersToShareDesketTop.class);
                shareDesktop = inviteMenbersToShareDesketTop.getSd();
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopInvited(inviteMenbersToShareDesketTop.getSd(), inviteMenbersToShareDesketTop.getUser());
                            }
                        }
                    });
                }
            } else {
                LogUtil.d(TAG, "shareDesketop===invite指令ACK执行失败" + header.getString("desc"));
                CubeError error = new CubeError(code, header.getString("desc"));
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopFailed(error);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }


    /**
     * 邀请成员同步
     *
     * @param header
     * @param body
     */
    private void onInviteSync(JSONObject header, JSONObject body) {
        try {
            // Only listeners that also implement ShareDesktopExtListener are told, through
            // onShareDesktopInvitedOther; plain listeners get nothing.
            final InviteMenbersToShareDesketTop inviteMenbersToShareDesketTop = GsonUtil.toBean(body, InviteMenbersToShareDesketTop.class);
            shareDesktop = inviteMenbersToShareDesketTop.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            if (listeners.get(i) instanceof ShareDesktopExtListener) {
                                ((ShareDesktopExtListener) listeners.get(i)).onShareDesktopInvitedOther(inviteMenbersToShareDesketTop.getSd(), inviteMenbersToShareDesketTop.getUser());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===InviteSync返回json数据解析catch--->" + e.toString());
        }
    }

    /**
     * 邀请成员通知
     *
     * @param header
     * @param body
     */
    private void onInviteNotify(JSONObject header, JSONObject body) {
        try {
            // Same body shape as the invite ack but with no code check; any parse failure is only
            // logged.
            final InviteMenbersToShareDesketTop inviteMenbersToShareDesketTop = GsonUtil.toBean(body, InviteMenbersToShareDesketTop.class);
            shareDesktop = inviteMenbersToShareDesketTop.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopInvited(inviteMenbersToShareDesketTop.getSd(), inviteMenbersToShareDesketTop.getUser());
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===Invite_SD_Notify返回json数据解析catch--->" + e.toString());
        }
    }

    /**
     * 共享桌面创建通知
     *
     * @param header
     * @param body
     */
    private void onCreateNotify(JSONObject header, JSONObject body) {
        try {
            // The body is read as join data; its desktop becomes current, and listeners get
            // onShareDesktopCreated with the sender from getFrom.
            final JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
            shareDesktop = joinShareDesketopData.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopCreated(joinShareDesketopData.getSd(), joinShareDesketopData.getFrom());
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===CreateNotify返回json数据解析catch--->" + e.toString());
        }
    }

    private void onCreateAck(JSONObject header, JSONObject body) {

    }

    /**
     * 加入指令ACK
     *
     * @param header
     * @param body
     */
    private void onJoinAck(JSONObject header, JSONObject body) {
        try {
            // A code-200 ack here is the only call to connectRemoteDesktop in this class.
            int code = header.getInt("code");
            if (code == 200) {
                JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
                ShareDesktop sd = joinShareDesketopData.getSd();
                // A null desktop, a null host or a sharePort of zero or less only logs, and
                // shareDesktop keeps its old value. Otherwise the desktop is stored and the
                // connection uses host and receivePort; for example sharePort 5000 and receivePort
                // 5001 connect to port 5001.
                if (sd == null || sd.host == null || sd.sharePort <= 0) {
                    LogUtil.i(TAG, "no data");
                } else {
                    shareDesktop = sd;
                    connectRemoteDesktop(sd.host, sd.receivePort);
                }
            } else {
                LogUtil.e(TAG, "shareDesketop===JoinAck执行失败---->" + header.getString("desc"));
                CubeError error = new CubeError(code, header.getString("desc"));
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopFailed(error);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    

    /**
     * 加入指令同步
     *
     * @param header
     * @param body
     */
    private void onJoinSync(JSONObject header, JSONObject body) {
        try {
            // Ext listeners get the desktop field as read at run time, the sender from the body,
            // and the engine session's user.
            final JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
            shareDesktop = joinShareDesketopData.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            if (listeners.get(i) instanceof ShareDesktopExtListener) {
                                ((ShareDesktopExtListener) listeners.get(i)).onShareDesktopInviteJoinedOther(shareDesktop, joinShareDesketopData.getFrom(), CubeEngine.getInstance().getSession().user);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * 加入指令
     *
     * @param header
     * @param body
     */
    private void onJoinNotify(JSONObject header, JSONObject body) {
        try {
            // Listeners get the desktop, its owner and the cube id from getFrom, the same callback
            // onConnectionOpened fires for the local user.
            final JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
            shareDesktop = joinShareDesketopData.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopConnectShared(shareDesktop, shareDesktop.owner, joinShareDesketopData.getFrom().cubeId);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===JoinNotify数据解析catch--->" + e.getMessage());
        }
    }

    /**
     * 创建SYNC
     *
     * @param header
     * @param body
     */
    private void onCreateSync(JSONObject header, JSONObject body) {
        if (listeners.size() > 0) {
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); i++) {
                    }
                }
            });
        }
    }


    /**
     * 接受邀请ACK
     *
     * @param header
     * @param body
     */
    private void onAcceptAck(JSONObject header, JSONObject body) {
        try {
            int code = header.getInt("code");
            if (code == 200) {
                // On success the desktop is stored and onShareDesktopInviteJoined gets the
                // desktop, the sender and the user from the body.
                final AcceptOrRejectSdInviteNotifyData acceptOrRejectSdInviteNotifyData = GsonUtil.toBean(body, AcceptOrRejectSdInviteNotifyData.class);
                shareDesktop = acceptOrRejectSdInviteNotifyData.getSd();
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopInviteJoined(acceptOrRejectSdInviteNotifyData.getSd(), acceptOrRejectSdInviteNotifyData.getFrom(), acceptOrRejectSdInviteNotifyData.getUser());
                            }
                        }
                    });
                }
            } else {
                LogUtil.e(TAG, "shareDesketop===AccpetInvitedACK执行失败--->" + header.getString("desc"));
                CubeError error = new CubeError(code, header.getString("desc"));
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopFailed(error);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * 接受邀请SYNC
     *
     * @param header
     * @param body
     */
    private void onAcceptSync(JSONObject header, JSONObject body) {

    }

    /**
     * 接受邀请Notify
     *
     * @param header
     * @param body
     */
    private void onAcceptNotify(JSONObject header, JSONObject body) {
        try {
            // Fires the same callback as a successful accept ack, but without any code check.
            final AcceptOrRejectSdInviteNotifyData acceptOrRejectSdInviteNotifyData = GsonUtil.toBean(body, AcceptOrRejectSdInviteNotifyData.class);
            shareDesktop = acceptOrRejectSdInviteNotifyData.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopInviteJoined(acceptOrRejectSdInviteNotifyData.getSd(), acceptOrRejectSdInviteNotifyData.getFrom(), acceptOrRejectSdInviteNotifyData.getUser());
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===AccpetInvitedNotify数据解析catch--->" + e.getMessage());
        }

    }

    /**
     * 拒绝邀请指令ACK
     *
     * @param header
     * @param body
     */
    private void onRejectAck(JSONObject header, JSONObject body) {
        try {
            int code = header.getInt("code");
            // Here the listener count is checked inside the runnable, so the list is examined when
            // the post runs rather than when the ack arrives.
            if (code == 200) {
                LogUtil.i(TAG, "===拒绝邀请指令执行成功");
                final AcceptOrRejectSdInviteNotifyData acceptOrRejectSdInviteNotifyData = GsonUtil.toBean(body, AcceptOrRejectSdInviteNotifyData.class);
                shareDesktop = acceptOrRejectSdInviteNotifyData.getSd();
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopRejectInvited(acceptOrRejectSdInviteNotifyData.getSd(), acceptOrRejectSdInviteNotifyData.getFrom(), acceptOrRejectSdInviteNotifyData.getUser());
                            }
                        }
                    }
                });
            } else {
                LogUtil.e(TAG, "shareDesketop===拒绝邀请指令ACK执行失败" + header.getString("desc"));
                CubeError error = new CubeError(code, header.getString("desc"));
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopFailed(error);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * 拒绝邀请 SYNC
     *
     * @param header
     * @param body
     */
    private void onRejectSync(JSONObject header, JSONObject body) {
        try {
            // Only ShareDesktopExtListener instances hear about it, through
            // onShareDesktopRejectInvitedOther.
            final AcceptOrRejectSdInviteNotifyData acceptOrRejectSdInviteNotifyData = GsonUtil.toBean(body, AcceptOrRejectSdInviteNotifyData.class);
            shareDesktop = acceptOrRejectSdInviteNotifyData.getSd();
            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            if (listeners.get(i) instanceof ShareDesktopExtListener) {
                                ((ShareDesktopExtListener) listeners.get(i)).onShareDesktopRejectInvitedOther(acceptOrRejectSdInviteNotifyData.getSd(), acceptOrRejectSdInviteNotifyData.getFrom(), acceptOrRejectSdInviteNotifyData.getUser());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===RejectInvitedNotofy数据解析catch--->" + e.getMessage());
        }
    }

    /**
     * 拒绝邀请Notify
     *
     * @param header
     * @param body
     */
    private void onRejectNotify(JSONObject header, JSONObject body) {
        try {
            // Every listener gets onShareDesktopRejectInvited, the same callback a successful
            // reject ack fires.
            final AcceptOrRejectSdInviteNotifyData acceptOrRejectSdInviteNotifyData = GsonUtil.toBean(body, AcceptOrRejectSdInviteNotifyData.class);
            shareDesktop = acceptOrRejectSdInviteNotifyData.getSd();

            if (listeners.size() > 0) {
                UIHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopRejectInvited(acceptOrRejectSdInviteNotifyData.getSd(), acceptOrRejectSdInviteNotifyData.getFrom(), acceptOrRejectSdInviteNotifyData.getUser());
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "shareDesketop===RejectInvitedNotofy数据解析catch--->" + e.getMessage());
        }
    }


    /**
     * 退出指令
     *
     * @param header
     * @param body
     */
    private void onQuitAck(JSONObject header, JSONObject body) {
        try {
            // The pending timeout is cancelled first so it cannot trigger a second disconnect, and
            // the disconnect runs before the code is read, so a failure code also ends the
            // connection.
            if(quitTimeoutTask!=null){
                quitTimeoutTask.cancel();
            }
            disconnectService();
            int code = header.getInt("code");
            if (code == 200) {
                final JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
                final ShareDesktop sd = joinShareDesketopData.getSd();
                // A success without a desktop in the body leaves shareDesktop unchanged and
                // notifies no one.
                if (sd != null) {
                    shareDesktop = sd;
                    if (listeners.size() > 0) {
                        UIHandler.run(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onShareDesktopQuited(sd, joinShareDesketopData.getFrom());
                                }
                            }
                        });
                    }
                }
            } else {
                LogUtil.e(TAG, "shareDesketop===QuitAck执行失败--->" + header.getString("desc"));
                CubeError error = new CubeError(code, header.getString("desc"));
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopFailed(error);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);

        }
    }

    /**
     * 退出指令同步
     *
     * @param header
     * @param body
     */
    private void onQuitSync(JSONObject header, JSONObject body) {
        try {
            // Disconnects before parsing, as the ack does; listeners hear only if they implement
            // ShareDesktopExtListener and the body carries a desktop.
            disconnectService();
            final JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
            final ShareDesktop sd = joinShareDesketopData.getSd();
            if (sd != null) {
                shareDesktop = sd;
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                if (listeners.get(i) instanceof ShareDesktopExtListener) {
                                    ((ShareDesktopExtListener) listeners.get(i)).onShareDesktopQuitedOther(sd, joinShareDesketopData.getFrom());
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "QuitSync数据解析catch--->" + e.toString());
        }
    }

    /**
     * 退出指令通知
     *
     * @param header
     * @param body
     */
    private void onQuitNotify(JSONObject header, JSONObject body) {
        try {

            // Unlike the quit ack and sync, this handler leaves the connection and the reader
            // running.
            final JoinShareDesketopData joinShareDesketopData = GsonUtil.toBean(body, JoinShareDesketopData.class);
            final ShareDesktop sd = joinShareDesketopData.getSd();
            if (sd != null) {
                shareDesktop = sd;
                if (listeners.size() > 0) {
                    UIHandler.run(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShareDesktopQuited(sd, joinShareDesketopData.getFrom());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "QuitNotify数据解析catch--->" + e.toString());
        }
    }

    @Override
    public void onDesktopChanged(String cubeId) {

    }

    @Override
    public void onMemberChanged(String desktopId, String cubeId) {

    }

    @Override
    public void onMemberLeft(String desktopId, String cubeId) {

    }

    private void onDestroyAck(JSONObject header, JSONObject body) {
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
            }
        }
    }

    private void onDestroySync(JSONObject header, JSONObject body) {
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
            }
        }
    }

    private void onLeaveSync(JSONObject header, JSONObject body) {

    }

    private void onDestroyNotify(JSONObject header, JSONObject body) {
        try {
            // Disconnects before parsing, so even an unreadable body ends the stream; listeners
            // then get onShareDesktopDestroyed with the parsed desktop and sender.
            disconnectService();
            final AcceptOrRejectSdInviteNotifyData acceptOrRejectSdInviteNotifyData = GsonUtil.toBean(body, AcceptOrRejectSdInviteNotifyData.class);
            shareDesktop = acceptOrRejectSdInviteNotifyData.getSd();
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onShareDesktopDestroyed(acceptOrRejectSdInviteNotifyData.getSd(), acceptOrRejectSdInviteNotifyData.getFrom());
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "DestroyNotofy数据解析catch--->" + e.toString());
        }
    }

    /**
     * Returns whatever desktop the most recent handler stored, or null until a handler has stored
     * one.
     */
    public ShareDesktop getShareDesktop(){
        return shareDesktop;
    }

    private void startReading(final Session session) {
        // Each call replaces frameReader, tied to this session's id; the 3000L and the scheduler
        // are passed to the buffer as given.
        frameReader = new ReorderBuffer(session.getId(), 3000L, scheduler, session);

        ThreadUtil.request(new Runnable() {
            Object lock = new Object();

            @Override
            public void run() {
                LogUtil.i("===", "===开始读取远端桌面数据==Read start");
                try {
                    // reading is checked only between batches, so after it clears, the current
                    // batch is still finished before the loop ends.
                    while (reading) {
                        synchronized (lock) {
                            // Blocks until the buffer yields an ordered batch; null ends this
                            // thread for good, and a new reader starts only when the next session
                            // opens.
                            Queue<DataPacket> buffer = frameReader.awaitReady();
                            if (null == buffer) {
                                LogUtil.i("===", "buffer read null");
                                return;
                            }
                            for (Iterator<DataPacket> it = buffer.iterator(); it.hasNext(); ) {
                                DataPacket pkt = it.next();
                                Packet p = Packet.fromDataPacket(pkt);
                                LogUtil.i("===", "FramePacket:===");
                                // A packet that does not parse is skipped, and the rest of the
                                // batch is still processed.
                                if (null == p) {
                                    LogUtil.i("===", "FramePacket:====:unpack error ");
                                    continue;
                                }

                                if (p.getKind() == Packet.PacketKind.FramePacket) {
                                    LogUtil.i("===", ":====:读帧数据 ");
                                    FramePacket2 packet2 = (FramePacket2) p;
                                    // Fragments are grouped per label and zIndex, each pair
                                    // getting its own GroupCache created on first sight.
                                    String key = packet2.getLabel() + packet2.getZIndex();

                                    GroupCache<FramePacket2> cache = frameBuffers.get(key);
                                    if (null == cache) {
                                        cache = new GroupCache<>();
                                        frameBuffers.put(key, cache);
                                    }
                                    cache.add(packet2);
                                    // getReadyKey gives a group id once a group is ready, or null
                                    // while pieces are still missing, in which case nothing is
                                    // drawn yet.
                                    Byte groupId = cache.getReadyKey();

                                    if (null != groupId) {
                                        // The creation time is looked up before remove drops the
                                        // group. Example: a group created at 1000 ms and ready at
                                        // 1040 ms logs elapsed 40 ms.
                                        long elapsed = System.currentTimeMillis() - cache.getCreatedTime(groupId);

                                        LinkedList<FramePacket2> packets = cache.remove(groupId);
                                        LogUtil.i("===", "FramePacket:====:" + packets.get(0).getLabel() +
                                                ", seq: " + packets.get(0).getZIndex() +
                                                ", total: " + packets.get(0).getYIndex() +
                                                ", elapsed: " + elapsed + " ms");

                                        // Joins the group's fragments into one image; a null
                                        // result returns from run, which stops this reader thread,
                                        // not just this frame.
                                        byte[] imgData = FramePacket2.encodeFrames(packets);

                                        if (null == imgData) {
                                            return;
                                        }

                                        PageFrame df = new PageFrame(packets.get(0).getLabel(), imgData);

                                        if (remoteView != null) {
                                            remoteView.onFrame(df);
                                        }

                                        // Evict runs only after a group has been completed and
                                        // drawn.
                                        cache.evict();
                                    }
                                } else if (p.getKind() == Packet.PacketKind.DifferentialFramePacket) {

                                    // Differential packets take the same path with their own cache
                                    // map; one completed group can decode into several PageFrames,
                                    // each drawn in list order.
                                    DifferentialFramePacket packet2 = (DifferentialFramePacket) p;
                                    String key = packet2.getLabel() + packet2.getZIndex();

                                    GroupCache<DifferentialFramePacket> cache = differentialBuffers.get(key);
                                    if (null == cache) {
                                        cache = new GroupCache<>();
                                        differentialBuffers.put(key, cache);
                                    }
                                    cache.add(packet2);
                                    Byte groupId = cache.getReadyKey();
                                    if (null != groupId) {
                                        long elapsed = System.currentTimeMillis() - cache.getCreatedTime(groupId);

                                        LinkedList<DifferentialFramePacket> packets = cache.remove(groupId);
                                        LogUtil.i("===", "DifferentialFramePacket:====:" + packets.get(0).getLabel() +
                                                ", seq: " + packets.get(0).getZIndex() +
                                                ", total: " + packets.get(0).getYIndex() +
                                                ", elapsed: " + elapsed + " ms");

                                        List<PageFrame> diffFrames = DifferentialFramePacket.decodeFrames(packets);
                                        for (PageFrame df : diffFrames) {

                                            if (remoteView != null) {
                                                remoteView.onFrame(df);
                                            }
                                        }
                                        cache.evict();
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends the loop with only a log; reading keeps its
                    // value.
                    LogUtil.e(TAG,"读取桌面数据转换时catch"+e.getMessage());
                }
            }
        });

    }

    @Override
    public void onExecute() {
        // Render callback mapped to onRemoteDesktopLoading for every listener, posted through
        // UIHandler.
        if (listeners.size() > 0) {
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onRemoteDesktopLoading();
                    }
                }
            });

        }


    }

    @Override
    public void onQueued() {
        // Render callback mapped to onRemoteDesktopPlay for every listener, posted through
        // UIHandler.
        if (listeners.size() > 0) {
            UIHandler.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onRemoteDesktopPlay();
                    }
                }
            });

        }
    }

    @Override
    public void onServiceMessage(String service, String action, JSONObject header, JSONObject data) {
        if (!"ShareDesktopService".equals(service)) {
            // Not for this service.
            return;
        }

    }

    /**
     * NOTIFY数据解析
     *
     * @param type
     * @param action
     * @param header
     * @param data
     */
    @Override
    public void onServiceNotify(String type, String action, JSONObject header, JSONObject data) {
        if (!"ShareDesktopService".equals(type)) {
            // Not for this service.
            return;
        }

    }

    @Override
    public void onServiceListChanged(List<String> serviceList) {

        if (null != serviceList && serviceList.contains("ShareDesktopService")) {
            return;
        }
    }

    @Override
    public void onError(String service, TalkError e) {

    }

}
