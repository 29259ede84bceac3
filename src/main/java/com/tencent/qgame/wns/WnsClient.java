/*
 * Sends requests over the WNS service and exposes each one as an RxJava Observable. For binary
 * requests, lookupCoder picks an IProtocolCoder from the service cmd's text before its first dot.
 * getEncodedReqMsg has that coder write a UniPacket, stamped with a shared sequence id and with
 * session and app data from WnsManager's IAppData listener. sendWnsRequest sends the bytes and
 * turns the reply into a FromServiceMsg or one of several exceptions. sendHttpRequest wraps a WNS
 * HTTP call the same way. The report and error listeners are read from WnsManager and told about
 * each stage.
 */
package com.tencent.qgame.wns;

import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;
import com.tencent.component.utils.GLog;
import com.tencent.component.utils.Preconditions;
import com.tencent.qgame.wns.exception.WnsBusinessException;
import com.tencent.qgame.wns.exception.WnsException;
import com.tencent.qgame.wns.exception.WnsHttpException;
import com.tencent.qgame.wns.jce.DefaultProtocolCoder;
import com.tencent.qgame.wns.jce.IProtocolCoder;
import com.tencent.qgame.wns.listener.IAppData;
import com.tencent.qgame.wns.listener.IErrorEvent;
import com.tencent.qgame.wns.listener.IWnsReportEvent;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsAsyncHttpResponse;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;

public class WnsClient {

    public static final String TAG = "WnsClient";

    // wns default request cmd
    public static final String CMD_WNS_REQUEST = "egame_dev.bin";

    /**
     * One WNS service handle, shared by every request this singleton sends, on both the binary and
     * the HTTP path.
     */
    private static final WnsService wns = WnsClientFactory.getThirdPartyWnsService();

    /**
     * Fallback coder for any cmd whose prefix has no entry in coderMap.
     */
    private IProtocolCoder defaultCoder = new DefaultProtocolCoder();

    // cmd - code 映射
    private ConcurrentHashMap<String, IProtocolCoder> coderMap;
    /**
     * Volatile so that lookupCoder's unlocked first check sees the map that initCoders created on
     * another thread. initCoders assigns coderMap before it sets this flag to true.
     */
    private volatile boolean isCoderInit = false;

    /**
     * request seq
     */
    public volatile static int seq = 0;

    /**
     * The holder class delays creating the instance until getInstance is first called, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final WnsClient INSTANCE = new WnsClient();
    }

    public static WnsClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WnsClient() {

    }

    /**
     * Each call replaces coderMap with an empty map, dropping any registered coders. lookupCoder
     * calls it only while the flag is still false.
     */
    public synchronized void initCoders() {
        // cmd - code 保存同步
        coderMap = new ConcurrentHashMap<>();
        isCoderInit = true;
    }

    /**
     * 注册一个coder的cmd和coder映射关系
     *
     * @param coder 针对某一种命令模式的打包解包处理协议编解码器
     */
    private boolean addCoder(IProtocolCoder coder) {
        // Registers the coder under every prefix it declares and overwrites any coder already
        // mapped to the same prefix. A null or empty prefix list registers nothing and returns
        // false. coderMap must already exist, which initCoders ensures.
        boolean result = true;
        String[] cmdPrefix = coder.getCmdHeaderPrefix();
        if (cmdPrefix == null || cmdPrefix.length == 0)
            result = false;
        else {
            for (int i = 0; i < cmdPrefix.length; ++i) {
                coderMap.put(cmdPrefix[i], coder);
            }
        }
        return result;
    }

    /**
     * 根据命令的cmd字段, 返回合适的code来解包
     */
    public IProtocolCoder lookupCoder(String cmd) {
        // Double-checked lazy init: the unlocked check keeps the common path lock-free, and the
        // second check inside the lock stops two threads from both creating the map.
        if (!isCoderInit) {
            synchronized (this) {
                if (!isCoderInit)
                    initCoders();
            }
        }
        IProtocolCoder coder = null;
        int separateIndex = cmd.indexOf('.');
        // The prefix needs at least two characters before the first dot. For "ab.x" the prefix is
        // "ab", but "a.x", or a cmd with no dot, skips the lookup and returns null. A prefix with
        // no registered coder gets defaultCoder.
        if (separateIndex > 1) {
            String cmdPrefix = cmd.substring(0, separateIndex);
            coder = coderMap.get(cmdPrefix);
            if (coder == null) {
                coder = defaultCoder;
            }
        }

        return coder;
    }

