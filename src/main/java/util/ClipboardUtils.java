/*
 * Static helpers that keep no state between calls. formatDecimal and parseNumber convert between
 * integers scaled by a power of ten and their text. The network helpers catch exceptions and
 * return fallbacks, and the check methods throw on bad arguments.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/** The app's static helpers: clipboard, scaled-decimal text, network and argument checks. */
public class ClipboardUtils {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("log", text));
    }

    /** A value scaled by 10^decimals as text, e.g. (1250, 2) gives "12.50". */
    public static String formatDecimal(double scaled, int decimals) {
        // Locale.US keeps '.' as the separator whatever the phone's language; with decimals 0 the
        // pattern is "%.0f", so (1250, 0) gives "1250".
        return String.format(Locale.US, "%." + decimals + "f", scaled / Math.pow(10, decimals));
    }

    /** The inverse of formatDecimal: "12.5" with 2 decimals gives 1250; ',' is read as '.'; bad text gives 0. */
    public static int parseNumber(String text, int decimals) {
        try {
            // Example: "12.345" with 2 decimals becomes 1234.5, which HALF_UP rounds to 1235. Null
            // text or non-numeric text throws and ends in the catch.
            return new BigDecimal(text.trim().replace(',', '.')).movePointRight(decimals).setScale(0, RoundingMode.HALF_UP).intValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isHotspotEnabled(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is looked up by reflection. If it is missing, inaccessible or
            // throws, the result is false; a null result fails on unboxing and also lands in the
            // catch.
            return (Boolean) wm.getClass().getMethod("isWifiApEnabled").invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    /** The IPv4 broadcast address of the first up, non-loopback interface. */
    public static String getBroadcastAddress() {
        try {
            // Interfaces are walked in the order Java lists them. IPv6 addresses have no broadcast
            // address, so only an IPv4 address can match.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress a : ni.getInterfaceAddresses()) {
                    if (a.getBroadcast() != null) {
                        return a.getBroadcast().getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface list: fall back to the limited broadcast
        }
        // Also reached when no up, non-loopback interface has any broadcast address.
        return "255.255.255.255";
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; a null against a non-null is unequal without calling equals.
        return a == null ? b == null : a.equals(b);
    }

    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public static void checkParameterNotNull(Object o, String name) {
        if (o == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkOffsetAndCount(long size, long offset, long count) {
        // (offset | count) < 0 catches either value being negative, because OR keeps a set sign
        // bit. Writing size - offset < count avoids overflow in offset + count. Example: size 10,
        // offset 8, count 3 throws, since 10 - 8 = 2 < 3.
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + count);
        }
    }

    public static boolean isIoFailure(AssertionError e) {
        // True only for an AssertionError that has both a cause and a message containing
        // "getsockname failed".
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }
}
