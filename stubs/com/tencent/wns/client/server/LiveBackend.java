// Stand-in for the live backend (a server): decodes each UniPacket that WnsService hands it and
// answers the pgg_live_utility_mt_svr.* / pgg_live_barrage_svr.get_barrage cmds from the request
// and its own state. Settings come from live_backend.properties beside this class.
package com.tencent.wns.client.server;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;
import com.tencent.qgame.live.protocol.QGameBarrage.SBarrageItem;
import com.tencent.qgame.live.protocol.QGameBarrage.SGetLastestBarrageReq;
import com.tencent.qgame.live.protocol.QGameBarrage.SGetLastestBarrageRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetModelConfReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetModelConfRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserConfRsp;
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
import com.tencent.qgame.live.protocol.QGameSession.SAppInfo;
import com.tencent.qgame.live.protocol.QGameSession.SUidSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public final class LiveBackend {

    /** Result codes of the business errors (the SDK's ExceptionUtil knows them). */
    public static final int ERR_INTERNAL = 361001;
    public static final int ERR_INVALID_UID = 361006;
    public static final int ERR_NO_PROGRAM = 361008;
    public static final int ERR_NOT_LIVE = 361010;
    public static final int ERR_INVALID_GAME_ID = 361012;
    public static final int ERR_INVALID_PARAM = 361015;
    public static final int ERR_PERMISSION_DENIED = 361018;

    /** The settings; a test may change them (e.g. a short allotDuration) until the next reset(). */
    public static final class Settings {
        public int allotDuration;
        public int playPeriod;
        public int dumpFlvEnabled;
        public int dumpYuvEnabled;
        public int logLevel;
        public int modelConfVersion;
        public String modelConf;
        /** Seconds the server clock runs ahead of the device clock. */
        public long clockOffset;
    }

    /** One live program that live_apply issued. */
    public static final class Live {
        public String pid;
        public String sid;
        public String pushUrl;
        public String playUrl;
        public long expireTs;
        public boolean started;
        public boolean ended;
        /** The client's live monitor summary that came with live_end (app_info.ext_info["end_stat"]). */
        public String endStat;
        final List<SBarrageItem> comments = new ArrayList<>();
    }

    private static final class BusinessError extends Exception {
        final int code;

        BusinessError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private static Settings settings;
    private static final Map<String, Live> lives = new LinkedHashMap<>();
    private static final List<String> reports = new ArrayList<>();
    private static final Map<Long, Set<Long>> admins = new HashMap<>();
    /** pid -> uid -> end of the ban in server seconds. */
    private static final Map<String, Map<Long, Long>> bans = new HashMap<>();
    private static int seq;
    private static long lastCommentTm;

    static {
        reset();
    }

    private LiveBackend() {
    }

    /** Forgets every live, report, admin and ban and reloads the settings file. */
    public static synchronized void reset() {
        settings = loadSettings();
        lives.clear();
        reports.clear();
        admins.clear();
        bans.clear();
    }

    public static synchronized Settings settings() {
        return settings;
    }

    /** Server time in seconds. */
    public static synchronized long now() {
        return System.currentTimeMillis() / 1000 + settings.clockOffset;
    }

    public static synchronized Live getLive(String pid) {
        return lives.get(pid);
    }

    /** The live that live_apply issued last, or null. */
    public static synchronized Live getLastLive() {
        Live last = null;
        for (Live live : lives.values()) {
            last = live;
        }
        return last;
    }

    public static synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    public static synchronized Set<Long> getAdmins(long anchorId) {
        Set<Long> set = admins.get(anchorId);
        return set == null ? new HashSet<Long>() : new HashSet<>(set);
    }

    public static synchronized boolean isBanned(String pid, long uid) {
        Map<Long, Long> banned = bans.get(pid);
        Long until = banned == null ? null : banned.get(uid);
        return until != null && until > now();
    }

    /**
     * The viewers' side: a viewer comments on a live. Refused (false) when the live is not on or
     * the viewer is banned from it.
     */
    public static synchronized boolean postComment(String pid, long uid, String nick, String content) {
        Live live = lives.get(pid);
        if (live == null || live.ended || isBanned(pid, uid)) {
            return false;
        }
        // comment times are milliseconds, strictly increasing so "after last_tm" never drops one
        lastCommentTm = Math.max(lastCommentTm + 1, System.currentTimeMillis() + settings.clockOffset * 1000);
        SBarrageItem item = new SBarrageItem();
        item.uid = uid;
        item.nick = nick;
        item.content = content;
        item.tm = lastCommentTm;
        item.msgid = pid + "_" + live.comments.size();
        live.comments.add(item);
        return true;
    }

    /** Answers one encoded request with an encoded TafUniPacket (see DESIGN.md). */
    public static synchronized byte[] handle(byte[] request) {
        UniPacket req = new UniPacket();
        TafUniPacket rsp = new TafUniPacket();
        try {
            req.decode(request);
            rsp.setRequestId(req.getRequestId());
            rsp.setServantName(req.getServantName());
            rsp.setFuncName(req.getFuncName());
            rsp.put("rsp", answer(req.getServantName() + "." + req.getFuncName(), req,
                    req.get("session_data", SUidSession.class)));
        } catch (BusinessError e) {
            rsp.setTafResultCode(e.code);
            rsp.setTafResultDesc(e.getMessage());
        } catch (RuntimeException e) {
            rsp.setTafResultCode(ERR_INTERNAL);
            rsp.setTafResultDesc("bad request: " + e);
        }
        rsp.put("time", now());
        return rsp.encode();
    }

    private static Object answer(String cmd, UniPacket req, SUidSession session) throws BusinessError {
        switch (cmd) {
            case "pgg_live_utility_mt_svr.get_user_info": {
                long uid = uidOf(session);
                SUserInfo info = new SUserInfo();
                info.uid = uid;
                info.uin = uid;
                info.nick_name = "anchor_" + Long.toString(uid, 36);
                info.header = "http://localhost/head/" + uid + ".png";
                info.role = 1020;
                SGetUserInfoRsp rsp = new SGetUserInfoRsp();
                rsp.user_info = info;
                return rsp;
            }
            case "pgg_live_utility_mt_svr.get_user_conf":
                return new SGetUserConfRsp(settings.dumpFlvEnabled, settings.dumpYuvEnabled, settings.logLevel);
            case "pgg_live_utility_mt_svr.get_model_conf": {
                SGetModelConfReq r = request(req, SGetModelConfReq.class);
                SGetModelConfRsp rsp = new SGetModelConfRsp();
                rsp.version = settings.modelConfVersion;
                rsp.configure = r.version == settings.modelConfVersion ? "" : settings.modelConf;
                return rsp;
            }
            case "pgg_live_utility_mt_svr.live_apply": {
                SLiveApplyReq r = request(req, SLiveApplyReq.class);
                long uid = uidOf(session);
                if (r.game_id == null || r.game_id.isEmpty()) {
                    throw new BusinessError(ERR_INVALID_GAME_ID, "live_apply without a game id");
                }
                Live live = new Live();
                int n = ++seq;
                live.pid = uid + "_" + now() + "_" + n;
                live.sid = "s" + n;
                live.pushUrl = "rtmp://localhost/live/" + live.pid;
                live.playUrl = "http://localhost/live/" + live.pid + ".flv";
                live.expireTs = now() + settings.allotDuration;
                lives.put(live.pid, live);
                return new SLiveApplyRsp(live.pid, live.sid, live.pushUrl, live.playUrl, settings.allotDuration, live.expireTs);
            }
            case "pgg_live_utility_mt_svr.live_start": {
                SLiveStartReq r = request(req, SLiveStartReq.class);
                Live live = liveOf(r.pid);
                live.started = true;
                SLiveStartRsp rsp = new SLiveStartRsp();
                rsp.share_title = r.title;
                rsp.share_subtitle = r.desciption;
                rsp.target_url = live.playUrl;
                return rsp;
            }
            case "pgg_live_utility_mt_svr.live_renew": {
                Live live = liveOf(request(req, SLiveRenewReq.class).pid);
                live.expireTs = now() + settings.allotDuration;
                SLiveRenewRsp rsp = new SLiveRenewRsp();
                rsp.push_url = live.pushUrl;
                rsp.allot_duration = settings.allotDuration;
                rsp.expire_ts = live.expireTs;
                return rsp;
            }
            case "pgg_live_utility_mt_svr.live_end": {
                Live live = liveOf(request(req, SLiveEndReq.class).pid);
                live.ended = true;
                SAppInfo appInfo = req.get("app_info", SAppInfo.class);
                live.endStat = appInfo == null || appInfo.ext_info == null ? null : appInfo.ext_info.get("end_stat");
                SLiveEndRsp rsp = new SLiveEndRsp();
                rsp.empty = live.pid;
                return rsp;
            }
            case "pgg_live_utility_mt_svr.report":
                reports.addAll(request(req, SReportReq.class).report_list);
                return new SReportRsp();
            case "pgg_live_utility_mt_svr.add_admin": {
                SLiveAddAdminReq r = request(req, SLiveAddAdminReq.class);
                checkAnchor(session, r.anchor_id);
                Set<Long> set = admins.get(r.anchor_id);
                if (set == null) {
                    admins.put(r.anchor_id, set = new HashSet<>());
                }
                set.add(r.uid);
                return new SLiveAddAdminRsp();
            }
            case "pgg_live_utility_mt_svr.cancel_admin": {
                SLiveCancelAdminReq r = request(req, SLiveCancelAdminReq.class);
                checkAnchor(session, r.anchor_id);
                Set<Long> set = admins.get(r.anchor_id);
                if (set == null || !set.remove(r.uid)) {
                    throw new BusinessError(ERR_INVALID_PARAM, r.uid + " is no admin of " + r.anchor_id);
                }
                return new SLiveCancelAdminRsp();
            }
            case "pgg_live_utility_mt_svr.banned_user": {
                SLiveBannedUserReq r = request(req, SLiveBannedUserReq.class);
                checkAnchor(session, r.anchor_id);
                if (!lives.containsKey(r.pid)) {
                    throw new BusinessError(ERR_NO_PROGRAM, "no program " + r.pid);
                }
                Map<Long, Long> banned = bans.get(r.pid);
                if (banned == null) {
                    bans.put(r.pid, banned = new HashMap<>());
                }
                banned.put(r.uid, now() + r.duration);
                return new SLiveBannedUserRsp();
            }
            case "pgg_live_barrage_svr.get_barrage": {
                SGetLastestBarrageReq r = request(req, SGetLastestBarrageReq.class);
                Live live = lives.get(r.pid);
                if (live == null) {
                    throw new BusinessError(ERR_NO_PROGRAM, "no program " + r.pid);
                }
                SGetLastestBarrageRsp rsp = new SGetLastestBarrageRsp();
                rsp.msg_list = new ArrayList<>();
                rsp.last_tm = r.last_tm;
                Set<Long> viewers = new HashSet<>();
                for (SBarrageItem item : live.comments) {
                    viewers.add(item.uid);
                    if (item.tm > r.last_tm) {
                        rsp.msg_list.add(item);
                        rsp.last_tm = Math.max(rsp.last_tm, item.tm);
                    }
                }
                rsp.play_period = settings.playPeriod;
                rsp.online_count = live.ended ? 0 : viewers.size() + 1;
                return rsp;
            }
            default:
                throw new BusinessError(ERR_INVALID_PARAM, "unknown cmd " + cmd);
        }
    }

    private static <T> T request(UniPacket req, Class<T> type) throws BusinessError {
        T r = req.get("req", type);
        if (r == null) {
            throw new BusinessError(ERR_INVALID_PARAM, "no request body");
        }
        return r;
    }

    /** The stable uid of the session's openid; a session without one is not logged in. */
    private static long uidOf(SUidSession session) throws BusinessError {
        if (session == null || session.openid == null || session.openid.isEmpty()) {
            throw new BusinessError(ERR_INVALID_UID, "not logged in: no openid in the session");
        }
        UUID id = UUID.nameUUIDFromBytes(session.openid.getBytes(StandardCharsets.UTF_8));
        return 10000 + (id.getMostSignificantBits() >>> 1) % 1_000_000_000L;
    }

    private static void checkAnchor(SUidSession session, long anchorId) throws BusinessError {
        if (uidOf(session) != anchorId) {
            throw new BusinessError(ERR_PERMISSION_DENIED, "only the anchor " + anchorId + " may do this");
        }
    }

    private static Live liveOf(String pid) throws BusinessError {
        Live live = lives.get(pid);
        if (live == null) {
            throw new BusinessError(ERR_NO_PROGRAM, "no program " + pid);
        }
        if (live.ended) {
            throw new BusinessError(ERR_NOT_LIVE, "program " + pid + " is not live");
        }
        return live;
    }

    private static Settings loadSettings() {
        Properties p = new Properties();
        try (InputStream in = LiveBackend.class.getResourceAsStream("live_backend.properties")) {
            p.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("live_backend.properties missing", e);
        }
        Settings s = new Settings();
        s.allotDuration = Integer.parseInt(p.getProperty("allot_duration"));
        s.playPeriod = Integer.parseInt(p.getProperty("play_period"));
        s.dumpFlvEnabled = Integer.parseInt(p.getProperty("dump_flv_enabled"));
        s.dumpYuvEnabled = Integer.parseInt(p.getProperty("dump_yuv_enabled"));
        s.logLevel = Integer.parseInt(p.getProperty("log_level"));
        s.modelConf = p.getProperty("model_conf");
        try {
            s.modelConfVersion = new JSONObject(s.modelConf).getInt("version");
        } catch (JSONException e) {
            throw new IllegalStateException("model_conf is no JSON with a version", e);
        }
        return s;
    }
}
