/*
 * Tests NetworkUtils under Robolectric in three parts. It checks conversion between dotted IPv4
 * strings and ints whose top byte is the first octet. It checks the ARP lookup against the real
 * /proc/net/arp of the machine running the test. It also checks the Wi-Fi probes, which read the
 * network type and DHCP data from the shadowed ConnectivityManager and WifiManager after
 * GSDKSystem is initialised with the application.
 */
package com.tencent.gsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.tencent.gsdk.api.GSDKSystem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void convertsBetweenDottedAddressesAndHostOrderInts() {
        // The first octet goes in the top byte: 192=0xC0, 168=0xA8, 1=0x01 and 2=0x02 give
        // 0xC0A80102.
        assertEquals(0xC0A80102, NetworkUtils.hostIPToInt("192.168.1.2"));
        assertEquals("192.168.1.2", NetworkUtils.hostSeqToIPStr(0xC0A80102));
        assertEquals("255.255.255.0", NetworkUtils.hostSeqToIPStr(NetworkUtils.hostIPToInt("255.255.255.0")));
    }

    @Test
    public void arpLookupMapsTheCompleteEntriesOfTheArpFile() throws Exception {
        // The lookup reads the system's ARP file; the expected map is taken from its lines: HW type
        // 0x1, flags 0x2 or 0x6, a non-zero address and mask "*".
        List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp"));
        Vector<String> ips = new Vector<>();
        HashMap<String, String> expected = new HashMap<>();
        // Skips the header line; each other line splits on runs of whitespace into IP, HW type,
        // flags, MAC, mask and device.
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.trim().split("\\s+");
            // Every listed IP is queried, incomplete entries included, so the lookup itself must
            // leave those out.
            ips.add(f[0]);
            if (f.length == 6 && f[1].equals("0x1") && (f[2].equals("0x2") || f[2].equals("0x6"))
                    && !f[3].equals(NetworkUtils.NOMAC) && f[4].equals("*") && f[5].matches("\\w+")) {
                expected.put(f[0], f[3]);
            }
        }
        // Also asks for an address that is not in the table; it must be missing from the result.
        ips.add("127.0.0.254");

        assertEquals(expected, NetworkUtils.getHardwareAddress(ips));
        // An empty list of addresses gives an empty map, not null.
        assertEquals(new HashMap<String, String>(), NetworkUtils.getHardwareAddress(new Vector<String>()));
    }

    @Test
    public void wifiProbesAnswerMinusOneOffWifiOrWithoutNetmask() {
        Application app = RuntimeEnvironment.getApplication();
        // GSDKSystem gets the application before the probes run.
        GSDKSystem.getInstance().init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With a mobile network active, both probes give -1.
        assertEquals(-1, NetworkUtils.reverseIps(app));
        assertEquals(-1, NetworkUtils.pingGateway(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1 in network order
        shadowOf(wm).setDhcpInfo(dhcp);
        // Wi-Fi with an address but a netmask still 0 also gives -1.
        assertEquals(-1, NetworkUtils.reverseIps(app));

        // 127.0.0.1/30: the probe walks 127.0.0.1 and 127.0.0.2 (loopback only).
        dhcp.netmask = 0xFCFFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);
        // Of the four addresses in the /30, network .0 and broadcast .3 are skipped, which leaves
        // the 2 addresses walked.
        assertEquals(2, NetworkUtils.reverseIps(app));
    }
}
