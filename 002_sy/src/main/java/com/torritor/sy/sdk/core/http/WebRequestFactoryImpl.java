/*
 * Builds Retrofit services and OkHttp clients for the SDK's servers, and answers device network
 * queries: connection type, carrier, Wi-Fi name, local IP and outer IP. Every create overload goes
 * through retrofit(), which resolves a base URL with getBaseURL() and attaches a client from
 * okHttpClient(). Clients for SY_SERVER, or for an explicit base URL, also get
 * ContractGameIdInterceptor, which reads the id stored by cacheContractGameId() on each request.
 * init(Activity) loads the cached outer IP and registers a network callback; onDestroy()
 * unregisters it. The outer IP is refreshed on a dedicated handler thread, and download tools are
 * reused per URL hash.
 */
package com.torritor.sy.sdk.core.http;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.api.Ipv6SupportApi;
import com.torritor.sy.sdk.core.http.converter.gson.GsonConverterFactory;
import com.torritor.sy.sdk.core.http.download.DownloadRunnable;
import com.torritor.sy.sdk.core.http.download.DownloadTool;
import com.torritor.sy.sdk.core.http.entity.SyIpV6Resp;
import com.torritor.sy.sdk.core.http.intercept.DebounceInterceptor;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.host.BusinessHostUtil;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 网络请求服务 工厂
 */
public class WebRequestFactoryImpl implements WebRequestFactory {
    public static final String TAG = "sy-http";
    public static final SyHandler MAIN_HANDLER = SyHandler.getUi();
    public static final String SP_NAME = WebRequestFactoryImpl.class.getName();
    public static final String OUTER_NET_IP_CACHE_KEY = "Outer_net_ip_cache_key";
    public static final String OAID_CERT_CONTENT_KEY = "oaid_cret_perm_content_str";
    public static final String HEADER_CONTRACT_GAME_ID = "X-Contract-Game-Id";
    public static final String SP_CACHE_CONTRACT_GAME_ID_KEY = "sy_contract_game_id";

    private final UtilFactory utilFactory;
    /**
     * Cached thread pool passed to Retrofit as the callback executor, so async callbacks from
     * these services run on its threads rather than the main thread.
     */
    private final ExecutorService service;
    /**
     * Active downloads keyed by url.hashCode(); each entry removes itself when its task finishes.
     */
    private final Map<Integer, DownloadTool> downloadMap = new HashMap<>();
    /**
     * Dedicated thread that runs the blocking outer-IP request, keeping it off both the caller's
     * thread and the UI thread.
     */
    private final SyHandler syHandler;
    /**
     * ip地址
     */
    private volatile String outerNetIp = null;

    /**
     * Fallback source of hosts in getBaseURL(); init(Application, ConfigParams) replaces the value
     * set by the constructor.
     */
    private ConfigParams configParams;
    private NetworkChangeCallback networkChangeCallback;

    public WebRequestFactoryImpl(UtilFactory utilFactory, ConfigParams configParams) {
        this.utilFactory = utilFactory;
        this.configParams = configParams;
        service = Executors.newCachedThreadPool();
        syHandler = SyHandler.newThread("http-ipv6getter");
    }

    @Override
    public void constructorInit() {

    }

    @Override
    public void init(Application context, ConfigParams params) {
        // Later getBaseURL() calls fall back to these params when no other host is found.
        this.configParams = params;
    }

    @SyLifecycle(SyLifeType.initActivity)
    public void init(Activity activity) {
        // Loads the cached outer IP into memory so it is available before any refresh completes.
        outerNetIp();
        // The callback object is kept in a field so onDestroy() can unregister the same instance;
        // onDestroy() therefore relies on this having run first.
        getConnectManager().registerNetworkCallback(new NetworkRequest.Builder()
            .build(), networkChangeCallback = new NetworkChangeCallback());
    }

