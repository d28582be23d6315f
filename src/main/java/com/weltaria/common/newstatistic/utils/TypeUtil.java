package com.weltaria.common.newstatistic.utils;

/**
 * The statistics' name for com.weltaria.common.utils.TypeUtil.
 */
public class TypeUtil extends com.weltaria.common.utils.TypeUtil {
}
