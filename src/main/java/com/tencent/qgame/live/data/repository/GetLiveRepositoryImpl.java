/*
 * Turns each live-streaming operation into one WNS request and maps the reply into a domain
 * object, all through a single shared instance. Each interface method follows the same path: it
 * builds a ToServiceMsg with a fixed command string, attaches a protocol request packet, sends it
 * through WnsClient, and maps the FromServiceMsg reply with an RxJava Func1. Two methods also use
 * SharedPreferences files named by gameId. getModelConfig caches the device model configuration
 * with its version and serves that cache when the server sends nothing newer. getUserConfig stores
 * debug flags and a log level each time a reply with data arrives.
 */
package com.tencent.qgame.live.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.component.utils.Preconditions;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.model.LiveRenewRspInfo;
import com.tencent.qgame.live.data.model.LiveStartRspInfo;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.data.model.UserConfigRspInfo;
import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetModelConfReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetModelConfRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserConfReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserConfRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserInfoReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserInfoRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveAddAdminReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveAddAdminRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveApplyReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveApplyRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveBannedUserReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveBannedUserRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveCancelAdminReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveCancelAdminRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveEndReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveEndRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveRenewReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveRenewRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveStartReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveStartRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SReportReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SReportRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SUserInfo;
import com.tencent.qgame.wns.FromServiceMsg;
import com.tencent.qgame.wns.ToServiceMsg;
import com.tencent.qgame.wns.WnsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Implements IGetLiveRepository with no instance fields, so the shared instance carries no state
 * between calls; everything that persists lives in SharedPreferences.
 */
public class GetLiveRepositoryImpl implements IGetLiveRepository {
    /**
     * Preference key for the integer version of the cached model configuration; it reads as 0 when
     * nothing has been stored, and that value is what the server receives.
     */
    private static final String KEY_VERSION = "key_version";
    /**
     * Prefix of the per-game preference file for the model configuration; getModelConfig appends
     * gameId to it.
     */
    public static final String MODEL_CONFIG_SP = "sdk_model_config";
    /**
     * Prefix of the per-game preference file that getUserConfig writes, also with gameId appended,
     * so game "123" uses the file "sdk_user_config123".
     */
    public static final String USER_CONFIG_SP = "sdk_user_config";
    /**
     * Key under which the raw JSON string of the model configuration is cached, next to
     * KEY_VERSION in the same file.
     */
    public static final String KEY_CONFIGURE = "key_configure";
    /**
     * These three keys are written by getUserConfig: two booleans derived from server ints by
     * comparing them with zero, and one int log level.
     */
    public static final String KEY_DUMP_FLV_ENABLE = "dump_flv_enable";
    public static final String KEY_DUMP_YUV_ENABLE = "dump_yuv_enable";
    public static final String KEY_LOG_LEVEL = "log_level";

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private GetLiveRepositoryImpl() {
    }

    /**
     * Holder idiom: the instance is built on the first access to Holder, which is the first
     * getInstance call, and JVM class initialisation runs that creation once even when callers are
     * concurrent.
     */
    private static class Holder {
        private static final GetLiveRepositoryImpl instance = new GetLiveRepositoryImpl();

        private Holder() {
        }
    }

