/*
 * Computes a SHA-1 hash of an object's DER encoding. digest encodes the value, feeds the bytes
 * through Sha1Digest.update and reads the 20-byte result with doFinal. GeneralDigest gathers input
 * bytes into 4-byte words and counts them. Sha1Digest collects 16 words in w and compresses them
 * into the five state words h0..h4, and finish adds padding and the bit length before the last
 * compression. doFinal resets the state afterwards, so one instance can hash a new message right
 * away.
 */
package unnamed;

import java.io.IOException;

public class DigestUtil {

    public static byte[] digest(EncodableData encodable) {
        Sha1Digest sha1Digest = new Sha1Digest();
        byte[] result = new byte[sha1Digest.getDigestSize()];
        byte[] encoded;
        try {
            encoded = encodable.encode("DER");
        } catch (IOException e) {
            // An encoding failure yields an empty array instead of a 20-byte digest, so the two
            // cases differ by length.
            return new byte[0];
        }
        sha1Digest.update(encoded, 0, encoded.length);
        sha1Digest.doFinal(result, 0);
        return result;
    }

    public static class Sha1Digest extends GeneralDigest {

        private static final int DIGEST_LENGTH = 20;

        public int h0, h1, h2, h3, h4; // hash state
        public int[] w = new int[80]; // word buffer
        public int xOff; // offset into word buffer

        public Sha1Digest() {
            this.reset();
        }

        public int getDigestSize() {
            return DIGEST_LENGTH;
        }

        @Override
        public void processWord(byte[] in, int inOff) {
            // big-endian word
            int n = in[inOff] << 24;
            // The first byte needs no mask because shifting it left by 24 pushes its sign-extended
            // bits out; the later bytes are masked so their sign bits cannot spill into higher
            // positions.
            n |= (in[++inOff] & 0xff) << 16;
            n |= (in[++inOff] & 0xff) << 8;
            n |= (in[++inOff] & 0xff);
            this.w[this.xOff] = n;
            // A block is compressed as soon as its 16th word arrives, and processBlock sets xOff
            // back to 0.
            if (++this.xOff == 16) {
                this.processBlock();
            }
        }

        @Override
        public void processLength(long bitLength) {
            // The length must occupy w[14] and w[15]. If padding already reached word 14 (xOff
            // 15), that block is compressed first and the length goes into a fresh, zeroed block.
            if (this.xOff > 14) {
                this.processBlock();
            }
            this.w[14] = (int) (bitLength >>> 32);
            this.w[15] = (int) (bitLength & 0xffffffffL);
        }

        public int doFinal(byte[] out, int outOff) {
            // finish pads and compresses the last block, so h0..h4 hold the final state before
            // they are written at offsets 0, 4, 8, 12 and 16. out therefore needs 20 bytes from
            // outOff.
            this.finish();
            IntByteWriter.writeIntBigEndian(h0, out, outOff);
            IntByteWriter.writeIntBigEndian(h1, out, outOff + 4);
            IntByteWriter.writeIntBigEndian(h2, out, outOff + 8);
            IntByteWriter.writeIntBigEndian(h3, out, outOff + 12);
            IntByteWriter.writeIntBigEndian(h4, out, outOff + 16);
            // Resets so the next message starts from the initial state rather than continuing this
            // one.
            this.reset();
            return DIGEST_LENGTH;
        }

        @Override
        public void reset() {
            super.reset();
            this.h0 = 0x67452301;
            this.h1 = 0xefcdab89;
            this.h2 = 0x98badcfe;
            this.h3 = 0x10325476;
            this.h4 = 0xc3d2e1f0;
            this.xOff = 0;
            // Clears the whole 80-word buffer, including the expanded words, not just the 16
            // message words.
            for (int i = 0; i != this.w.length; i++) {
                this.w[i] = 0;
            }
        }

        public final int ch(int x, int y, int z) {
            return ((x & y) | ((~x) & z));
        }

        public final int parity(int x, int y, int z) {
            return (x ^ y ^ z);
        }

        public final int maj(int x, int y, int z) {
            return ((x & y) | (x & z) | (y & z));
        }

