/*
 * Supplies Traditional Chinese display text for a fixed set of message keys through one lazily
 * created StringProvider. The constructor fills two maps inherited from FallbackStringLookup:
 * primaryStrings with most entries, and fallbackStrings with two. How a lookup chooses between the
 * maps is decided in the superclass. getInstance builds the object on its first call and returns
 * the same object afterwards, even when the first calls run concurrently.
 */
package unnamed;

import java.util.HashMap;

/**
 * Traditional Chinese list of strings.
 */
public class TraditionalChineseStrings extends FallbackStringLookup implements StringProvider {

    /**
     * Volatile, so a thread that sees a non-null value also sees the maps filled by the
     * constructor. Without it, the unlocked first check in getInstance could hand out a partly
     * built object.
     */
    public static volatile StringProvider INSTANCE;
    /**
     * Monitor held while getInstance creates INSTANCE. Only that block synchronizes on it in this
     * class.
     */
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Assigns new maps to the inherited fields, replacing any the superclass constructor set, then
     * fills them. Both are HashMaps, so entry order is not kept and putting an existing key again
     * silently replaces its value.
     */
    public TraditionalChineseStrings() {
        primaryStrings = new HashMap<>();
        fallbackStrings = new HashMap<>();

        // Values are written as Unicode escapes, which the compiler turns into characters. The
        // Latin-script words inside some values are part of the displayed text.
        primaryStrings.put("gatewayBlocked",                  "\u5df2\u5c01\u9396 Enterprise Gateway");
        primaryStrings.put("unknownErrorBody",                "\u4e0d\u660e\u7684\u9598\u9053\u932f\u8aa4\u3002 \u8acb\u91cd\u8a66\u3002 \u5982\u679c\u6b64\u554f\u984c\u6301\u7e8c\u767c\u751f\uff0c\u8acb\u806f\u7d61 IT \u7ba1\u7406\u90e8\u9580\uff0c\u4ee5\u5c0b\u6c42\u5354\u52a9\u3002");
        primaryStrings.put("noEmailApps",                     "\u627e\u4e0d\u5230\u96fb\u5b50\u90f5\u4ef6\u61c9\u7528\u7a0b\u5f0f");
        primaryStrings.put("disconnectedGateway",             "\u5df2\u4e2d\u65b7\u9023\u63a5 Enterprise Gateway");
        primaryStrings.put("noAppFound",                      "\u627e\u4e0d\u5230\u57f7\u884c\u6b64\u52d5\u4f5c\u7684\u61c9\u7528\u7a0b\u5f0f");
        primaryStrings.put("error",                           "\u932f\u8aa4");
        primaryStrings.put("genericBlock",                    "\u61c9\u7528\u7a0b\u5f0f\u7684\u5b58\u53d6\u6b0a\u5df2\u9396\u5b9a\u3002");
        primaryStrings.put("sslErrorBody",                    "\u4f3a\u670d\u5668\u5448\u73fe\u7684\u6191\u8b49\u7121\u6548\u3002 MaaS360 \u7121\u6cd5\u4fdd\u8b49\u60a8\u78ba\u5be6\u5728\u8207\u4ee5\u4e0b\u65b9\u9032\u884c\u901a\u8a0a");
        primaryStrings.put("clipboardBlocked",                "\u6839\u64da\u516c\u53f8\u653f\u7b56\uff0c\u4e0d\u5bb9\u8a31\u57f7\u884c\u6b64\u52d5\u4f5c");
        primaryStrings.put("webpageNotAvailable",             "\u7db2\u9801\u7121\u6cd5\u4f7f\u7528");
        primaryStrings.put("gatewayUnauthErrorBody",          "\u9451\u5225\u5df2\u903e\u6642\u3002 \u8acb\u8f38\u5165\u60a8\u7684\u516c\u53f8\u8a8d\u8b49\uff0c\u4ee5\u518d\u6b21\u9451\u5225\u3002");
        primaryStrings.put("stateFailedTimestamp",            "\u56e0\u70ba\u5df2\u4fee\u6539\u88dd\u7f6e\u6642\u9593\uff0c\u6240\u4ee5\u7121\u6cd5\u9451\u5225\u4f7f\u7528\u8005\u3002 \u8acb\u66f4\u6b63\u88dd\u7f6e\u6642\u9593\uff0c\u7136\u5f8c\u518d\u8a66\u4e00\u6b21\u3002");
        primaryStrings.put("sslUntrustedBody",                "\u6839\u64da\u516c\u53f8\u653f\u7b56\uff0c\u5c01\u9396\u4e86\u6b64\u7db2\u9801\u3002 \u7db2\u7ad9\u5448\u73fe\u7684\u5b89\u5168\u6191\u8b49\u7121\u6548\u3002 \u8acb\u806f\u7d61\u60a8\u7684 IT \u7ba1\u7406\uff0c\u4ee5\u5c0b\u6c42\u9032\u4e00\u6b65\u5354\u52a9\u3002");
        primaryStrings.put("proxyErrorBody",                  "\u767c\u751f Proxy \u932f\u8aa4\u3002 \u8acb\u91cd\u8a66\u3002 \u5982\u679c\u6b64\u554f\u984c\u6301\u7e8c\u767c\u751f\uff0c\u8acb\u806f\u7d61 IT \u7ba1\u7406\u90e8\u9580\uff0c\u4ee5\u5c0b\u6c42\u5354\u52a9\u3002");
        primaryStrings.put("resourceTimeoutBody",             "\u7121\u6cd5\u547c\u53eb\u5230\u5167\u90e8\u7db2\u8def\u7db2\u7ad9\u3002 \u8acb\u91cd\u8a66\u3002 \u5982\u679c\u6b64\u554f\u984c\u6301\u7e8c\u767c\u751f\uff0c\u8acb\u806f\u7d61 IT \u7ba1\u7406\u90e8\u9580\uff0c\u4ee5\u5c0b\u6c42\u5354\u52a9\u3002");
        primaryStrings.put("sdk_activation_blocked",          "\u89e3\u9664\u5b89\u88dd\u60e1\u610f\u61c9\u7528\u7a0b\u5f0f");

        // A few keys, such as sdk_activation_blocked, print_restricted and need_permission, use
        // snake_case instead of camelCase. Each lookup must spell its key exactly as written here.
        primaryStrings.put("email",                           "\u96fb\u5b50\u90f5\u4ef6");
        primaryStrings.put("webpageLoadFailed",               "\u7121\u6cd5\u8f09\u5165\u7db2\u9801\uff0c\u539f\u56e0\u662f\uff1a");
        primaryStrings.put("certAuthFailed",                  "Enterprise Gateway \u9451\u5225\u5931\u6557");
        primaryStrings.put("connectedGateway",                "\u5df2\u9023\u7dda\u81f3 Enterprise Gateway");
        primaryStrings.put("internalErrorBody",               "\u5167\u90e8\u9598\u9053\u932f\u8aa4\u3002 \u8acb\u91cd\u8a66\u3002 \u5982\u679c\u6b64\u554f\u984c\u6301\u7e8c\u767c\u751f\uff0c\u8acb\u806f\u7d61 IT \u7ba1\u7406\u90e8\u9580\uff0c\u4ee5\u5c0b\u6c42\u5354\u52a9\u3002");
        primaryStrings.put("gatewayRequestTimedOut",          "Enterprise Gateway \u7684\u8981\u6c42\u903e\u6642");
        primaryStrings.put("authText",                        "\u5411 MaaS360 \u61c9\u7528\u7a0b\u5f0f\u9451\u5225");
        primaryStrings.put("certDownloadFailed",              "Enterprise Gateway \u6191\u8b49\u4e0b\u8f09\u5931\u6557");
        primaryStrings.put("connectingGateway",               "\u6b63\u5728\u9023\u63a5\u81f3\u9598\u9053");
        primaryStrings.put("gatewayTimeoutBody",              "\u7121\u6cd5\u547c\u53eb\u5230 Enterprise Gateway\u3002 \u8acb\u91cd\u8a66\u3002 \u5982\u679c\u6b64\u554f\u984c\u6301\u7e8c\u767c\u751f\uff0c\u8acb\u806f\u7d61 IT \u7ba1\u7406\u90e8\u9580\uff0c\u4ee5\u5c0b\u6c42\u5354\u52a9\u3002");
        primaryStrings.put("notifText",                       "\u60a8\u5177\u6709\u65b0\u7684\u901a\u77e5");
        primaryStrings.put("chooseApp",                       "\u9078\u64c7\u61c9\u7528\u7a0b\u5f0f");
        primaryStrings.put("unknownHostErrorBody",            "\u7121\u6cd5\u547c\u53eb\u5230\u5167\u90e8\u7db2\u8def\u7db2\u7ad9\u3002 \u8acb\u6aa2\u67e5\u6307\u5b9a\u7684 URL \u662f\u5426\u6709\u6548\uff0c\u7136\u5f8c\u518d\u8a66\u4e00\u6b21\u3002 \u5982\u679c\u6b64\u554f\u984c\u6301\u7e8c\u767c\u751f\uff0c\u8acb\u806f\u7d61 IT \u7ba1\u7406\u90e8\u9580\uff0c\u4ee5\u5c0b\u6c42\u5354\u52a9\u3002");
        primaryStrings.put("print_restricted",                "\u6839\u64da\u60a8\u7684\u516c\u53f8\u653f\u7b56\uff0c\u5728\u88dd\u7f6e\u4e0a\u5217\u5370\u53d7\u5230\u9650\u5236");
        primaryStrings.put("processing",                      "\u6b63\u5728\u8655\u7406...");
        primaryStrings.put("need_permission",                 "\u63d0\u4f9b\u96fb\u8a71\u7cfb\u7d71\u8a31\u53ef\u6b0a");
        primaryStrings.put("connecting",                      "\u6b63\u5728\u9023\u7dda...");
        primaryStrings.put("appSignFailBlock",                "\u7531\u65bc\u7121\u6cd5\u9a57\u8b49\u61c9\u7528\u7a0b\u5f0f\u7c3d\u540d\u8005\u7684\u6709\u6548\u6027\uff0c\u56e0\u6b64\u5df2\u5c01\u9396\u6b64\u61c9\u7528\u7a0b\u5f0f\u7684\u5b58\u53d6\u6b0a\u3002");
        primaryStrings.put("unableToConnectGateway",          "\u7121\u6cd5\u9023\u7dda\u81f3 Enterprise Gateway");
        primaryStrings.put("authFail",                        "Enterprise Gateway \u7684\u9451\u5225\u5931\u6557");
        primaryStrings.put("ntlmAuthFailure",                 "\u9451\u5225\u6b63\u5728\u9032\u884c\u3002 \u8acb\u7a0d\u5019...");

        // Only web_search and share go into the secondary map.
        fallbackStrings.put("web_search",                     "\u7db2\u9801\u641c\u5c0b");
        fallbackStrings.put("share",                          "\u5206\u4eab");
    }

    /**
     * Double-checked locking: the first check skips the lock once INSTANCE is set. The second
     * check, inside the lock, stops a thread that waited on the lock from building a second
     * instance. For example, two threads both see null; one creates the object, and the other then
     * finds it set.
     */
    public static StringProvider getInstance() {
        if (TraditionalChineseStrings.INSTANCE == null) {
            synchronized (TraditionalChineseStrings.INSTANCE_LOCK) {
                if (TraditionalChineseStrings.INSTANCE == null) {
                    TraditionalChineseStrings.INSTANCE = new TraditionalChineseStrings();
                }
            }
        }
        // Reads the field again after the block. Every path shown sets it before this point, so
        // the result is non-null.
        return TraditionalChineseStrings.INSTANCE;
    }
}
