package com.v2ray.ang.dto

/** Interface languages of the base app; LanguageSwitchMap maps them to switch cases. */
enum class Language {
    AUTO,
    ENGLISH,
    CHINA,
    TRADITIONAL_CHINESE,
    VIETNAMESE,
    RUSSIAN,
    PERSIAN,
    ARABIC,
    BANGLA,
    BAKHTIARI,
}
