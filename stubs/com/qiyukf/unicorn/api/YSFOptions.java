// Stand-in for Qiyu customer service (not served): options given to Unicorn.init and updateOptions.
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public SavePowerConfig savePowerConfig;
    public UICustomization uiCustomization;
}
