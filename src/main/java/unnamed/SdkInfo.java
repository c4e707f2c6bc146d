/*
 * Public static strings describing this SDK, each exposed through a getter.
 */
package unnamed;

public class SdkInfo {

    public static String product ="ACT";
    public static String os ="Android";
    public static String language ="Java";
    public static String flag ="no";
    /**
     * Built once, when the class is initialized, from the four fields declared above it, giving
     * "ACT-Android-Java-no". Later assignments to those fields do not update this value.
     */
    public static String fullName = getProduct()+"-"+getOs()+"-"+getLanguage()+"-"+getFlag();
    public static String version ="2.0.7.0";
    public static String category ="ECS";

    /**
     * 获取产品代码
     */
    public static String getProduct(){
        return product;
    }

    /**
     * 获取平台名称
     */
    public static String getOs(){
        return os;
    }

    /**
     * 获取编程语言
     */
    public static String getLanguage(){
        return language;
    }

    public static String getFlag(){
        return flag;
    }

    public static String getFullName(){
        return fullName;
    }

    /**
     * 获取版本号
     */
    public static String getVersion(){
        return version;
    }

    public static String getCategory(){
        return category;
    }
}
