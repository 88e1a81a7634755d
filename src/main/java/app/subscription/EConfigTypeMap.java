/*
 * Maps each EConfigType ordinal to a case number from 1 to 9, for switch statements over that
 * enum.
 */
package app.subscription;

import com.v2ray.ang.dto.EConfigType;

public abstract class EConfigTypeMap {
    public static final int[] $SwitchMap$com$v2ray$ang$dto$EConfigType;

    static {
        // The array is sized by the enum at run time. Slots for constants not assigned below stay
        // 0, which matches none of the case numbers.
        int[] map = new int[EConfigType.values().length];
        try {
            // Each entry has its own guard, so a constant missing from the enum at run time only
            // leaves its slot unset instead of failing class initialisation.
            map[EConfigType.VMESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.CUSTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.SHADOWSOCKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.SOCKS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.VLESS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.TROJAN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.WIREGUARD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.HYSTERIA2.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[EConfigType.HTTP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$v2ray$ang$dto$EConfigType = map;
    }
}
