// Stand-in for Qiyu customer service (not served): the signed-in user shown to the service.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    /**
     * A JSON array of {"key", "value"} objects, e.g. real_name.
     */
    public String data;
}