    /**
     * 把请求业务逻辑msg编码成字节数组
     */
    private byte[] getEncodedReqMsg(ToServiceMsg requestMsg) {

        final String requestCmd = requestMsg.getServiceCmd();
        Preconditions.checkNotNull(requestCmd, "ToServiceMsg pushCmd is empty");
        //获取协议层编解码实例
        final IProtocolCoder coder = lookupCoder(requestMsg.getServiceCmd());

        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("utf-8");
        // seq++ on a volatile field is not atomic, so the class lock keeps concurrent requests
        // from getting the same id. Each encoding takes the next id, and past 2^31-1 the int wraps
        // to a negative value.
        synchronized (WnsClient.class) {
            packet.setRequestId(seq++);
        }

        //统一进行request的编码
        boolean encodeSuccess = coder.encodeReqMsg(requestMsg, packet);
        // A failed encode returns null, which sendWnsRequest turns into an
        // ERR_CODE_ENCODE_REQUEST_NULL error. The sequence id taken above then goes unused.
        if (!encodeSuccess) {
            GLog.i(TAG, "getEncodedReqMsg fail, pushCmd = " + requestMsg.getServiceCmd());
            return null;
        }

        // push session_data, app_info
        // session_data and app_info are added after the coder has written the body, and only
        // when an IAppData listener is set. getAppInfo receives the cmd so it can add
        // cmd-specific fields.
        if (WnsManager.getInstance().appDataListener != null) {
            packet.put("session_data", WnsManager.getInstance().appDataListener.getUidSession());
        }

        if (WnsManager.getInstance().appDataListener != null) {
            packet.put("app_info", WnsManager.getInstance().appDataListener.getAppInfo(requestCmd));
        }
        // Serializes the whole packet, meaning the coder's body plus any session and app entries,
        // into the bytes handed to WNS.
        return packet.encode();
    }

