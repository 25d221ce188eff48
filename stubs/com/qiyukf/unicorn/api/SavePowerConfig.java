// Stand-in for Qiyu customer service (not served): power saving settings; the app keeps the defaults.
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
