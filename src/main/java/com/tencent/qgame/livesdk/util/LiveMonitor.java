/*
 * Collects statistics for one live session. startMonitor resets every counter, records start time
 * and free heap, and registers a battery receiver that tracks temperature. While the session runs,
 * stat() folds the numeric extras of each Intent it gets into min, max and running-average values,
 * and counts the flag extras. stopMonitor freezes the values, unregisters the receiver, logs a
 * summary and keeps it as a JSON string that getStatString returns until clearStatString. Callers
 * share one instance from getInstance, and the isMonitoring flag makes stat() and the receiver
 * ignore anything outside a start/stop pair.
 */
package com.tencent.qgame.livesdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tencent.qgame.live.util.LiveLog;

import org.json.JSONObject;

public class LiveMonitor {
    private static final String TAG = "LiveMonitor";

    /**
     * Extra names that stat() reads from incoming Intents. Numeric values are read with a default
     * of 0, and a value of 0 or less is not stored.
     */
    public static final String KEY_SPEED = "speed";
    public static final String KEY_VIDEO_RATE = "videoRate";
    public static final String KEY_CPU_USAGE = "cpuUsage";
    public static final String KEY_CPU_TOTAL_USAGE = "cpuTotalUsage";
    public static final String KEY_STOP_SOURCE = "stopSource";
    public static final String KEY_STOP_CAUSE_ERROR_MSG = "stopErrorMsg";
    public static final String KEY_STOP_CAUSE_ERROR_CODE = "stopErrorCode";

    /**
     * For these keys only the presence of the extra matters. Each Intent that carries one adds one
     * to the matching counter, whatever its value.
     */
    public static final String KEY_TXCLOUD_ERR_NET_DISCONNECT = "errNetDisconnect";
    public static final String KEY_TXCLOUD_WARNING_RECONNECT = "warningReconnect";
    public static final String KEY_TXCLOUD_WARNING_NET_BUSY = "warningNetBusy";

    public static final int STOP_BY_USER = 0;
    public static final int STOP_BY_TX_CLOUD_ERROR = 1;

    private static LiveMonitor sMe;

    /**
     * Volatile because the battery receiver reads it on the broadcast thread while start/stop flip
     * it on the caller's thread.
     */
    private volatile boolean isMonitoring;
    private Context mContext;

    /**
     * Latest battery reading, in tenths of a degree Celsius. A value of 0 means no reading has
     * arrived since clear(), which lets the receiver tell the first sample from later ones.
     */
    private int mTemperature;
    private int startTemperature;
    private int stopTemperature;
    private int maxSpeed;
    /**
     * Each average is a running halving, not a true mean. Every new sample is averaged with the
     * stored value, so recent samples weigh more.
     */
    private int averageSpeed;
    private int minSpeed;

    private int maxVRA;
    private int averageVRA;
    private int minVRA;

    private int minCpuUsage;
    private int maxCpuUsage;
    private int averageCpuUsage;
    private int minTotalCpuUsage;
    private int maxTotalCpuUsage;
    private int averageTotalCpuUsage;

    private int averageTemperature;

    private long freeMemoryStart;
    private long freeMemoryEnd;

    private long startTime;
    private long endTime;

    private int netDisconnectErrCount;
    private int netBusyWarnCount;
    private int reconnectWarnCount;
    /**
     * Count of samples whose speed or video-rate extra was present but 0 or less. CPU extras have
     * no such counter.
     */
    private int zeroSpeedCount;
    private int zeroVRACount;

    /**
     * Set only by a successful stopMonitor. clear() does not reset it, so it survives a new
     * startMonitor until clearStatString is called.
     */
    private String liveStatJsonStr;