    /**
     * 发送wns数据包请求
     *
     * @param requestMsg     请求业务消息
     * @param responseClass  解码响应包rsp的class
     * @param <T>            返回为业务package需要解析的body类型
     */
    public <T> Observable<FromServiceMsg<T>> sendWnsRequest(final ToServiceMsg requestMsg, final Class<T> responseClass) {
        // The listeners are read once, when the Observable is built, so replacing them in
        // WnsManager later does not affect this request even if it is subscribed afterwards.
        final IAppData appData = WnsManager.getInstance().appDataListener;
        final IWnsReportEvent reportEvent = WnsManager.getInstance().reportEventListener;
        final IErrorEvent errorEvent = WnsManager.getInstance().errorEventListener;
        // A null IAppData listener fails here, before any Observable exists; the send step needs
        // its getWnsCmd.
        Preconditions.checkNotNull(appData, "wns cmd is empty!");

        final long startTime = SystemClock.elapsedRealtime();
        final String requestCmd = requestMsg.getServiceCmd();
        // The init and server-request callbacks fire when sendWnsRequest is called, not on
        // subscription. An Observable that is never subscribed still triggers them, and one
        // subscribed twice triggers them once.
        if (reportEvent != null) {
            reportEvent.onWnsSendInit(requestCmd);
        }
        if (errorEvent != null) {
            errorEvent.onServerRequest(requestCmd);
        }
        return Observable.create(new Observable.OnSubscribe<FromServiceMsg<T>>() {
            // Runs once per subscription, so each subscriber encodes the request again, with a new
            // sequence id, and sends its own WNS request.
            @Override
            public void call(final Subscriber<? super FromServiceMsg<T>> subscriber) {
                //编码请求包
                byte[] encodedReqMsg = getEncodedReqMsg(requestMsg);
                //编码成功,发送数据
                if (encodedReqMsg != null) {
                    if (reportEvent != null) {
                        reportEvent.onWnsSendBegin(encodedReqMsg.length);
                    }
                    // The transport command passed to WNS comes from the IAppData listener. The
                    // service cmd travels inside the encoded packet and is used again below to
                    // pick the reply's coder.
                    wns.sendRequest(appData.getWnsCmd(),
                            requestMsg.getTimeout(), encodedReqMsg, new IWnsCallback.WnsTransferCallback() {
                                @Override
                                public void onTransferFinished(IWnsResult.IWnsTransferResult transferResult) {
                                    // Measured from the sendWnsRequest call, so the time includes
                                    // any delay before subscription, the encoding and the network
                                    // round trip.
                                    final long responseTime = SystemClock.elapsedRealtime() - startTime;
                                    final int mainErrCode = transferResult.getWnsCode();
                                    if (reportEvent != null) {
                                        final long respLength = (transferResult.getBusiBuffer() == null) ? 0 : transferResult.getBusiBuffer().length;
                                        reportEvent.onTransferFinished(responseTime, respLength);
                                    }
                                    //wns成功,进行包解码
                                    if (mainErrCode == 0) {
                                        //包装返回包
                                        FromServiceMsg<T> fromServiceMsg = FromServiceMsg.newBuilder().setCmd(requestCmd).setResponseBuffer(transferResult.getBusiBuffer())
                                                .setResponseTime(responseTime).setExtraIntent(requestMsg.getReqExtraIntent())
                                                .build();
                                        //获取response对应的coder
                                        IProtocolCoder coder = lookupCoder(fromServiceMsg.getServiceCmd());

                                        // The coder fills this packet while decoding, and the
                                        // business result code and description read below come
                                        // from it.
                                        TafUniPacket packet = new TafUniPacket();
                                        //解码返回包
                                        Object decodeRespMsg = coder.decodeRespMsg(fromServiceMsg, packet, responseClass);
                                        int businessErrCode = packet.getTafResultCode();
                                        String errorMsg = packet.getTafResultDesc();

                                        // onWnsSuccess marks the transport as successful even when
                                        // the business code is non-zero.
                                        if (reportEvent != null) {
                                            reportEvent.onWnsSuccess(businessErrCode);
                                        }
                                        //响应失败
                                        if (businessErrCode != 0) {
                                            if (TextUtils.isEmpty(errorMsg)) {
                                                errorMsg = "business logic error";
                                            }
                                            GLog.e(TAG, "pushCmd=" + requestCmd + "," + "errorCode=" + businessErrCode);
                                            // The decoded body stays attached to the exception.
                                            // onError reaches the subscriber before the error
                                            // listener's onServerError runs.
                                            subscriber.onError(new WnsBusinessException(businessErrCode, errorMsg, requestCmd, decodeRespMsg));
                                            if (errorEvent != null) {
                                                errorEvent.onServerError(businessErrCode, requestCmd);
                                            }
                                        } else {
                                            //对返回包进行类型检测
                                            if (responseClass.isInstance(decodeRespMsg)) {
                                                // The isInstance check above guarantees this cast. A
                                                // null body fails isInstance and takes the
                                                // decode-error branch.
                                                fromServiceMsg.setData((T) decodeRespMsg);
                                                subscriber.onNext(fromServiceMsg);
                                                subscriber.onCompleted();
                                                if (reportEvent != null) {
                                                    reportEvent.onResultSuccess();
                                                }
                                            } else {//包解码失败
                                                // Even with business code 0, a body that is null or
                                                // of the wrong type becomes an error, and any
                                                // description the server sent is kept as the
                                                // message.
                                                if (TextUtils.isEmpty(errorMsg)) {
                                                    errorMsg = "response package decode error";
                                                }
                                                if (reportEvent != null) {
                                                    // Here 1001 marks a reply whose body is not a
                                                    // responseClass. The same code goes to both the
                                                    // report listener and the WnsException.
                                                    reportEvent.onResultError(WnsException.ERR_RSPONSE_PACKAGE);
                                                }
                                                subscriber.onError(new WnsException(WnsException.ERR_RSPONSE_PACKAGE, errorMsg,
                                                        requestCmd, decodeRespMsg));
                                            }
                                        }
                                    } else {//网络错误
                                        // A non-zero WNS code means the transport failed, so no
                                        // decoding is attempted and the exception carries no body.
                                        if (reportEvent != null) {
                                            reportEvent.onWnsError(mainErrCode);
                                        }
                                        subscriber.onError(new WnsException(mainErrCode, "wns error", requestCmd, null));
                                        if (errorEvent != null) {
                                            errorEvent.onWnsError(mainErrCode, requestCmd);
                                        }
                                    }
                                    // Runs after every branch of a finished transfer, but the
                                    // encode-failure path below never reaches it.
                                    if (reportEvent != null) {
                                        reportEvent.onWnsSendEnd();
                                    }
                                }
                            });
                } else {//编码错误,取消请求,回调subscriber的onError
                    // An encode failure reaches only the subscriber and the report listener. The
                    // error listener is not told, and nothing is sent.
                    subscriber.onError(new WnsException(WnsException.ERR_CODE_ENCODE_REQUEST_NULL, "encode request msg resultCode is empty", requestCmd, null));
                    if (reportEvent != null) {
                        reportEvent.onWnsSendError(WnsException.ERR_CODE_ENCODE_REQUEST_NULL);
                    }
                }
            }
        });
    }

