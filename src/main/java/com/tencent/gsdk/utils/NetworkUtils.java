/*
 * Counts hosts on the device's Wi-Fi subnet and measures gateway latency. Addresses move between
 * DhcpInfo integers (first octet in the low byte), dotted strings, and host-order integers (first
 * octet in the high byte), so that subnet ranges can be computed with masks and increments.
 * reverseIpMultiThread probes each address in range, waits, then counts the ones /proc/net/arp
 * maps to a MAC. pingGateway runs the system ping against the DHCP gateway.
 */
package com.tencent.gsdk.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tencent.gsdk.api.GSDKSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {
    /**
     * Passed to isReachable, so it is a timeout in milliseconds.
     */
    private static final int SOCKET_TIMEOUT = 5;
    private static final int BUF = 8192;

    /**
     * Matches a whole /proc/net/arp row: the IP, hardware type 0x1, a flags value such as 0x2 or
     * 0x6, the captured MAC, a "*" mask and a device name.
     */
    private static final String MAC_RE = "^%s\\s+0x1\\s+0x[2|6]\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$";
    protected static final String NOMAC = "00:00:00:00:00:00";

    /**
     * 从/proc/net/arp获取对应ip的mac地址
     *
     * @param ipList 待查询的ip列表
     * @return ip-mac的映射
     */
    public static HashMap<String, String> getHardwareAddress(Vector<String> ipList) {
        BufferedReader bufferedReader;
        HashMap<String, String> mapList;

        mapList = new HashMap<String, String>();

        // An IOException ends the scan, and the entries found so far are returned.
        try {
            //get the mac map
            if (ipList == null || ipList.size() == 0) {
                return mapList;
            }
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), BUF);
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                if (!line.contains(NOMAC)) {
                    for (String ip : ipList) {
                        if (line.contains(ip)) {

                            // Dots are escaped so they match literally inside the pattern.
                            String ptrn = String.format(MAC_RE, ip.replace(".", "\\."));
                            Pattern pattern = Pattern.compile(ptrn);
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.matches()) {
                                String hw = matcher.group(1);
                                if (!hw.equals(NOMAC)) {
                                    mapList.put(ip, hw);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            bufferedReader.close();

        } catch (IOException e) {

        }

        return mapList;
    }

    private static String netSeqToIPStr(int netSeq) {
        return (netSeq & 0xff) + "." + (netSeq >> 8 & 0xff) + "." + (netSeq >> 16 & 0xff) + "." + (netSeq >> 24 & 0xff);
    }

    public static String hostSeqToIPStr(int hostSeq) {
        return ((hostSeq >> 24) & 0xff) + "." + ((hostSeq >> 16) & 0xff) + "." + ((hostSeq >> 8) & 0xff) + "." + (hostSeq & 0xff);
    }

    public static int hostIPToInt(String ipAddress) {

        int result = 0;

        // iterate over each octet
        String[] ipAddressInArray = ipAddress.split("\\.");
        for (int i = 3; i >= 0; i--) {

            int ip = Integer.parseInt(ipAddressInArray[3 - i]);

            //left shift the octet into its position
            result |= ip << (i * 8);
        }
        return result;
    }

    /**
     * The only effect is the reachability probe; its result is ignored and NOMAC is returned for
     * every input.
     */
    public static String getLanMacAddr(String ipAddr) {

        String macAddr = NOMAC;
        try {
            InetAddress inetAddr = InetAddress.getByName(ipAddr);
            inetAddr.isReachable(SOCKET_TIMEOUT);
        } catch (Exception e) {
        }

        return macAddr;
    }

    /**
     * 遍历当前wifi网段内的所有ip
     *
     * @param context：
     * @return int wifi_node, wifi节点数目， -1: 异常或无wifi
     */
    public static int reverseIps(Context context) {
        int wifi_node = 0, use = 0;

        // Any state other than 4 is treated as non-Wi-Fi and gives -1.
        int netState = DevicesInfo.getNetworkState(context);
        if (netState != 4) {
            Logger.d("current net is non-wifi");
            return -1;
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wm.getDhcpInfo();
        int netipaddr = dhcpInfo.ipAddress;

        int netmask = dhcpInfo.netmask;
        if (netmask == 0) {
            Logger.e("netmask is null");
            return -1;
        }
        String str_ipaddr = netSeqToIPStr(netipaddr);
        if (!InetAddressUtils.isIPv4Address(str_ipaddr)) {
            Logger.e("current host ip is not valid ipv4 address");
            return -1;
        }
        int hostIpAddr = hostIPToInt(str_ipaddr);
        String str_netmask = netSeqToIPStr(netmask);
        int hostmask = hostIPToInt(str_netmask);

        int startIp = (hostmask & hostIpAddr) + 1;
        int endIp = (hostmask & hostIpAddr) | ~hostmask;

        Logger.d("ipaddr:" + hostSeqToIPStr(hostIpAddr) + ",mask:" + hostSeqToIPStr(hostmask));
        Logger.d("startIp:" + hostSeqToIPStr(startIp) + ",endIp:" + hostSeqToIPStr(endIp));

        for (int ip = startIp; ip < endIp; ip++) {
            String tmpIp = hostSeqToIPStr(ip);
            String mac = getLanMacAddr(tmpIp);
            if (!mac.equals(NOMAC)) {
                use++;
            }
            // The return value counts every address probed, not the responding ones.
            wifi_node++;
        }

        Logger.d("total wifi:" + wifi_node + ",valid host:" + use);
        return wifi_node;
    }

    /**
     * 对网段内最多255个ip发包探测，等待后从arp表统计有效主机
     *
     * @param context：
     * @return int valid host, -1: 异常或无wifi
     */
    public static int reverseIpMultiThread(Context context) {
        int use = 0;

        if (context == null) {
            return -1;
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wm.getDhcpInfo();
        int netipaddr = dhcpInfo.ipAddress;

        int netmask = dhcpInfo.netmask;
        if (netmask == 0) {
            netmask = 0x00ffffff; //255.255.255.0
            Logger.e("netmask is null");
        }
        String str_ipaddr = netSeqToIPStr(netipaddr);

        if (!InetAddressUtils.isIPv4Address(str_ipaddr)) {
            Logger.e("current host ip is not valid ipv4 address");
            return -1;
        }
        int hostIpAddr = hostIPToInt(str_ipaddr);
        String str_netmask = netSeqToIPStr(netmask);
        int hostmask = hostIPToInt(str_netmask);

        int startIp = (hostmask & hostIpAddr) + 1;
        int endIp = (hostmask & hostIpAddr) | ~hostmask;

        Logger.d("neighborPhones ipaddr:" + hostSeqToIPStr(hostIpAddr) + ",mask:" + hostSeqToIPStr(hostmask));
        Logger.d("neighborPhones startIp:" + hostSeqToIPStr(startIp) + ",endIp:" + hostSeqToIPStr(endIp));

        int ips = 0;
        Vector<String> ipList;
        ipList = new Vector<String>();
        for (int ip = startIp; ip < endIp; ip++) {
            String tmpIp = hostSeqToIPStr(ip);
            // ips is incremented before the test, so at most 255 addresses are listed and probed;
            // a /24 range yields 254 and never reaches the cap.
            if ((++ips) > 0xFF) {
                break;
            }

            ipList.add(tmpIp);
            // The returned NOMAC is ignored; the call is made only for its probe before the ARP
            // table is read.
            getLanMacAddr(tmpIp);
        }

        // wait for the arp table to be filled
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }

        HashMap<String, String> ipmacMap = NetworkUtils.getHardwareAddress(ipList);
        if (ipmacMap != null) {
            use = ipmacMap.size();
        } else {
            use = 0;
        }

        // endIp - startIp is the full range size, which can exceed the capped ipList size.
        Logger.d("neighborPhones wifis:" + (endIp - startIp) + ",valid host:" + use + ",iplists:" + ipList.size() + ",count:" + ips);

        return use;
    }

    public static int pingGateway(Context context) {

        // State comes from the GSDKSystem application context; the context argument only supplies
        // the WifiManager.
        int networkState = NetworkUtils._getNetworkState();
        int gwdelay = -1;
        if (networkState != 4) {
            Logger.d("ping gateway fail, not wifi");
        } else {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            String gatewayIp = intToIp(dhcpInfo.gateway);
            gwdelay = getPingTime(gatewayIp);
            Logger.d("ping gateway, ip: " + gatewayIp + ", delay: " + gwdelay);
        }
        // -1 for non-Wi-Fi or a failed ping, otherwise the value from getPingTime.
        return gwdelay;
    }

    public static int _getNetworkState() {
        return DevicesInfo.getNetworkState(GSDKSystem.getInstance().getApplicationContext());
    }

    private static String intToIp(int i) {

        return (i & 0xFF) + "." +

                ((i >> 8) & 0xFF) + "." +

                ((i >> 16) & 0xFF) + "." +

                (i >> 24 & 0xFF);
    }

    private static int getPingTime(String address) {
        // Returned when the ping succeeds but prints no lines.
        int pingTime = 1000;
        Process pingProcess = null;
        int exitValue = -30;

        InputStream instream = null;
        BufferedReader bufferReader = null;
        String readline = null;
        String pingRes = null;
        try {
            // One echo request with a one-second deadline; waitFor blocks until ping exits.
            pingProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 1 " + address);
            exitValue = pingProcess.waitFor();
            if (exitValue != 0)
                return -1;
            instream = pingProcess.getInputStream();
            bufferReader = new BufferedReader(new InputStreamReader(instream, "GBK"));
            while ((readline = bufferReader.readLine()) != null) {
                // Only the last line is kept, the round-trip summary.
                pingRes = readline;
            }
            Logger.d("ping gateway res: " + pingRes);
            if (pingRes != null) {
                // For "rtt min/avg/max/mdev = 3.123/3.456/3.789/0.111 ms", times is
                // "3.123/3.456/3.789/0.111" and ping is the minimum 3.123, truncated to 3. A last
                // line lacking "ms" or "/" throws and is reported as -1.
                String times = pingRes.substring(pingRes.indexOf("=") + 1, pingRes.indexOf("ms")).trim();
                String ping = times.substring(0, times.indexOf("/")).trim();
                float ft = Float.valueOf(ping);
                pingTime = (int) ft;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (pingProcess != null) {
                // Runs on every path, including the early returns.
                pingProcess.destroy();
            }
        }
        return pingTime;
    }
}
