/*
 * Finds the device's own network address by walking every interface and returning the first
 * non-loopback address of the requested IPv4 or IPv6 family, or the empty string when there is
 * none or the lookup throws.
 */
package ru.sytatec.quickscan;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {
    // адрес устройства из его сетевых интерфейсов, без loopback; "" если адреса нет
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The order follows the NetworkInterface enumeration, so when several
                    // interfaces match, whichever is listed first wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
