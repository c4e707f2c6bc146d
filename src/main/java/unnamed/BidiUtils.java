package unnamed;

/**
 * 文本的工具类，主要是有双向文本的处理
 */
public class BidiUtils {

    /**
     * 用LTR嵌入标记（U+202A ... U+202C）包裹文本。
     * 
     * @param text 文本内容
     * @return 处理后的文本
     */
    public static CharSequence embedLtr(CharSequence text) {

        // U+202C closes the embedding so following text is unaffected. A null text becomes "null".
        StringBuilder builder = new StringBuilder();

        return builder.append('\u202A')
                .append(text)
                .append('\u202C')
                .toString();
    }



}
