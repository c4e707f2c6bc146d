package unnamed;

public abstract class HexCodec
{
    public static final byte[] HEX_DECODE_TABLE;
    
    static {
        HEX_DECODE_TABLE = new byte[128];
        for (char c = '\0'; c < HexCodec.HEX_DECODE_TABLE.length; ++c) {
            HexCodec.HEX_DECODE_TABLE[c] = -1;
        }
        for (char c2 = '0'; c2 <= '9'; c2 += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c2] = (byte)(c2 - '0');
        }
        for (char c3 = 'A'; c3 <= 'F'; c3 += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c3] = (byte)(c3 - '7');
        }
        for (char c4 = 'a'; c4 <= 'f'; c4 += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c4] = (byte)(c4 - 'W');
        }
        for (char c5 = '.'; c5 <= '.'; c5 += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c5] = -4;
        }
    }
}
