/*
 * Builds, once at class load, an int table that maps each Language constant's ordinal to a fixed
 * case number from 1 to 10, for switch statements that branch on Language. Ten constants are
 * listed, and any other constant keeps 0 in its slot. A listed constant that is absent at run time
 * is skipped, because each assignment catches NoSuchFieldError on its own.
 */
package app.subscription;

import com.v2ray.ang.dto.Language;

/**
 * Maps {@link Language} constants to the case numbers used by switch statements.
 */
public abstract class LanguageSwitchMap {
    /**
     * Indexed by Language ordinal; a value of 0 means the constant has no case number.
     */
    public static final int[] $SwitchMap$com$v2ray$ang$dto$Language;

    static {
        // Sized to the current number of constants, so every ordinal is in range; with ten
        // constants the indexes run from 0 to 9.
        int[] mapping = new int[Language.values().length];
        try {
            mapping[Language.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.ENGLISH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.CHINA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.TRADITIONAL_CHINESE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.VIETNAMESE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.RUSSIAN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.PERSIAN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.ARABIC.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.BANGLA.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Language.BAKHTIARI.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        // The field is assigned only after every slot has been filled.
        $SwitchMap$com$v2ray$ang$dto$Language = mapping;
    }
}
