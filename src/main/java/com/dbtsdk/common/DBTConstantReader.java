package com.dbtsdk.common;

import com.weltaria.common.ContantReader;

/**
 * The ad SDK's name for ContantReader.
 */
public class DBTConstantReader extends ContantReader {
}