    public static GetLiveRepositoryImpl getInstance() {
        return Holder.instance;
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<LiveApplyRspInfo> applyLive(String title, String description, String gameId, int expectDuration) {
        // Every request names its server operation by a command string, and the reply class passed
        // to sendWnsRequest types the Observable's FromServiceMsg as SLiveApplyRsp.
        ToServiceMsg<SLiveApplyReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.live_apply").build();
        SLiveApplyReq req = new SLiveApplyReq(title, description, gameId, expectDuration);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveApplyRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveApplyRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveApplyRsp>, LiveApplyRspInfo>() {
            @Override // rx.functions.Func1
            public LiveApplyRspInfo call(FromServiceMsg<SLiveApplyRsp> sLiveApplyRspFromServiceMsg) {
                // The envelope and its decoded data are both checked before any field is copied;
                // an exception thrown inside map reaches the subscriber through onError, not the
                // caller of applyLive.
                Preconditions.checkNotNull(sLiveApplyRspFromServiceMsg);
                SLiveApplyRsp sLiveApplyRsp = sLiveApplyRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sLiveApplyRsp);
                // Copies the two ids, the push and play URLs, the allotted duration and the expiry
                // timestamp; names change from snake_case to camelCase, but values pass through
                // unchanged.
                LiveApplyRspInfo rspInfo = new LiveApplyRspInfo();
                rspInfo.pid = sLiveApplyRsp.pid;
                rspInfo.sid = sLiveApplyRsp.sid;
                rspInfo.pushUrl = sLiveApplyRsp.push_url;
                rspInfo.playUrl = sLiveApplyRsp.play_url;
                rspInfo.allotDuration = sLiveApplyRsp.allot_duration;
                rspInfo.expireTime = sLiveApplyRsp.expire_ts;
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<LiveRenewRspInfo> renewLive(String pid, int expectDuration) {
        // Renewal sends only a pid and the duration asked for; nothing else about the stream is
        // sent again.
        ToServiceMsg<SLiveRenewReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.live_renew").build();
        SLiveRenewReq req = new SLiveRenewReq(pid, expectDuration);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveRenewRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveRenewRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveRenewRsp>, LiveRenewRspInfo>() {
            @Override // rx.functions.Func1
            public LiveRenewRspInfo call(FromServiceMsg<SLiveRenewRsp> sLiveRenewRspFromServiceMsg) {
                Preconditions.checkNotNull(sLiveRenewRspFromServiceMsg);
                SLiveRenewRsp sLiveRenewRsp = sLiveRenewRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sLiveRenewRsp);
                // Only the push URL, allotted duration and new expiry are copied, so this result
                // carries neither the ids nor the play URL.
                LiveRenewRspInfo rspInfo = new LiveRenewRspInfo();
                rspInfo.pushUrl = sLiveRenewRsp.push_url;
                rspInfo.allotDuration = sLiveRenewRsp.allot_duration;
                rspInfo.expireTime = sLiveRenewRsp.expire_ts;
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<LiveStartRspInfo> startLive(String pid, String sid, String pushUrl, String playUrl, String title, String description, String gameId, int resolution, int codeRate, int height, int width) {
        ToServiceMsg<SLiveStartReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.live_start").build();
        // Arguments keep the order of the method parameters, with a fixed 0 inserted between
        // codeRate and height that callers cannot change through this method.
        SLiveStartReq req = new SLiveStartReq(pid, sid, pushUrl, playUrl, title, description, gameId, resolution, codeRate, 0, height, width);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveStartRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveStartRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveStartRsp>, LiveStartRspInfo>() {
            @Override // rx.functions.Func1
            public LiveStartRspInfo call(FromServiceMsg<SLiveStartRsp> sLiveStartRspFromServiceMsg) {
                Preconditions.checkNotNull(sLiveStartRspFromServiceMsg);
                SLiveStartRsp sLiveStartRsp = sLiveStartRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sLiveStartRsp);
                // Only the sharing fields of the reply are kept: two text fields and a target URL.
                LiveStartRspInfo rspInfo = new LiveStartRspInfo();
                rspInfo.shareTitle = sLiveStartRsp.share_title;
                rspInfo.shareSubtitle = sLiveStartRsp.share_subtitle;
                rspInfo.targetUrl = sLiveStartRsp.target_url;
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<String> endLive(String pid) {
        ToServiceMsg<SLiveEndReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.live_end").build();
        SLiveEndReq req = new SLiveEndReq(pid);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveEndRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveEndRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveEndRsp>, String>() {
            @Override // rx.functions.Func1
            public String call(FromServiceMsg<SLiveEndRsp> sLiveEndRspFromServiceMsg) {
                Preconditions.checkNotNull(sLiveEndRspFromServiceMsg);
                SLiveEndRsp sLiveEndRsp = sLiveEndRspFromServiceMsg.getData();
                // Unlike the other mappers, a missing data packet is not checked here; the result
                // falls back to the empty string, so a reply without data still emits a value.
                String rspInfo = "";
                if (sLiveEndRsp != null) {
                    rspInfo = sLiveEndRsp.empty;
                }
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<UserProfile> loginAuth() {
        ToServiceMsg<SGetUserInfoReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.get_user_info").build();
        SGetUserInfoReq req = new SGetUserInfoReq();
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SGetUserInfoRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SGetUserInfoRsp.class);
        return observable.map(new Func1<FromServiceMsg<SGetUserInfoRsp>, UserProfile>() {
            @Override // rx.functions.Func1
            public UserProfile call(FromServiceMsg<SGetUserInfoRsp> sGetUserInfoRspFromServiceMsg) {
                // Three levels are checked in turn: the envelope, the decoded reply and its nested
                // user_info, since every profile field is read from the nested object.
                Preconditions.checkNotNull(sGetUserInfoRspFromServiceMsg);
                SGetUserInfoRsp sGetUserInfoRsp = sGetUserInfoRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sGetUserInfoRsp);
                SUserInfo userInfo = sGetUserInfoRsp.user_info;
                Preconditions.checkNotNull(userInfo);
                // Six fields are copied one to one; the avatar field arrives as header and is
                // stored as headerUrl.
                UserProfile userProfile = new UserProfile();
                userProfile.channelId = userInfo.channel_id;
                userProfile.headerUrl = userInfo.header;
                userProfile.nickName = userInfo.nick_name;
                userProfile.role = userInfo.role;
                userProfile.uid = userInfo.uid;
                userProfile.uin = userInfo.uin;
                return userProfile;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<ModelConfig> getModelConfig(int density, int width, int height, String gameId) {
        // The cached version is read before sending so it can go into the request; the same sp and
        // version are captured by the mapper below, which uses them to decide whether to reuse or
        // replace the cache.
        ToServiceMsg<SGetModelConfReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.get_model_conf").build();
        // One preference file per gameId, formed as the prefix plus the id, for example
        // "sdk_model_config" + "123". The cached config is written back to this same file.
        SharedPreferences sp = LiveSdkManager.getInstance().getApplication().getApplicationContext().getSharedPreferences(MODEL_CONFIG_SP + gameId, Context.MODE_PRIVATE);
        int version = sp.getInt(KEY_VERSION, 0);
        // Extra device details travel as a string map: SDK level, total system memory, both CPU
        // ABIs, core count and OpenGL ES version, each turned into a string.
        Map<String, String> extMap = new HashMap<>();
        extMap.put("osVersion", Build.VERSION.SDK);
        extMap.put("sys_memory", String.valueOf(DeviceInfoUtil.getSystemTotalMemory()));
        extMap.put("cpu_abi", Build.CPU_ABI);
        extMap.put("cpu_abi2", Build.CPU_ABI2);
        extMap.put("cpu_cores", String.valueOf(DeviceInfoUtil.getCpuNumber()));
        extMap.put("openGLES_version", String.valueOf(DeviceInfoUtil.getOpenGlEsVersion(LiveSdkManager.getInstance().getApplication().getApplicationContext())));
        // The first argument is a fixed configuration name; the rest are Build constants plus the
        // screen density, width and height supplied by the caller.
        SGetModelConfReq req = new SGetModelConfReq("model_configure", version, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.FINGERPRINT, density, width, height, Build.HARDWARE, extMap);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SGetModelConfRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SGetModelConfRsp.class);
        return observable.map(new Func1<FromServiceMsg<SGetModelConfRsp>, ModelConfig>() {
            @Override // rx.functions.Func1
            public ModelConfig call(FromServiceMsg<SGetModelConfRsp> sGetModelConfRspFromServiceMsg) {
                Preconditions.checkNotNull(sGetModelConfRspFromServiceMsg);
                SGetModelConfRsp sGetModelConfRsp = sGetModelConfRspFromServiceMsg.getData();
                // Starts from a default-constructed ModelConfig, and that default is what the
                // subscriber gets when the reply has no data.
                ModelConfig finalModelConfig = new ModelConfig();
                if (sGetModelConfRsp != null) {
                    // Reuse the cached configuration unless the server sent a new version
                    if (TextUtils.isEmpty(sGetModelConfRsp.configure) || version == sGetModelConfRsp.version) {
                        finalModelConfig = new Gson().fromJson(sp.getString(KEY_CONFIGURE, ""), ModelConfig.class);
                    } else {
                        // The new version and JSON are written together in one synchronous commit
                        // before parsing, so the next call sends version 4 and finds the matching
                        // JSON; commit blocks whichever thread maps the reply.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(KEY_VERSION, sGetModelConfRsp.version);
                        editor.putString(KEY_CONFIGURE, sGetModelConfRsp.configure);
                        editor.commit();
                        finalModelConfig = new Gson().fromJson(sGetModelConfRsp.configure, ModelConfig.class);
                        // Version is set from the reply after parsing, so it overrides any version
                        // inside the JSON; the cache branch does not do this and keeps whatever
                        // the stored JSON parsed to.
                        finalModelConfig.version = sGetModelConfRsp.version;
                    }
                    // Guards against a null parse result before setting isDefaultValue, which is
                    // set the same way on both branches.
                    if (finalModelConfig != null) {
                        finalModelConfig.isDefaultValue = true;
                    }
                }
                return finalModelConfig;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<UserConfigRspInfo> getUserConfig(final String gameId) {
        // gameId is used only to name the preference file once the reply arrives; the request
        // packet is built with no arguments.
        ToServiceMsg<SGetUserConfReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.get_user_conf").build();
        SGetUserConfReq req = new SGetUserConfReq();
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SGetUserConfRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SGetUserConfRsp.class);
        return observable.map(new Func1<FromServiceMsg<SGetUserConfRsp>, UserConfigRspInfo>() {
            @Override // rx.functions.Func1
            public UserConfigRspInfo call(FromServiceMsg<SGetUserConfRsp> sGetUserConfRspFromServiceMsg) {
                Preconditions.checkNotNull(sGetUserConfRspFromServiceMsg);
                SGetUserConfRsp sGetUserConfRsp = sGetUserConfRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sGetUserConfRsp);
                // The preference file is opened inside the mapper, so nothing is written unless a
                // reply with data arrives and passes both checks.
                SharedPreferences sp = LiveSdkManager.getInstance().getApplication().getApplicationContext().getSharedPreferences(USER_CONFIG_SP + gameId, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Flags are stored as booleans, with any nonzero int meaning enabled, while the
                // returned object keeps the raw ints. A dump_flv_enabled of 2 is saved as true but
                // returned as 2.
                editor.putBoolean(KEY_DUMP_FLV_ENABLE, sGetUserConfRsp.dump_flv_enabled != 0);
                editor.putBoolean(KEY_DUMP_YUV_ENABLE, sGetUserConfRsp.dump_yuv_enabled != 0);
                editor.putInt(KEY_LOG_LEVEL, sGetUserConfRsp.log_level);
                // commit writes synchronously, so the three values are on disk before the result
                // is emitted downstream.
                editor.commit();
                UserConfigRspInfo rspInfo = new UserConfigRspInfo();
                rspInfo.dumpFlvEnabled = sGetUserConfRsp.dump_flv_enabled;
                rspInfo.dumpYUVEnabled = sGetUserConfRsp.dump_yuv_enabled;
                rspInfo.logLevel = sGetUserConfRsp.log_level;
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<String> reportInfo(ArrayList<String> reportList) {
        // All report strings go out together in one request; none of the reply's content is read.
        ToServiceMsg<SReportReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.report").build();
        SReportReq req = new SReportReq(reportList);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SReportRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SReportRsp.class);
        return observable.map(new Func1<FromServiceMsg<SReportRsp>, String>() {
            @Override // rx.functions.Func1
            public String call(FromServiceMsg<SReportRsp> sReportRspFromServiceMsg) {
                // Emits null for every reply, so subscribers learn only that a reply arrived, or
                // receive an error from the request itself.
                return null;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<Integer> liveAddAdmin(long anchorId, long uid) {
        // Both ids are sent as given; after the envelope and data checks, the reply's empty field
        // is emitted as the result.
        ToServiceMsg<SLiveAddAdminReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.add_admin").build();
        SLiveAddAdminReq req = new SLiveAddAdminReq(anchorId, uid);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveAddAdminRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveAddAdminRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveAddAdminRsp>, Integer>() {
            @Override // rx.functions.Func1
            public Integer call(FromServiceMsg<SLiveAddAdminRsp> sLiveAddAdminRspFromServiceMsg) {
                Preconditions.checkNotNull(sLiveAddAdminRspFromServiceMsg);
                SLiveAddAdminRsp sLiveAddAdminRsp = sLiveAddAdminRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sLiveAddAdminRsp);
                Integer rspInfo = sLiveAddAdminRsp.empty;
                Preconditions.checkNotNull(rspInfo);
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<Integer> liveCancelAdmin(long anchorId, long uid) {
        // Follows liveAddAdmin with the cancel_admin command: the request takes the same two ids,
        // and the result is again the reply's empty field.
        ToServiceMsg<SLiveCancelAdminReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.cancel_admin").build();
        SLiveCancelAdminReq req = new SLiveCancelAdminReq(anchorId, uid);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveCancelAdminRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveCancelAdminRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveCancelAdminRsp>, Integer>() {
            @Override // rx.functions.Func1
            public Integer call(FromServiceMsg<SLiveCancelAdminRsp> sLiveCancelAdminRspFromServiceMsg) {
                Preconditions.checkNotNull(sLiveCancelAdminRspFromServiceMsg);
                SLiveCancelAdminRsp sLiveCancelAdminRsp = sLiveCancelAdminRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sLiveCancelAdminRsp);
                Integer rspInfo = sLiveCancelAdminRsp.empty;
                Preconditions.checkNotNull(rspInfo);
                return rspInfo;
            }
        });
    }

    @Override // com.tencent.qgame.live.domain.repository.IGetLiveRepository
    public Observable<Integer> liveSilenceUser(long anchorId, int silenceType, String pid, long uid, long duration) {
        // All five arguments pass straight into the request, including the long duration, and the
        // reply is reduced to its empty field, as in the admin calls.
        ToServiceMsg<SLiveBannedUserReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.banned_user").build();
        SLiveBannedUserReq req = new SLiveBannedUserReq(anchorId, silenceType, pid, uid, duration);
        msg.setRequestPacket(req);
        Observable<FromServiceMsg<SLiveBannedUserRsp>> observable = WnsClient.getInstance().sendWnsRequest(msg, SLiveBannedUserRsp.class);
        return observable.map(new Func1<FromServiceMsg<SLiveBannedUserRsp>, Integer>() {
            @Override // rx.functions.Func1
            public Integer call(FromServiceMsg<SLiveBannedUserRsp> sLiveBannedUserRspFromServiceMsg) {
                Preconditions.checkNotNull(sLiveBannedUserRspFromServiceMsg);
                SLiveBannedUserRsp sLiveBannedUserRsp = sLiveBannedUserRspFromServiceMsg.getData();
                Preconditions.checkNotNull(sLiveBannedUserRsp);
                Integer rspInfo = sLiveBannedUserRsp.empty;
                Preconditions.checkNotNull(rspInfo);
                return rspInfo;
            }
        });
    }
}
