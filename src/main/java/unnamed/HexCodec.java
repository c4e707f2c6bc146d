package unnamed;

public abstract class HexCodec
{
    public static final byte[] HEX_DECODE_TABLE;
    
    static {
        HEX_DECODE_TABLE = new byte[128];
        for (char c = '\0'; c < HexCodec.HEX_DECODE_TABLE.length; ++c) {
            HexCodec.HEX_DECODE_TABLE[c] = -1;
        }
        for (char c = '0'; c <= '9'; c += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c] = (byte)(c - '0');
        }
        for (char c = 'A'; c <= 'F'; c += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c] = (byte)(c - '7');
        }
        for (char c = 'a'; c <= 'f'; c += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c] = (byte)(c - 'W');
        }
        for (char c = '.'; c <= '.'; c += '\u0001') {
            HexCodec.HEX_DECODE_TABLE[c] = -4;
        }
    }
}
