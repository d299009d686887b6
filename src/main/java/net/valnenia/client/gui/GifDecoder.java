/*
 * Decodes GIF bytes into fully composited ARGB frames and can scale them to a requested size. open
 * checks the signature, and the constructor reads the logical screen descriptor and the global
 * palette, records where the block stream starts, validates the canvas and counts frames with a
 * structure-only walk. decode rewinds to that start and walks the blocks. A graphic-control
 * extension sets disposal, delay and transparency for the next image. Each image block is
 * LZW-decoded, drawn over the previous frame's disposed canvas and handed to the sink. All reading
 * goes through the single cursor pos, which countFrames and decode each reset before use.
 */
package net.valnenia.client.gui;

import java.io.IOException;
import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Minimal GIF87a/89a decoder. */
@Environment(EnvType.CLIENT)
final class GifDecoder {

    /** Largest accepted canvas side, in pixels. */
    private static final int MAX_CANVAS = 4096;

    /**
     * Block introducer bytes, the graphic-control label, the two disposal methods this decoder
     * acts on, and the 12-bit LZW table limit of 4096 codes.
     */
    private static final int IMAGE = 0x2C, EXTENSION = 0x21, GRAPHIC_CONTROL = 0xF9,
            DISPOSE_BACKGROUND = 2, DISPOSE_PREVIOUS = 3, MAX_CODES = 4096;

    /**
     * argb is row-major, width * height entries, at the output size that decode was asked for.
     */
    @Environment(EnvType.CLIENT)
    record Frame(int[] argb, int width, int height, int delayMs) {
    }

    /**
     * Returning false from accept makes decode return at once, without counting that frame.
     */
    @Environment(EnvType.CLIENT)
    interface Sink {
        boolean accept(Frame frame);
    }

    /**
     * The array passed to open is kept as given, and every read indexes into it.
     */
    private final byte[] data;
    private final int width, height, frameCount;
    private final int[] globalPalette;
    private final int blocksStart;
    /**
     * Shared read cursor, advanced by u8, u16, palette and the sub-block helpers.
     */
    private int pos;