        @Override
        public void processBlock() {
            // Expands the 16 message words to 80: each new word is the XOR of words i-3, i-8, i-14
            // and i-16, rotated left by one.
            for (int i = 16; i < 80; i++) {
                int t = this.w[i - 3] ^ this.w[i - 8] ^ this.w[i - 14] ^
                        this.w[i - 16];
                this.w[i] = (t << 1) | (t >>> 31);
            }
            int a = this.h0;
            int b = this.h1;
            int c = this.h2;
            int d = this.h3;
            int e = this.h4;
            int idx = 0;
            int i = 0;
            // Each pass does five steps and rotates which variable plays each role instead of
            // moving values. Four passes therefore cover 20 steps and advance idx by 20 words; b
            // << 30 | b >>> 2 is a left rotation by 30.
            for (int j = 0; j < 4; j++) {
                e += (a << 5 | a >>> 27) + ch(b, c, d) + this.w[idx++] +
                        0x5a827999;
                b = b << 30 | b >>> 2;
                d += (e << 5 | e >>> 27) + ch(a, b, c) + this.w[idx++] +
                        0x5a827999;
                a = a << 30 | a >>> 2;
                c += (d << 5 | d >>> 27) + ch(e, a, b) + this.w[idx++] +
                        0x5a827999;
                e = e << 30 | e >>> 2;
                b += (c << 5 | c >>> 27) + ch(d, e, a) + this.w[idx++] +
                        0x5a827999;
                d = d << 30 | d >>> 2;
                a += (b << 5 | b >>> 27) + ch(c, d, e) + this.w[idx++] +
                        0x5a827999;
                c = c << 30 | c >>> 2;
            }
            for (int j = 0; j < 4; j++) {
                e += (a << 5 | a >>> 27) + parity(b, c, d) + this.w[idx++] +
                        0x6ed9eba1;
                b = b << 30 | b >>> 2;
                d += (e << 5 | e >>> 27) + parity(a, b, c) + this.w[idx++] +
                        0x6ed9eba1;
                a = a << 30 | a >>> 2;
                c += (d << 5 | d >>> 27) + parity(e, a, b) + this.w[idx++] +
                        0x6ed9eba1;
                e = e << 30 | e >>> 2;
                b += (c << 5 | c >>> 27) + parity(d, e, a) + this.w[idx++] +
                        0x6ed9eba1;
                d = d << 30 | d >>> 2;
                a += (b << 5 | b >>> 27) + parity(c, d, e) + this.w[idx++] +
                        0x6ed9eba1;
                c = c << 30 | c >>> 2;
            }
            for (int j = 0; j < 4; j++) {
                // Subtracting a constant equals adding its two's-complement value modulo 2^32, so
                // these rounds still add one fixed round constant per step.
                e += (a << 5 | a >>> 27) + maj(b, c, d) + this.w[idx++] -
                        0x70e44324;
                b = b << 30 | b >>> 2;
                d += (e << 5 | e >>> 27) + maj(a, b, c) + this.w[idx++] -
                        0x70e44324;
                a = a << 30 | a >>> 2;
                c += (d << 5 | d >>> 27) + maj(e, a, b) + this.w[idx++] -
                        0x70e44324;
                e = e << 30 | e >>> 2;
                b += (c << 5 | c >>> 27) + maj(d, e, a) + this.w[idx++] -
                        0x70e44324;
                d = d << 30 | d >>> 2;
                a += (b << 5 | b >>> 27) + maj(c, d, e) + this.w[idx++] -
                        0x70e44324;
                c = c << 30 | c >>> 2;
            }
            // The last round also runs four passes, counted with i instead of j, and ends with idx
            // at 80.
            while (i <= 3) {
                e += (a << 5 | a >>> 27) + parity(b, c, d) + this.w[idx++] -
                        0x359d3e2a;
                b = b << 30 | b >>> 2;
                d += (e << 5 | e >>> 27) + parity(a, b, c) + this.w[idx++] -
                        0x359d3e2a;
                a = a << 30 | a >>> 2;
                c += (d << 5 | d >>> 27) + parity(e, a, b) + this.w[idx++] -
                        0x359d3e2a;
                e = e << 30 | e >>> 2;
                b += (c << 5 | c >>> 27) + parity(d, e, a) + this.w[idx++] -
                        0x359d3e2a;
                d = d << 30 | d >>> 2;
                a += (b << 5 | b >>> 27) + parity(c, d, e) + this.w[idx++] -
                        0x359d3e2a;
                c = c << 30 | c >>> 2;
                i++;
            }
            // Adding the working variables back into the state chains this block to the next.
            // w[0..15] and xOff are then cleared so the next block starts at word 0 with zeros in
            // unused words.
            this.h0 += a;
            this.h1 += b;
            this.h2 += c;
            this.h3 += d;
            this.h4 += e;
            this.xOff = 0;
            for (int n = 0; n < 16; n++) {
                this.w[n] = 0;
            }
        }
    }

    public abstract static class GeneralDigest {

        public byte[] xBuf;
        public int xBufOff;
        public long byteCount;

        public GeneralDigest() {
            // Holds the bytes of one partial 32-bit word until four have arrived.
            this.xBuf = new byte[4];
            this.xBufOff = 0;
        }

        public abstract void processWord(byte[] in, int inOff);

        public abstract void processLength(long bitLength);

        public abstract void processBlock();

        public void reset() {
            this.byteCount = 0;
            for (int i = 0; i < this.xBuf.length; i++) {
                this.xBuf[i] = 0;
            }
            this.xBufOff = 0;
        }

        public void updateByte(byte in) {
            this.xBuf[this.xBufOff++] = in;
            if (this.xBufOff == this.xBuf.length) {
                this.processWord(this.xBuf, 0);
                this.xBufOff = 0;
            }
            this.byteCount++;
        }

        public void update(byte[] in, int inOff, int len) {
            // fill the current word
            while (this.xBufOff != 0 && len > 0) {
                this.updateByte(in[inOff]);
                inOff++;
                len--;
            }
            // process whole words.
            while (len > this.xBuf.length) {
                // The loop runs only while more than four bytes remain. So 8 aligned bytes become
                // one direct word plus four buffered bytes, and the last of those flushes the
                // second word through updateByte.
                this.processWord(in, inOff);
                inOff += this.xBuf.length;
                len -= this.xBuf.length;
                // Direct words bypass updateByte, so byteCount is advanced here by hand.
                byteCount += this.xBuf.length;
            }
            // load in the remainder.
            while (len > 0) {
                this.updateByte(in[inOff]);
                inOff++;
                len--;
            }
        }

        public void finish() {
            // Taken before padding so the length covers only message bytes; 3 bytes give 24 bits.
            long bitLength = (this.byteCount << 3);
            // Appends 0x80, then zero bytes up to the next word boundary. With 3 message bytes
            // only the 0x80 byte is needed, because it completes the word.
            this.updateByte((byte) 128);
            while (this.xBufOff != 0) {
                this.updateByte((byte) 0);
            }
            this.processLength(bitLength);
            // Compresses the block holding the length; words between the padding and w[14] are
            // zero from the earlier clearing of w.
            this.processBlock();
        }
    }
}
