/*
 * Asks a list of Glide image header parsers, in order, for an image's type or orientation from a
 * stream, a byte buffer or a rewindable file descriptor, and returns the first answer that is not
 * UNKNOWN or -1. Each parser reads from the same start because the stream is reset or the buffer
 * position restored after every attempt, even when a parser throws, and that exception then
 * propagates. A null stream or buffer, or an empty list, gives UNKNOWN or -1.
 */
package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class ImageHeaderParserUtils {
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool bytePool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // A stream without mark support is wrapped in a buffered stream that takes its arrays from
        // bytePool, so reset can work.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bytePool);
        }
        // The 5242880-byte read limit bounds how far a parser can read and still be reset; past
        // that limit, reset may throw.
        inputStream.mark(5242880);
        int size = list.size();
        ImageHeaderParser.ImageType type;
        for (int i = 0; i < size; i++) {
            // Each parser starts reading from the marked position.
            try {
                type = list.get(i).getType(inputStream);
            } finally {
                inputStream.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Each parser starts reading from the buffer's position, which is put back after it.
        int position = buffer.position();
        int size = list.size();
        ImageHeaderParser.ImageType type;
        for (int i = 0; i < size; i++) {
            try {
                type = list.get(i).getType(buffer);
            } finally {
                buffer.position(position);
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder rewinder, ArrayPool bytePool) throws IOException {
        // The file is read from its start through one stream, which the form above marks and
        // resets for each parser. The stream is left open: closing it would close the file.
        return getType(list, new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), bytePool);
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool bytePool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, bytePool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        int i = -1;
        for (int i2 = 0; i2 < size; i2++) {
            int orientation;
            try {
                orientation = list.get(i2).getOrientation(inputStream, bytePool);
            } finally {
                inputStream.reset();
            }
            // The result stays -1 unless a parser returns another value, and the loop stops at the
            // first such value.
            if (orientation != -1) {
                i = orientation;
                break;
            }
        }
        return i;
    }

    /**
     * Like the descriptor form of getType, this rewinds the file to its start and reads it through
     * a FileInputStream that is not closed here.
     */
    public static int getOrientation(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder rewinder, ArrayPool bytePool) throws IOException {
        return getOrientation(list, new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), bytePool);
    }
}
