/*
 * Loads the shop's settings from the shop.properties asset into one eagerly created instance, then
 * answers through getters with hosts, keys, local folder paths and fixed strings. init must run
 * before any getter is used; until then every String field is null and both ints are 0. Several
 * getters choose between a test value and a release value through isDebug(), which returns false,
 * so all of them answer with the release or production value. Builder reads the asset, and init
 * copies each required key into a field and derives the folder paths from external storage.
 */
package com.ralrelia.jewelryshopper;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Environment;

import com.ralrelia.jewelryshopper.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ShopConfiguration {
    /**
     * Asset read by Builder; every key below must be present in it, because one missing key makes
     * init throw.
     */
    private static final String PROPERTIES_FILENAME = "shop.properties";

    private static final String PROPERTIES_SHOP_USER = "shop_user";
    private static final String PROPERTIES_SHOP_APPKEY_FOR_TEST = "shop_appkey_for_test";
    private static final String PROPERTIES_SHOP_APPSECRET_FOR_TEST = "shop_appsecret_for_test";
    private static final String PROPERTIES_SHOP_APPKEY_FOR_RELEASE = "shop_appkey_for_release";
    private static final String PROPERTIES_SHOP_APPSECRET_FOR_RELEASE = "shop_appsecret_for_release";
    private static final String PROPERTIES_SHOP_WEB_SERVICE_HOST = "shop_web_service_host";
    private static final String PROPERTIES_SHOP_PROJECT_FOLDER_NAME = "shop_project_folder_name";
    private static final String PROPERTIES_SHOP_IMAGE_FOLDER = "shop_image_folder";
    private static final String PROPERTIES_SHOP_QR_CODE_IMAGE_FOLDER = "shop_qr_code_image_folder";
    private static final String PROPERTIES_SHOP_CLOUD_IMAGE_HOST = "shop_cloud_image_host";
    private static final String PROPERTIES_SHOP_QINIU_UP_HOST = "shop_qiniu_up_host";
    private static final String PROPERTIES_SHOP_DECRYPT_ALGORITHM = "shop_token_decrypt_algorithm";
    private static final String PROPERTIES_SHOP_WX_APP_ID = "shop_wx_app_id";
    private static final String PROPERTIES_SHOP_LIVE_APP_ID = "shop_live_app_id";
    private static final String PROPERTIES_SHOP_LIVE_ACCOUNT_TYPE = "shop_live_account_type";
    private static final String PROPERTIES_SHOP_WEB_SERVICE_HOST_STAGING = "shop_web_service_host_staging";
    private static final String PROPERTIES_SHOP_WEB_SERVICE_HOST_PRODUCTION = "shop_web_service_host_production";
    private static final String PROPERTIES_SHOP_WEB_SERVICE_HOST_QRCODE = "shop_web_service_host_qrcode";
    private static final String PROPERTIES_SHOP_WX_APP_ID_FOR_WITHDRAW = "shop_wx_app_id_for_withdraw";

    private static final String PROPERTIES_SHOP_LIVE_SDK_APP_ID = "shop_live_sdk_app_id";
    private static final String PROPERTIES_QIYU_APP_KEY = "shop_qiyu_app_key";

    private static final String PROPERTIES_TRAIN_RELEASE = "train_web_service_host_release";
    private static final String PROPERTIES_TRAIN_QA = "train_web_service_host_qa";


    /**
     * Created when the class loads, before init, so getInstance never returns null but can return
     * an instance whose fields are not yet filled.
     */
    private static ShopConfiguration instance = new ShopConfiguration();

    private String trainHostRelease;
    private String trainHostQa;

    private String webServiceHost;
    private String webServiceHostStaging;
    private String webServiceHostProduction;
    private String webServiceHostQRCode;

    private String appKeyForTest;
    private String appSecretForTest;
    private String appKeyForRelease;
    private String appSecretForRelease;

    private String shopUser;
    private String projectAbsolutePath;
    private String projectFolderName;
    private String imageFolder;
    private String qrCodeFolder;
    private String cloudImageHost;
    private String qiniuUpHost;
    private String tokenDecryptAlgorithm;
    private String wxAppId;
    private String wxAppId4Withdraw;
    private String liveAccountType;
    private String qiYuAppKey;

    private int liveAppId;
    private int liveSdkAppId;

    /**
     * Reads the keys in this order and stops at the first missing one with an exception, so fields
     * assigned before it stay filled and the rest keep their old values. Calling it again re-reads
     * the asset and overwrites every field.
     */
    public static void init(Application context) throws Exception {
        Builder builder = new Builder(context.getAssets());
        instance.appKeyForTest = builder.getPropertyAsString(PROPERTIES_SHOP_APPKEY_FOR_TEST);
        instance.appSecretForTest = builder.getPropertyAsString(PROPERTIES_SHOP_APPSECRET_FOR_TEST);
        instance.appKeyForRelease = builder.getPropertyAsString(PROPERTIES_SHOP_APPKEY_FOR_RELEASE);
        instance.appSecretForRelease = builder.getPropertyAsString(PROPERTIES_SHOP_APPSECRET_FOR_RELEASE);
        instance.webServiceHost = builder.getPropertyAsString(PROPERTIES_SHOP_WEB_SERVICE_HOST);
        instance.shopUser = builder.getPropertyAsString(PROPERTIES_SHOP_USER);
        instance.projectFolderName = builder.getPropertyAsString(PROPERTIES_SHOP_PROJECT_FOLDER_NAME);
        // Builds the project folder under external storage: a folder name of shop gives <external
        // storage>/shop. The image and QR-code folders below are nested under that path in the
        // same way.
        instance.projectAbsolutePath = String.format("%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), instance.projectFolderName);
        String imageFolder = builder.getPropertyAsString(PROPERTIES_SHOP_IMAGE_FOLDER);
        instance.imageFolder = String.format("%s/%s", instance.projectAbsolutePath, imageFolder);
        // The local variable is reused here to hold the QR-code folder name.
        imageFolder = builder.getPropertyAsString(PROPERTIES_SHOP_QR_CODE_IMAGE_FOLDER);
        instance.qrCodeFolder = String.format("%s/%s", instance.projectAbsolutePath, imageFolder);
        instance.cloudImageHost = builder.getPropertyAsString(PROPERTIES_SHOP_CLOUD_IMAGE_HOST);
        instance.qiniuUpHost = builder.getPropertyAsString(PROPERTIES_SHOP_QINIU_UP_HOST);
        instance.tokenDecryptAlgorithm = builder.getPropertyAsString(PROPERTIES_SHOP_DECRYPT_ALGORITHM);
        instance.wxAppId = builder.getPropertyAsString(PROPERTIES_SHOP_WX_APP_ID);

        instance.webServiceHostProduction = builder.getPropertyAsString(PROPERTIES_SHOP_WEB_SERVICE_HOST_PRODUCTION);
        instance.webServiceHostStaging = builder.getPropertyAsString(PROPERTIES_SHOP_WEB_SERVICE_HOST_STAGING);
        instance.liveAccountType = builder.getPropertyAsString(PROPERTIES_SHOP_LIVE_ACCOUNT_TYPE);
        instance.webServiceHostQRCode = builder.getPropertyAsString(PROPERTIES_SHOP_WEB_SERVICE_HOST_QRCODE);
        instance.wxAppId4Withdraw = builder.getPropertyAsString(PROPERTIES_SHOP_WX_APP_ID_FOR_WITHDRAW);
        instance.qiYuAppKey = builder.getPropertyAsString(PROPERTIES_QIYU_APP_KEY);
        instance.trainHostRelease = builder.getPropertyAsString(PROPERTIES_TRAIN_RELEASE);
        instance.trainHostQa = builder.getPropertyAsString(PROPERTIES_TRAIN_QA);

        String appId = builder.getPropertyAsString(PROPERTIES_SHOP_LIVE_SDK_APP_ID);
        String liveAppId = builder.getPropertyAsString(PROPERTIES_SHOP_LIVE_APP_ID);
        // liveAppId is parsed first, so if it is not a number the exception also skips
        // liveSdkAppId. Both then keep their previous values, which are 0 after the first init,
        // and the error is not reported.
        try {
            instance.liveAppId = Integer.parseInt(liveAppId);
            instance.liveSdkAppId = Integer.parseInt(appId);
        } catch (Exception e) {
        }
    }


    public static ShopConfiguration getInstance() {
        return instance;
    }

    private ShopConfiguration() {
    }

    /**
     * Chooses only on isDebug(): the host from shop_web_service_host when debugging, otherwise the
     * production host.
     */
    public String getWebServiceHost(boolean isHTTPS) {
        return isDebug() ? webServiceHost : webServiceHostProduction;
    }

    /**
     * In release this uses the dedicated QR-code host; in debug it falls back to the main web
     * service host.
     */
    public String getQRCodeServiceHost() {
        return isDebug() ? webServiceHost : webServiceHostQRCode;
    }
    public String getTrainSercieHost(){
        return isDebug() ? trainHostQa : trainHostRelease;
    }

    public String getShopUser() {
        return shopUser;
    }

    public String getProjectAbsolutePath() {
        return projectAbsolutePath;
    }

    public String getImageFolder() {
        return imageFolder;
    }

    public String getQRCodeImageFolder() {
        return qrCodeFolder;
    }

    public String getCloudImageHost() {
        return cloudImageHost;
    }

    /**
     * The host (and path) that the Qiniu SDK uploads to, without the scheme.
     */
    public String getQiniuUpHost() {
        return qiniuUpHost;
    }

    public String getTokenDecryptAlgorithm() {
        return tokenDecryptAlgorithm;
    }

    public int getLiveSdkAppId() {
        return liveSdkAppId;
    }


    public String getLiveAccountType() {
        return liveAccountType;
    }

    /**
     * The key and the secret switch on the same flag, so a test key is never paired with a release
     * secret.
     */
    public String getShopAppKey() {
        return isDebug() ? appKeyForTest : appKeyForRelease;
    }

    public String getShopAppSecret() {
        return isDebug() ? appSecretForTest : appSecretForRelease;
    }

    /**
     * Fixed to false, so every debug-or-release choice in this class takes the release branch.
     * Changing it switches the hosts, keys, prefix, channel ids and payment host all at once.
     */
    public boolean isDebug() {
        return false;
    }

    public String getWXAppId4Share() {
        return wxAppId;
    }

    public String getWxAppId4Withdraw() {
        return wxAppId4Withdraw;
    }

    /**
     * The path is appended after a slash, so a host value that ends in / produces a double slash
     * in the URL.
     */
    public String getAboutUsUrl() {
        return String.format("%s/lyzb_app/views/apph5/aboutus.jsp",getWebServiceHost(true));
    }

    public String getTermOfServiceUrl(){
        return String.format("%s/lyzb_app/views/apph5/termsofservice.jsp",getWebServiceHost(true));
    }

    public String getMatchFeeTipsUrl(){
        return String.format("%s/lyzb_app/views/apph5/promotiondesc.jsp",getWebServiceHost(true));
    }


    /**
     * One-letter prefix that marks the environment: t for debug, r for release.
     */
    public String getPrefix(){
        return isDebug()?"t":"r";
    }

    public String getLiveInvitation(){return "live_invitation";}

    public String getLiveRefuse(){
        return "live_refuse";
    }

    public String getLiveCancel(){
        return "live_cancel";
    }

    public String getSwitchToVoice(){
        return "live_voice";
    }

    /**
     * Prepends 2 in release, or 1 in debug, to the user id's decimal digits. For example, userId
     * 12345 gives "212345", which is 212345. When the digits do not fit an int, the parse throws,
     * the error is logged, and the plain int cast of userId is returned instead: userId 3000000000
     * gives "23000000000", which overflows, so the result is -1294967296. A negative userId such
     * as -5 gives "2-5", which also fails, so the result is -5.
     */
    public int getChannelId(long userId){
        StringBuilder builder=new StringBuilder();
        builder.append(isDebug()?1:2).append(userId);
        int result=(int)userId;
        try {
             result=Integer.parseInt(builder.toString());
        }catch (Exception e){
            LogUtil.e("",e.getMessage());
        }

        return result;
    }

    public int getLiveAppId(){
        return  liveAppId;
    }

    /**
     * Returns the payment gateway URL: the plain-HTTP test gateway in debug, the HTTPS API host in
     * release.
     */
    public String getYijipayHost(){
        return isDebug()?"http://openapi.yijifu.net/gateway.html":"https://api.yiji.com";
    }

    public String getQiYuAppKey() {
        return qiYuAppKey;
    }

    /**
     * Holds the properties loaded once from the asset, and serves values to init with an error
     * when a key is missing.
     */
    private static class Builder {
        private Properties properties;

        public Builder(AssetManager assetManager) throws Exception {
            properties = new Properties();
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open(PROPERTIES_FILENAME);
                properties.load(inputStream);
            } catch (IOException e) {
                // The original IOException is dropped, so only the file name reaches the caller in
                // the message.
                throw new Exception(String.format("Cannot load properties file not found: %s", PROPERTIES_FILENAME));
            } finally {
                // Closed in finally, so the stream is released whether loading succeeded or threw.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex1) {
                        // Ignore
                    }
                }
            }
        }

        /**
         * Only an absent key fails; a key that is present is returned exactly as stored in the
         * file.
         */
        private String getPropertyAsString(String propertyName) throws Exception {
            String propertyValue = properties.getProperty(propertyName);

            if (propertyValue == null) {
                throw new Exception(String.format("Missing value for property: %s", propertyName));
            }

            return propertyValue;
        }

    }
}
