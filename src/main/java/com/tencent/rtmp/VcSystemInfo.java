package com.tencent.rtmp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * CPU use of this process, read from /proc.
 */
public class VcSystemInfo {

    private long mLastProcessTicks;
    private long mLastTotalTicks;

    /**
     * Share of all CPU time (all cores) spent in this process since the previous call, e.g. "12%";
     * the first call measures from boot. "" when /proc can't be read.
     */
    public String getProcessCPURate() {
        try {
            // /proc/self/stat: utime and stime are the 12th and 13th fields after the command name.
            String stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat")), StandardCharsets.US_ASCII);
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long processTicks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            // First line of /proc/stat: "cpu" and the ticks of each CPU state, summed over all CPUs.
            String[] cpu = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
            long totalTicks = 0;
            for (int i = 1; i < cpu.length; i++) {
                totalTicks += Long.parseLong(cpu[i]);
            }
            long total = totalTicks - mLastTotalTicks;
            long rate = total > 0 ? (processTicks - mLastProcessTicks) * 100 / total : 0;
            mLastProcessTicks = processTicks;
            mLastTotalTicks = totalTicks;
            return rate + "%";
        } catch (IOException | RuntimeException e) {
            TXLog.e("VcSystemInfo", "can't read cpu use: " + e);
            return "";
        }
    }
}