    BroadcastReceiver mBatteryStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isMonitoring) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // BatteryManager reports temperature in tenths of a degree. A missing extra gives
                // 0, which is skipped below.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                if (temperature != 0) {
                    // First nonzero reading of the session seeds both the start value and the
                    // average. Example: readings 315 then 325 give start 315 and average
                    // (315+325)/2 = 320, shown as 32.0 after stopMonitor divides by 10.
                    if (mTemperature == 0) {
                        startTemperature = temperature;
                        averageTemperature = temperature;
                    } else {
                        if (averageTemperature == 0) {
                            averageTemperature = temperature;
                        } else {
                            averageTemperature = (averageTemperature + temperature) / 2;
                        }
                    }
                    mTemperature = temperature;
                }
            }
        }
    };

    private LiveMonitor() {
    }

    /**
     * Lazily creates the single shared instance. Synchronized so that two first callers cannot
     * each create one.
     */
    public synchronized static LiveMonitor getInstance() {
        if (sMe == null) {
            sMe = new LiveMonitor();
        }
        return sMe;
    }

    /**
     * A null context leaves the previous state and flag untouched. Otherwise the counters are
     * wiped before the flag is set, so no sample can land between the reset and the new session.
     */
    public void startMonitor(Context context) {
        LiveLog.i(TAG, "startMonitor");
        if (context == null) {
            LiveLog.e(TAG, "start failed, context null");
            return;
        }

        clear();
        isMonitoring = true;
        freeMemoryStart = Runtime.getRuntime().freeMemory();
        startTime = System.currentTimeMillis();
        mContext = context;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver normally gets the current
        // reading at once, and that reading becomes startTemperature.
        mContext.registerReceiver(mBatteryStateReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    public void stopMonitor(Intent intent) {
        LiveLog.i(TAG, "stopMonitor");
        // Returns at once unless a session is running, so a second stop does not overwrite the
        // stored results.
        if (!isMonitoring) {
            return;
        }

        isMonitoring = false;
        freeMemoryEnd = Runtime.getRuntime().freeMemory();
        endTime = System.currentTimeMillis();
        // The last reading seen becomes the stop value. It stays 0 if no battery broadcast
        // arrived.
        stopTemperature = mTemperature;

        // Unregistering can throw if the receiver is not registered on this context. The exception
        // is logged so that the summary is still built.
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mBatteryStateReceiver);
            }
        } catch (Exception e) {
            LiveLog.e(TAG, "unregisterReceiver error", e);
        }

        // Converts tenths to degrees, for example 320 becomes 32.0.
        float tempStart = startTemperature / 10f;
        float tempStop = stopTemperature / 10f;
        float tempAverage = averageTemperature / 10f;
        // Whole seconds, truncated: a session of 65,999 ms reports 65.
        long duration = (endTime - startTime) / 1000;

        LiveLog.i(TAG, "**********************Live Ending Statistics**********************");
        LiveLog.i(TAG, "DURATION -", duration, "s");
        LiveLog.i(TAG, "SPEED - min", minSpeed, " max", maxSpeed, " average", averageSpeed, " zero count", zeroSpeedCount);
        LiveLog.i(TAG, "VRA - min", minVRA, " max", maxVRA, " average", averageVRA, " zero count", zeroVRACount);
        LiveLog.i(TAG, "CPU USAGE - min", minCpuUsage, " max", maxCpuUsage, " average", averageCpuUsage);
        LiveLog.i(TAG, "CPU TOTAL USAGE - min", minTotalCpuUsage, " max", maxTotalCpuUsage, " average", averageTotalCpuUsage);
        LiveLog.i(TAG, "BATTERY TEMPERATURE - live start", tempStart, " live end", tempStop, " average", tempAverage);
        LiveLog.i(TAG, "MEMORY - max", Runtime.getRuntime().maxMemory(), " free start", freeMemoryStart, " free end", freeMemoryEnd);
        LiveLog.i(TAG, "WARN & ERR - net disconnect err", netDisconnectErrCount, " net busy warn", netBusyWarnCount, " reconnect warn", reconnectWarnCount);
        LiveLog.i(TAG, "*******************************************************************");

        // If building the JSON throws, liveStatJsonStr keeps whatever value it had before.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("duration", duration);
            jsonObject.put("minSpeed", minSpeed);
            jsonObject.put("maxSpeed", maxSpeed);
            jsonObject.put("averageSpeed", averageSpeed);
            jsonObject.put("minVRA", minVRA);
            jsonObject.put("maxVRA", maxVRA);
            jsonObject.put("averageVRA", averageVRA);
            jsonObject.put("minCpuUsage", minCpuUsage);
            jsonObject.put("maxCpuUsage", maxCpuUsage);
            jsonObject.put("averageCpuUsage", averageCpuUsage);
            jsonObject.put("minTotalCpuUsage", minTotalCpuUsage);
            jsonObject.put("maxTotalCpuUsage", maxTotalCpuUsage);
            jsonObject.put("averageTotalCpuUsage", averageTotalCpuUsage);
            jsonObject.put("startTemperature", tempStart);
            jsonObject.put("stopTemperature", tempStop);
            jsonObject.put("averageTemperature", tempAverage);
            jsonObject.put("freeStartMemory", freeMemoryStart);
            jsonObject.put("freeEndMemory", freeMemoryEnd);
            jsonObject.put("maxMemory", Runtime.getRuntime().maxMemory());
            jsonObject.put("netDisconnectErrCount", netDisconnectErrCount);
            jsonObject.put("netBusyWarnCount", netBusyWarnCount);
            jsonObject.put("reconnectWarnCount", reconnectWarnCount);
            jsonObject.put("zeroSpeedCount", zeroSpeedCount);
            jsonObject.put("zeroVRACount", zeroVRACount);

            liveStatJsonStr = jsonObject.toString();
        } catch (Exception e) {
            LiveLog.e(TAG, "construct ending stat str exception", e);
        }
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    /**
     * Ignored when no session is running or the intent is null. Each key is checked on its own, so
     * one Intent can update several statistics at once.
     */
    public void stat(Intent intent) {
        if (!isMonitoring) {
            return;
        }
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(LiveMonitor.KEY_SPEED)) {
            int currSpeed = intent.getIntExtra(LiveMonitor.KEY_SPEED, 0);
            if (currSpeed > 0) {
                // Only positive samples are stored, so min and max both being 0 means this is the
                // first sample.
                if (minSpeed == 0 && maxSpeed == 0) {
                    // init value
                    minSpeed = currSpeed;
                    maxSpeed = currSpeed;
                    averageSpeed = currSpeed;
                } else {
                    // A sample above max cannot also be below min, so only one bound can change
                    // per sample.
                    if (currSpeed > maxSpeed) {
                        maxSpeed = currSpeed;
                    } else if (currSpeed < minSpeed) {
                        minSpeed = currSpeed;
                    }
                    // Example: a stored average of 100 and a sample of 200 give 150. A further
                    // sample of 401 gives (150+401)/2 = 275, because integer division drops the
                    // half.
                    averageSpeed = (averageSpeed + currSpeed) / 2;
                }
            } else {
                zeroSpeedCount++;
            }
        }

        if (intent.hasExtra(LiveMonitor.KEY_VIDEO_RATE)) {
            int currVRA = intent.getIntExtra(LiveMonitor.KEY_VIDEO_RATE, 0);
            if (currVRA > 0) {
                if (minVRA == 0 && maxVRA == 0) {
                    // init value
                    minVRA = currVRA;
                    maxVRA = currVRA;
                    averageVRA = currVRA;
                } else {
                    if (currVRA > maxVRA) {
                        maxVRA = currVRA;
                    } else if (currVRA < minVRA) {
                        minVRA = currVRA;
                    }
                    averageVRA = (averageVRA + currVRA) / 2;
                }
            } else {
                zeroVRACount++;
            }
        }

        if (intent.hasExtra(LiveMonitor.KEY_CPU_USAGE)) {
            int currCpuUsage = intent.getIntExtra(LiveMonitor.KEY_CPU_USAGE, 0);
            // Unlike speed and video rate, CPU samples of 0 or less are dropped without being
            // counted.
            if (currCpuUsage > 0) {
                if (minCpuUsage == 0 && maxCpuUsage == 0) {
                    // init
                    minCpuUsage = currCpuUsage;
                    maxCpuUsage = currCpuUsage;
                    averageCpuUsage = currCpuUsage;
                } else {
                    if (currCpuUsage > maxCpuUsage) {
                        maxCpuUsage = currCpuUsage;
                    } else if (currCpuUsage < minCpuUsage) {
                        minCpuUsage = currCpuUsage;
                    }
                    averageCpuUsage = (averageCpuUsage + currCpuUsage) / 2;
                }
            }
        }

        if (intent.hasExtra(LiveMonitor.KEY_CPU_TOTAL_USAGE)) {
            int currTotalCpuUsage = intent.getIntExtra(LiveMonitor.KEY_CPU_TOTAL_USAGE, 0);
            if (currTotalCpuUsage > 0) {
                if (minTotalCpuUsage == 0 && maxTotalCpuUsage == 0) {
                    // init
                    minTotalCpuUsage = currTotalCpuUsage;
                    maxTotalCpuUsage = currTotalCpuUsage;
                    averageTotalCpuUsage = currTotalCpuUsage;
                } else {
                    if (currTotalCpuUsage > maxTotalCpuUsage) {
                        maxTotalCpuUsage = currTotalCpuUsage;
                    } else if (currTotalCpuUsage < minTotalCpuUsage) {
                        minTotalCpuUsage = currTotalCpuUsage;
                    }
                    averageTotalCpuUsage = (averageTotalCpuUsage + currTotalCpuUsage) / 2;
                }
            }
        }

        if (intent.hasExtra(LiveMonitor.KEY_TXCLOUD_ERR_NET_DISCONNECT)) {
            netDisconnectErrCount++;
        }

        if (intent.hasExtra(LiveMonitor.KEY_TXCLOUD_WARNING_NET_BUSY)) {
            netBusyWarnCount++;
        }

        if (intent.hasExtra(LiveMonitor.KEY_TXCLOUD_WARNING_RECONNECT)) {
            reconnectWarnCount++;
        }
    }

    /**
     * Null until a session has stopped, and again after clearStatString.
     */
    public String getStatString() {
        return liveStatJsonStr;
    }

    public void clearStatString() {
        liveStatJsonStr = null;
    }

    /**
     * Resets every statistic, the temperature state and the start/end times. It leaves
     * isMonitoring, mContext and liveStatJsonStr unchanged.
     */
    private void clear() {
        freeMemoryStart = 0;
        freeMemoryEnd = 0;
        startTime = 0;
        endTime = 0;
        minSpeed = 0;
        maxSpeed = 0;
        averageSpeed = 0;
        minVRA = 0;
        maxVRA = 0;
        averageVRA = 0;
        minCpuUsage = 0;
        maxCpuUsage = 0;
        averageCpuUsage = 0;
        minTotalCpuUsage = 0;
        maxTotalCpuUsage = 0;
        averageTotalCpuUsage = 0;
        startTemperature = 0;
        stopTemperature = 0;
        averageTemperature = 0;
        netBusyWarnCount = 0;
        reconnectWarnCount = 0;
        netDisconnectErrCount = 0;
        mTemperature = 0;
        zeroSpeedCount = 0;
        zeroVRACount = 0;
    }
}