    /**
     * Opens and structurally validates the GIF, throwing for anything but a
     * well-formed, renderable GIF. No pixel data is decoded here — {@link
     * #decode} streams it on demand at the size the caller asks for.
     */
    static GifDecoder open(byte[] data) throws IOException {
        // 13 bytes is the 6-byte signature and version plus the 7-byte logical screen descriptor.
        // Only the three signature bytes are compared.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF file");
        }
        return new GifDecoder(data);
    }

    private GifDecoder(byte[] data) throws IOException {
        this.data = data;
        // Skips the 6-byte header. The two u16 reads take little-endian width and height.
        this.pos = 6;
        this.width = u16();
        this.height = u16();
        int packed = u8();
        pos += 2; // background colour index + pixel aspect ratio
        // Bit 7 flags a global colour table, and the table follows straight after the descriptor.
        this.globalPalette = (packed & 0x80) != 0 ? palette(packed) : null;
        this.blocksStart = pos;
        if (width == 0 || height == 0) {
            throw new IOException("GIF has an empty canvas");
        }
        if (width > MAX_CANVAS || height > MAX_CANVAS) {
            throw new IOException("GIF is " + width + "x" + height + ", larger than " + MAX_CANVAS + " px");
        }
        // countFrames leaves pos at the end of the walk, which is harmless because decode resets
        // it.
        this.frameCount = countFrames();
        if (frameCount == 0) {
            throw new IOException("GIF has no frames");
        }
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    int frameCount() {
        return frameCount;
    }

    /**
     * Decodes up to {@code maxFrames} frames, scaled to {@code outWidth} x
     * {@code outHeight}, handing each completely-composited frame to the sink
     * as it is produced. Stops early when the sink returns false.
     */
    void decode(int outWidth, int outHeight, int maxFrames, Sink sink) {
        // Composite at native resolution, downscale only the finished frame.
        int[] canvas = new int[width * height];
        // Canvas snapshot for dispose-to-previous, allocated only the first time a frame asks for
        // it.
        int[] restoration = null;
        // Disposal method and rectangle of the last emitted frame. They are applied just before
        // the next image is drawn, not right after emitting.
        int restoreDispose = 0, restoreX = 0, restoreY = 0, restoreW = 0, restoreH = 0;

        // Pending graphic-control values. They apply to the next image only and are reset after it
        // is emitted, so a frame without its own extension gets no disposal, a 100 ms delay and no
        // transparency.
        int controlDispose = 0, controlDelay = 0, transparentIndex = -1;
        int emitted = 0;

        pos = blocksStart;
        while (emitted < maxFrames && pos < data.length) {
            int block = u8();
            if (block == EXTENSION) {
                int label = u8();
                if (label == GRAPHIC_CONTROL) {
                    // end is computed from the declared size so that pos = end skips any extra
                    // bytes in a longer block. The skipSubBlocks call below then consumes the
                    // terminator.
                    int size = u8();
                    int end = pos + size;
                    int packed = u8();
                    // Disposal method is bits 2 to 4 of the packed byte. Bit 0 says whether the
                    // transparent index is in use.
                    controlDispose = (packed >> 2) & 0x7;
                    controlDelay = u16();
                    int index = u8();
                    transparentIndex = (packed & 1) != 0 ? index : -1;
                    pos = end; // skip to the end of the block as declared by its size
                }
                // For any other extension label, this skips its data sub-blocks without
                // interpreting them.
                skipSubBlocks();
            } else if (block == IMAGE) {
                int fx = u16(), fy = u16(), fw = u16(), fh = u16();
                int packed = u8();
                // Bit 7 selects a local colour table, which overrides the global one for this
                // image only, and bit 6 marks interlaced rows.
                int[] palette = (packed & 0x80) != 0 ? palette(packed) : globalPalette;
                boolean interlaced = (packed & 0x40) != 0;
                int minCodeSize = u8();
                byte[] image = readSubBlocks();
                // Plausibility: a frame can't be larger than its own canvas.
                if ((long) fw * fh > (long) width * height) {
                    // Returns from the whole decode, so frames already given to the sink stand and
                    // no later frame is produced. The check also keeps fw * fh within 4096 * 4096,
                    // so the index array size below cannot overflow.
                    return;
                }

                // Background disposal clears only the previous frame's rectangle to fully
                // transparent. Previous disposal restores the whole snapshot.
                if (restoreDispose == DISPOSE_BACKGROUND) {
                    clear(canvas, restoreX, restoreY, restoreW, restoreH);
                } else if (restoreDispose == DISPOSE_PREVIOUS && restoration != null) {
                    System.arraycopy(restoration, 0, canvas, 0, canvas.length);
                }

                // The snapshot is taken after the prior disposal and before this frame draws, so
                // restoring it later removes exactly this frame.
                if (controlDispose == DISPOSE_PREVIOUS) {
                    if (restoration == null) {
                        restoration = new int[canvas.length];
                    }
                    System.arraycopy(canvas, 0, restoration, 0, canvas.length);
                }

                byte[] indices = new byte[fw * fh];
                // decoded can fall short of fw * fh on a truncated stream, and draw then paints
                // only that prefix.
                int decoded = lzw(image, minCodeSize, indices);
                // With neither a local nor a global palette, the frame is still emitted, showing
                // the canvas unchanged.
                if (palette != null) {
                    draw(canvas, indices, decoded, palette, transparentIndex, fx, fy, fw, fh, interlaced);
                }

                // The canvas is copied or scaled into a new array because it keeps changing for
                // later frames.
                int[] frame = (outWidth == width && outHeight == height)
                        ? canvas.clone()
                        : downscale(canvas, width, height, outWidth, outHeight);
                if (!sink.accept(new Frame(frame, outWidth, outHeight, delayMs(controlDelay)))) {
                    return;
                }
                emitted++;

                restoreDispose = controlDispose;
                restoreX = fx;
                restoreY = fy;
                restoreW = fw;
                restoreH = fh;
                controlDispose = 0;
                controlDelay = 0;
                transparentIndex = -1;
            } else {
                return; // 0x3B trailer or garbage: stop cleanly
            }
        }
    }

    /**
     * Example: 5 centiseconds gives 50 ms, while 0 or 1 gives 100 ms.
     */
    private static int delayMs(int centiseconds) {
        // Delays of 0 or 1 centiseconds are treated as 100 ms.
        return centiseconds <= 1 ? 100 : centiseconds * 10;
    }

    /** GIF variant LZW. Returns symbols decoded (== out.length on a full image). */
    private static int lzw(byte[] in, int minCodeSize, byte[] out) {
        // Returns 0 for an out-of-range code size, so nothing is drawn for the frame.
        if (minCodeSize < 1 || minCodeSize > 8) {
            return 0;
        }
        // Example: minCodeSize 8 gives clear code 256, end code 257, first free code 258 and a
        // starting code width of 9 bits.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        // Dictionary: each code's prefix code and final byte; the stack reverses
        // a decoded string into output order.
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        // One slot more than the table, because the KwKwK case pushes the extra first byte before
        // walking a chain that can be up to MAX_CODES entries long.
        byte[] stack = new byte[MAX_CODES + 1];
        // Root codes decode to their own byte value and have no prefix.
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }

        int codeSize = minCodeSize + 1;
        int nextCode = clear + 2;
        int old = -1;
        byte first = 0;

        int bits = 0, bitBuffer = 0, src = 0, dst = 0;
        while (dst < out.length) {
            while (bits < codeSize) {
                if (src >= in.length) {
                    return dst; // ran out of input without an end code
                }
                // Codes are packed least-significant bit first, so each new byte is placed above
                // the bits already buffered.
                bitBuffer |= (in[src++] & 0xFF) << bits;
                bits += 8;
            }
            // Example: at a 9-bit width the mask is 0x1FF, and 9 bits are removed from the buffer.
            int code = bitBuffer & ((1 << codeSize) - 1);
            bitBuffer >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                nextCode = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }

            // The first code after a clear is output directly and adds no table entry.
            if (old == -1) {
                if (code >= clear) {
                    break; // first code after a clear must be a root byte
                }
                first = suffix[code];
                out[dst++] = first;
                old = code;
                continue;
            }

            // Emit string(code), or string(old)+first when the code is not yet in
            // the table (the KwKwK case).
            int in_code = code, count = 0;
            // Only code == nextCode is allowed here: the string is old's string plus its own first
            // byte.
            if (code >= nextCode) {
                if (code > nextCode) {
                    break; // corrupt stream: code jumps ahead of the table
                }
                stack[count++] = first;
                in_code = old;
            }
            // Walks the prefix chain from the code back to a root, pushing suffixes in reverse.
            // The stack is then popped to restore order.
            while (in_code >= clear) {
                stack[count++] = suffix[in_code];
                in_code = prefix[in_code];
            }
            first = suffix[in_code];
            stack[count++] = first;
            // Once the table holds 4096 codes, no more entries are added and the width stays at 12
            // bits until a clear code arrives.
            if (nextCode < MAX_CODES) {
                prefix[nextCode] = (short) old;
                suffix[nextCode] = first;
                nextCode++;
                // Example: when nextCode reaches 512 at 9 bits, the width grows to 10 bits.
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = code;
            // Output beyond out.length is dropped, and this also ends the outer loop.
            while (count > 0 && dst < out.length) {
                out[dst++] = stack[--count];
            }
        }
        return dst;
    }

    /** Area-average downscale, transparent pixels don't darken their edges. */
    static int[] downscale(int[] src, int srcW, int srcH, int dstW, int dstH) {
        // Each destination pixel averages the source box [x0,x1) by [y0,y1). The Math.max keeps
        // the box at least one pixel wide when enlarging. Example: srcW 10, dstW 4 gives x=0 box
        // 0..2 and x=1 box 2..5.
        int[] dst = new int[dstW * dstH];
        for (int y = 0; y < dstH; y++) {
            int y0 = (int) ((long) y * srcH / dstH);
            int y1 = Math.max(y0 + 1, (int) ((long) (y + 1) * srcH / dstH));
            for (int x = 0; x < dstW; x++) {
                int x0 = (int) ((long) x * srcW / dstW);
                int x1 = Math.max(x0 + 1, (int) ((long) (x + 1) * srcW / dstW));
                // Colour sums are weighted by alpha, so transparent pixels add nothing to the
                // colour. Alpha itself is averaged over the whole box.
                long a = 0, r = 0, g = 0, b = 0;
                for (int py = y0; py < y1; py++) {
                    int row = py * srcW;
                    for (int px = x0; px < x1; px++) {
                        int argb = src[row + px];
                        int alpha = argb >>> 24;
                        a += alpha;
                        r += ((argb >> 16) & 0xFF) * alpha;
                        g += ((argb >> 8) & 0xFF) * alpha;
                        b += (argb & 0xFF) * alpha;
                    }
                }
                // Example: a 2-pixel box with one opaque red and one transparent pixel gives alpha
                // 127 and full red. A fully transparent box stays 0.
                if (a != 0) {
                    int n = (y1 - y0) * (x1 - x0);
                    dst[y * dstW + x] = ((int) (a / n) << 24)
                            | ((int) (r / a) << 16) | ((int) (g / a) << 8) | (int) (b / a);
                }
            }
        }
        return dst;
    }

    private void draw(int[] canvas, byte[] indices, int decoded, int[] palette, int transparent,
                      int fx, int fy, int fw, int fh, boolean interlaced) {
        int[] rowMap = rowOrder(fh, interlaced);
        int i = 0;
        for (int row = 0; row < fh && i < decoded; row++) {
            // Each frame row consumes fw indices, capped at the decoded count.
            int end = Math.min(decoded, i + fw);
            int y = fy + rowMap[row];
            // Rows below the canvas still consume their indices, so later rows stay aligned.
            if (y >= height) {
                i = end;
                continue;
            }
            int base = y * width;
            for (int x = fx; i < end; i++, x++) {
                int idx = indices[i] & 0xFF;
                // Skips the transparent index, indices past the palette, and columns beyond the
                // right edge. fx and fy come from u16 and are never negative.
                if (idx == transparent || idx >= palette.length || x >= width) {
                    continue;
                }
                canvas[base + x] = palette[idx];
            }
        }
    }

    /** Frame-local row → on-screen offset, accounting for interlace passes. */
    private static int[] rowOrder(int frameHeight, boolean interlaced) {
        int[] rows = new int[frameHeight];
        if (!interlaced) {
            for (int i = 0; i < frameHeight; i++) {
                rows[i] = i;
            }
            return rows;
        }
        // Four interlace passes: every 8th row from 0, every 8th from 4, every 4th from 2, then
        // every 2nd from 1. Example: height 5 maps stored rows to 0, 4, 2, 1, 3.
        int[] starts = {0, 4, 2, 1}, steps = {8, 8, 4, 2};
        int i = 0;
        for (int pass = 0; pass < 4; pass++) {
            for (int y = starts[pass]; y < frameHeight; y += steps[pass]) {
                rows[i++] = y;
            }
        }
        return rows;
    }

    private void clear(int[] canvas, int fx, int fy, int fw, int fh) {
        // The rectangle is clipped to the canvas, and a frame starting past the right edge clears
        // nothing.
        int x1 = Math.min(width, fx + fw), y1 = Math.min(height, fy + fh);
        if (fx >= x1) {
            return;
        }
        for (int y = fy; y < y1; y++) {
            Arrays.fill(canvas, y * width + fx, y * width + x1, 0x00000000);
        }
    }

    /** Walks the block structure once without decoding to learn the frame count. */
    private int countFrames() {
        int count = 0;
        pos = blocksStart;
        while (pos < data.length) {
            int block = u8();
            if (block == IMAGE) {
                count++;
                // Skips the image descriptor's position and size fields. Then it skips the local
                // table (3 * 2^(n+1) bytes), the code-size byte and the image data.
                pos += 8; // x, y, w, h
                int packed = u8();
                if ((packed & 0x80) != 0) {
                    pos += 3 * (2 << (packed & 0x7));
                }
                pos++; // LZW minimum code size
                skipSubBlocks();
            } else if (block == EXTENSION) {
                // Skips the extension label, then its sub-blocks.
                pos++;
                skipSubBlocks();
            } else {
                // The trailer or any unknown byte ends the count, just as decode stops there.
                break;
            }
        }
        return count;
    }

    private int[] palette(int packed) {
        // Table size is 2^(n+1). Example: n = 7 gives 256 entries. Every entry is forced opaque.
        int[] palette = new int[2 << (packed & 0x7)];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return palette;
    }

    /**
     * Sub-blocks are length-prefixed and end at a zero length.
     */
    private void skipSubBlocks() {
        while (pos < data.length) {
            int size = u8();
            if (size == 0) {
                return;
            }
            pos += size;
        }
    }

    /** Concatenates the data sub-blocks at the current position into one array. */
    private byte[] readSubBlocks() {
        // A first pass sums sizes without moving pos, so the output is allocated once before the
        // copying pass.
        int total = 0;
        for (int p = pos; p < data.length; ) {
            int size = data[p] & 0xFF;
            if (size == 0) {
                break;
            }
            total += size;
            p += 1 + size;
        }
        byte[] out = new byte[total];
        int n = 0;
        while (pos < data.length) {
            int size = u8();
            if (size == 0) {
                break;
            }
            int copy = Math.min(size, data.length - pos); // truncated final sub-block
            System.arraycopy(data, pos, out, n, copy);
            n += copy;
            pos += size;
        }
        // Shrinks the array only when a truncated final sub-block supplied fewer bytes than
        // declared.
        return n == total ? out : Arrays.copyOf(out, n);
    }

    private int u8() {
        // Reads past the end return 0 instead of throwing. A 0 block byte then falls into decode's
        // stop branch, so truncated files end decoding quietly.
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }
}