    @SyLifecycle(SyLifeType.onDestroy)
    public void onDestroy() {
        getConnectManager().unregisterNetworkCallback(networkChangeCallback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @NonNull
    private ConnectivityManager getConnectManager() {
        Application application = utilFactory.application();
        // From API 23 the typed getSystemService overload is used; older versions use the
        // string-keyed lookup and a cast.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? application.getSystemService(ConnectivityManager.class) :
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public <T> T create(ReqServer serverName, Class<T> api, OkHttpClient client) {
        // The caller's client replaces the default one set in retrofit(), so the contract game id
        // header is added only if that client adds it.
        return retrofit(serverName)
                .client(client)
                .build()
                .create(api);
    }

    @Override
    public <T> T create(ReqServer serverName, Class<T> api) {
        return retrofit(serverName).build().create(api);
    }

    @Override
    public <T> T create(ReqServer serverName, Class<T> api, long connectTimeout) {
        // Replaces the client from retrofit() with a new one that has the caller's timeout in
        // seconds; the contract game id interceptor is still attached only for SY_SERVER.
        return retrofit(serverName)
                .client(okHttpClient(serverName == ReqServer.SY_SERVER)
                        .connectTimeout(connectTimeout, TimeUnit.SECONDS).build())
                .build().create(api);
    }

    @Override
    public <T> T create(String baseURL, Class<T> api, long connectTimeout, TimeUnit connectTimeUnit) {
        // Clients for an explicit base URL always get the contract game id interceptor.
        return retrofit(baseURL)
                .client(okHttpClient(true)
                        .connectTimeout(connectTimeout, connectTimeUnit).build())
                .build().create(api);
    }

    @Override
    public OkHttpClient httpClient() {
        // Built without the contract game id interceptor, so requests from this client carry no
        // such header.
        return okHttpClient().build();
    }

    /**
     * 创建Retrofit构建器
     */
    @NonNull
    public Retrofit.Builder retrofit(ReqServer serverName) {
        // The client set here is the default; the create overloads that call client() again
        // override it.
        return new Retrofit.Builder()
                .baseUrl(getBaseURL(serverName))
                .callbackExecutor(service)
                .addConverterFactory(GsonConverterFactory.create(
                        utilFactory.gson().make()))
                .client(okHttpClient(serverName == ReqServer.SY_SERVER).build());
    }

    @NonNull
    public Retrofit.Builder retrofit(String baseURL) {
        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .callbackExecutor(service)
                .addConverterFactory(GsonConverterFactory.create(
                        utilFactory.gson().make()))
                .client(okHttpClient(true).build());
    }

    /**
     * 获取一个有效的host
     */
    private String getBaseURL(ReqServer serverName) {
        // Hosts are tried in order: the SY host utility (only for SY_SERVER with an application),
        // then the business host map keyed by the lower-cased enum name, then ConfigParams. A
        // later source is consulted only while the URL is still empty.
        String url = "";
        if (utilFactory != null) {
            if (utilFactory.application() != null &&
                    serverName == ReqServer.SY_SERVER) {
                url = SyHostUtil.getHost(utilFactory.application());
                Log.d(TAG, "getBaseURL getHost: " + url);
            }
            Map<String, String> host = BusinessHostUtil.getBusinessHost(utilFactory);

            if(TextUtils.isEmpty(url) && host != null && !host.isEmpty()){
                url = host.get(serverName.name().toLowerCase());
                Log.d(TAG, "getBaseURL: " + serverName + " " + url);
            }
        }
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG,"getBaseURL localBusinessHostMap is empty:" + serverName);
            url = configParams.getServerHost().get(serverName);
        }
        // With no host from any source, the builder cannot be created, so this fails fast with a
        // RuntimeException naming the server.
        if (TextUtils.isEmpty(url)) throw new RuntimeException("未设置HOST： " + serverName.name());
        // Retrofit requires the base URL to end in '/'; for example a host ending in "api" becomes
        // "api/", so relative endpoint paths resolve under it.
        if (!url.endsWith("/")) url = url + "/";
        return url;
    }

    /**
     * 创建客户端构建器
     */
    @NonNull
    private OkHttpClient.Builder okHttpClient() {
        return okHttpClient(false);
    }

    @NonNull
    private OkHttpClient.Builder okHttpClient(boolean attachContractGameId) {
        // OkHttp runs application interceptors in the order added: debounce first, then the
        // optional contract game id header, then SecretInterceptor, which therefore sees the
        // header already set.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(DebounceInterceptor.getInstance());
        if (attachContractGameId) {
            builder.addInterceptor(new ContractGameIdInterceptor(utilFactory));
        }
        // Each client gets its own SyCookieJar instance and a 15 second default connect timeout,
        // which the create overloads with a timeout override.
        return builder.connectTimeout(15, TimeUnit.SECONDS)
                .cookieJar(new SyCookieJar())
                .addInterceptor(new SecretInterceptor());
    }

    /**
     * Does nothing on a null factory or an empty id, so a stored id is never cleared through this
     * method.
     */
    public static void cacheContractGameId(UtilFactory utilFactory, String contractGameId) {
        if (utilFactory == null || TextUtils.isEmpty(contractGameId)) {
            return;
        }
        utilFactory.activity().putSp(getContractGameIdCacheKey(utilFactory), contractGameId);
    }

    private static String getCachedContractGameId(UtilFactory utilFactory) {
        if (utilFactory == null) return "";
        // Returns "" when nothing is stored, which makes the interceptor leave the request
        // unchanged.
        return utilFactory.activity().globalSP().getString(getContractGameIdCacheKey(utilFactory), "");
    }

    /**
     * Scopes the key by app key, e.g. app key "abc" gives "sy_contract_game_id_abc"; an empty app
     * key uses the bare key.
     */
    private static String getContractGameIdCacheKey(UtilFactory utilFactory) {
        String appKey = utilFactory.base().appKey();
        if (TextUtils.isEmpty(appKey)) {
            return SP_CACHE_CONTRACT_GAME_ID_KEY;
        }
        return SP_CACHE_CONTRACT_GAME_ID_KEY + "_" + appKey;
    }


    /**
     * Looks up the stored id on every request, so an id cached after a client was built still
     * applies to that client's later requests.
     */
    public static class ContractGameIdInterceptor implements Interceptor {
        private final UtilFactory utilFactory;

        public ContractGameIdInterceptor(UtilFactory utilFactory) {
            this.utilFactory = utilFactory;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            String contractGameId = getCachedContractGameId(utilFactory);
            if (TextUtils.isEmpty(contractGameId)) {
                return chain.proceed(original);
            }
            // header() replaces any existing value for this name, so the request carries at most
            // one contract game id.
            Request newRequest = original.newBuilder()
                    .header(HEADER_CONTRACT_GAME_ID, contractGameId)
                    .build();
            return chain.proceed(newRequest);
        }
    }


    // 自定义拦截器
    public static class DiyUUIDInterceptor implements Interceptor {
        private final BaseMessageFactory baseMessageFactory;

        public DiyUUIDInterceptor(BaseMessageFactory baseMessageFactory) {
            this.baseMessageFactory = baseMessageFactory;
        }

        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {

            Request original = chain.request();


            // add() appends rather than replaces, so a header already present on the request keeps
            // its old value alongside the new one.
            Headers headers = original.headers()
                    .newBuilder()
                    .add("sy_uuid", baseMessageFactory.localUUID())
                    .add("sy_app_key", baseMessageFactory.appKey())
                    .add("sy_app_secret", baseMessageFactory.appSecret())
                    .build();

            Request request = original.newBuilder()
                    .headers(headers)
                    .build();
            return chain.proceed(request);
        }
    }

    @Override
    public String netWorkType() {
        // When reading system parameters is blocked, the literal string "null" is returned instead
        // of querying the device.
        if (AppMarket.isReadSystemParamsIntercept()) {
            return "null";
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) utilFactory.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }
        // An empty string means no active or available network, or no connection of a recognised
        // kind.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            String connection = "";
            //判断是否是wifi
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi takes priority: if it is connected or still connecting, "WIFI" is returned
            // even when mobile data is up as well.
            if (wifiNetworkInfo != null) {
                NetworkInfo.State state = wifiNetworkInfo.getState();
                if (null != state && (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state)) {
                    connection = "WIFI";
                    return connection;
                }
            }
            //判断是特定移动网络
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo != null) {
                NetworkInfo.State state = mobileNetworkInfo.getState();
                String subTypeName = mobileNetworkInfo.getSubtypeName();
                //移动网络详细指代
                if (null != state && (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state)) {
                    // The generation is chosen from the active network's subtype, while the
                    // fallback name below comes from the mobile network info.
                    switch (activeNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN://api< 8 : replace by 11
                            connection = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            connection = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE://api<11 : replace by 13
                            connection = "4G";
                            break;
                        default:
                            // Subtypes not listed above are classed as 3G by name match; any other
                            // name gives the generic mobile label.
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                connection = "3G";
                            } else {
                                connection = "移动网络";
                            }
                            break;
                    }
                    return connection;
                }
            }
        }
        return "";
    }

    @Override
    public String getOperator() {
        if (AppMarket.isReadSystemParamsIntercept()) {
            return "null";
        }
        TelephonyManager telManager = (TelephonyManager) utilFactory.application()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The label is chosen by prefix match on the operator code; an empty code matches no
        // prefix and falls through to the unknown label.
        String operator = telManager.getNetworkOperator();
        if (operator != null) {
            if (operator.startsWith("46000") || operator.startsWith("46002")) {
                return "中国移动";
            } else if (operator.startsWith("46001")) {
                return "中国联通";
            } else if (operator.startsWith("46003")) {
                return "中国电信";
            }
        }
        return "未知";
    }

    @SuppressLint("MissingPermission")
    @Override
    public String getWifiName() {
        if (AppMarket.isReadSystemParamsIntercept()) {
            return "null";
        }
        WifiManager wifiManager = (WifiManager) utilFactory.application()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            // Returns whatever SSID the platform reports, which may be a placeholder when location
            // access is not granted; null only if there is no connection info.
            return connectionInfo.getSSID();
        }
        return null;
    }

    @Override
    public String ip() {
        if (AppMarket.isReadSystemParamsIntercept()) {
            return "127.0.0.1";
        }
        // Defaults to the loopback address when there is no connected network or the network type
        // is neither mobile nor Wi-Fi.
        String ipAddr = "127.0.0.1";
        Application application = utilFactory.application();
        ConnectivityManager connectivityManager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Walks every interface and address; each non-loopback IPv4 address overwrites
                    // the previous one, so the last one found wins.
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> ipaddrs = networkInterface
                                .getInetAddresses(); ipaddrs.hasMoreElements(); ) {
                            InetAddress ip = ipaddrs.nextElement();
                            if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                                ipAddr = ip.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    // On failure the default or last address found is kept.
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) application
                        .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The Wi-Fi address comes as a packed int and is converted with intToIp().
                ipAddr = intToIp(wifiInfo.getIpAddress());
            }
        }
        if (ipAddr == null) {
            ipAddr = "127.0.0.1";
        }
        return ipAddr;
    }

    /**
     * Only reads the cache when the in-memory value is empty, so after a successful refresh the
     * field is returned directly; may return null if nothing was ever stored.
     */
    @Override
    public String outerNetIp() {
        if (TextUtils.isEmpty(outerNetIp)) {
            outerNetIp = utilFactory.activity().sp(SP_NAME).getString(OUTER_NET_IP_CACHE_KEY, null);
        }
        return outerNetIp;
    }


    @Override
    public void outerNetIp(final OuterNetIpCallback outerNetIpCallback) {
        // Runs on the dedicated handler thread because execute() below blocks until the response
        // arrives.
        syHandler.post("ip变化：", new Runnable() {
            @Override
            public void run() {
                EntityCallback<SyResp<SyIpV6Resp>> callback = new EntityCallback<SyResp<SyIpV6Resp>>() {
                    @Override
                    public void onResponse(SyResp<SyIpV6Resp> info) throws Exception {
                        Log.d(TAG, "outerNetIp success: " + info);
                        // The field is updated even when the returned IP is empty; only a
                        // non-empty value is persisted.
                        outerNetIp = info.getContent().getIp();
                        String oaidCert = info.getContent().getOaidCert();
                        SharedPreferences sharedPreferences = utilFactory.activity().sp(SP_NAME);
                        if (!TextUtils.isEmpty(oaidCert)) {
                            sharedPreferences.edit().putString(OAID_CERT_CONTENT_KEY, oaidCert).apply();
                        }
                        //outer_net_ip  外网连接ip
                        if (!TextUtils.isEmpty(outerNetIp)) {
                            sharedPreferences.edit().putString(OUTER_NET_IP_CACHE_KEY, outerNetIp).apply();
                        }
                        // The callback is invoked on the handler thread, not on the UI thread.
                        outerNetIpCallback.gatherIp(outerNetIp);
                    }

                    @Override
                    public void onFailure(Call<SyResp<SyIpV6Resp>> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.w(TAG, "Web noncore/ip---> 设置ip参数失败 " + t.getMessage(), t);
                        // On failure the callback still receives the last known IP, from memory or
                        // cache, so callers always get an answer.
                        outerNetIpCallback.gatherIp(outerNetIp);
                    }
                };
                //上报ipv6的地址更新情况
                Call<SyResp<SyIpV6Resp>> ipIpv6Call = Ipv6SupportApi.create().getIpMsg(
                        utilFactory.application().getPackageName());
                try {
                    // Exceptions from the call itself or from onResponse, such as a missing body,
                    // are caught below and routed to onFailure.
                    Response<SyResp<SyIpV6Resp>> response = ipIpv6Call.execute();
                    // Any status other than 200 is treated as a failure, even other 2xx codes.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        callback.onResponse(response.body());
                    } else {
                        callback.onFailure(ipIpv6Call, new SyHttpIoException("resp code " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(ipIpv6Call, new SyHttpIoException(e));
                }
            }
        });
    }

    @Override
    public DownloadTool downloadFile(String url, File targetFile) {
        // Returns null for an empty URL, so callers must handle a missing tool.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final int key = url.hashCode();
        DownloadTool downloadTool = downloadMap.get(key);
        // An existing tool is reused while its task is still running; a finished one is replaced
        // with a fresh download.
        if(downloadTool ==null || downloadTool.isDone()){
            DownloadRunnable downloadRunnable = new DownloadRunnable(this,url,targetFile);
            // Removing the entry on finish lets the next request for the same URL start a new
            // download.
            downloadRunnable.setOnTaskFinish(() -> downloadMap.remove(key));
            downloadTool = new DownloadTool(downloadRunnable);
            downloadMap.put(key,downloadTool);
        }
        return downloadTool;
    }

    /**
     * 保持位运算
     */
    public String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

}