    /**
     * 发送http请求
     */
    public Observable<HttpResponseMsg> sendHttpRequest(final HttpRequestMsg httpRequestMsg) {
        // As with sendWnsRequest, each subscription builds and sends its own request. The errors
        // use fixed codes: 1000 for an unexpected exception while building or starting, 1001 for
        // an IOException, 1002 for any status other than 200, and 1003 when the body cannot be
        // decoded in contentCharset.
        return Observable.create(new Observable.OnSubscribe<HttpResponseMsg>() {
            @Override
            public void call(final Subscriber<? super HttpResponseMsg> subscriber) {
                //利用wns发送http请求
                try {
                    // 1 = POST, 0 = GET
                    int wnsMethod = TextUtils.equals(httpRequestMsg.method, "POST") ? 1 : 0;
                    // Any method string other than exactly "POST", including null or lowercase
                    // "post", is sent as GET, because TextUtils.equals compares case-sensitively.
                    WnsAsyncHttpRequest request = wns.createWnsAsyncHttpRequest(wnsMethod, httpRequestMsg.url);
                    request.setTimeout(httpRequestMsg.timeout);
                    if (!httpRequestMsg.requestPropertys.isEmpty()) {
                        for (Map.Entry<String, String> entry : httpRequestMsg.requestPropertys.entrySet()) {
                            request.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    request.execute(new WnsAsyncHttpRequest.Listener() {
                        @Override
                        public void onResponse(WnsAsyncHttpResponse wnsResponse) {
                            HttpResponseMsg httpResponseMsg = new HttpResponseMsg();
                            httpResponseMsg.httpCode = wnsResponse.getHttpResponseCode();
                            httpResponseMsg.wnsCode = wnsResponse.getWnsCode();
                            httpResponseMsg.wnsSubCode = wnsResponse.getWnsSubCode();
                            httpResponseMsg.wnsMsg = wnsResponse.getWnsMessage();
                            httpResponseMsg.contentLen = wnsResponse.getContentLength();
                            httpResponseMsg.headerFields = wnsResponse.getHeaderFields();
                            // Only status 200 counts as success; other 2xx codes such as 204 go to
                            // the error branch.
                            if (wnsResponse.getHttpResponseCode() == 200) {
                                try {
                                    // A null body is not an error: content stays unset and the
                                    // response is still emitted.
                                    if (wnsResponse.getContent() != null) {
                                        httpResponseMsg.content = new String(wnsResponse.getContent(), httpRequestMsg.contentCharset);
                                    }
                                    subscriber.onNext(httpResponseMsg);
                                    subscriber.onCompleted();
                                } catch (UnsupportedEncodingException e) {
                                    // The exception message is the response's toString
                                    // description, not the decoding error.
                                    subscriber.onError(new WnsHttpException(1003, httpResponseMsg.toString(),
                                            httpRequestMsg.url));
                                    e.printStackTrace();
                                }
                            } else {//回包出错
                                subscriber.onError(new WnsHttpException(1002, httpResponseMsg.toString(),
                                        httpRequestMsg.url));
                            }
                        }
                    });
                } catch (IOException e) {//网络错误
                    subscriber.onError(new WnsHttpException(1001, e.getMessage(),
                            httpRequestMsg.url));
                    e.printStackTrace();
                } catch (Exception e) {//未知错误
                    subscriber.onError(new WnsHttpException(1000, e.getMessage(),
                            httpRequestMsg.url));
                    e.printStackTrace();
                }
            }
        });
    }

}
