/*
 * Holds the app's server base addresses, storage settings and shared mutable values as static
 * fields. The static block runs once when the class loads. If the bee.server system property is
 * set, it points the version, app id, payment, STS, OSS endpoint and image addresses at that
 * server.
 */
package com.prirovio.bee;

import android.os.Environment;

public class Constants {
    /**
     * 通过这两个开关控制线上与测试服务器
     */
    public static final String TEST_ENVIRONMENT = "https://webapp-test.store.example/";
    public static final String ONLINE_ENVIRONMENT = "https://webapp.store.example/";

    /**
     *各个成员的IP地址
     */
    public static final String gao_yu_ip = "http://192.168.50.59:8080/";
    public static final String qin_jiu_ip = "http://192.168.50.188:8080/";

    /**
     * Evaluated once when the class loads, so it reflects the external storage path at that
     * moment.
     */
    public static final String app_directory = Environment.getExternalStorageDirectory() + "";


    public static  String imgBaseUrl = "https://img.store.example/";

    /**
     * Defaults to the online base address; code can reassign it because it is not final.
     */
    public static String IP = ONLINE_ENVIRONMENT;

    public static String BUCKET_NAME = "example-bucket";//bucket名称

    public static String ENDPOINT = "oss-cn-shanghai.aliyuncs.com";

    public static String OSS_STSServer = "https://ossapp.store.example";

    public static String CHECK_APK_VERSION_URL = "https://webserver.store.example/v1/android/getLatestAppVertion";//查询latest version

    public static String APP_ID_URL = "https://webserver.store.example/v1/android/getAppId";

    /**
     * Empty until code elsewhere stores a value; the field is mutable.
     */
    public static String APP_ID = "";//APPID

    //上传错误基本的目录
    public static String EXCEPTION_UPLOAD = "https://webserver.store.example/v1/clientException/upload";

    //轮询查询支付状态
    public static String PAY_STATUS = "https://webserver.store.example/v1/trade/pollingPayStatus";
    /**
     * Empty by default and mutable, like APP_ID.
     */
    public static String tradeId = "";

    //本机联调：设置系统属性 bee.server（如 http://127.0.0.1:8080）后，后台、OSS与图片地址都指向它
    static {
        // Fields are initialised in text order, so BUCKET_NAME is already set when imgBaseUrl is
        // rebuilt here. With bee.server unset, every address keeps its default.
        String server = System.getProperty("bee.server");
        if (server != null) {
            CHECK_APK_VERSION_URL = server + "/v1/android/getLatestAppVertion";
            APP_ID_URL = server + "/v1/android/getAppId";
            PAY_STATUS = server + "/v1/trade/pollingPayStatus";
            OSS_STSServer = server + "/sts";
            ENDPOINT = server;
            imgBaseUrl = server + "/" + BUCKET_NAME + "/";
        }
    }

}
