/*
 * Checks Glide's ImageHeaderParserUtils against the real DefaultImageHeaderParser and against
 * proxy parsers that consume input before they answer. Those proxies show that each parser in a
 * list gets the data back from its first byte. This holds for every source the test uses: an
 * InputStream without mark support, a ByteBuffer, and a ParcelFileDescriptorRewinder over a
 * temporary file. The first parser with a known answer decides the result, and a null stream
 * yields UNKNOWN and -1.
 */
package com.bumptech.glide.load

import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.ImageHeaderParser.ImageType.*
import com.bumptech.glide.load.ImageHeaderParserUtils.*
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import java.io.*
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageHeaderParserUtilsTest {
    /**
     * One pool is shared by every stream-based call, since those overloads take an ArrayPool while
     * the ByteBuffer one does not.
     */
    private val pool = LruArrayPool()

    // SOI, APP1 "Exif": big-endian TIFF, one IFD entry: orientation (0x112), SHORT, 1, value 6.
    private val jpeg = (listOf(255, 216, 255, 225, 0, 34, 69, 120, 105, 102, 0, 0, 77, 77, 0, 42, 0, 0, 0, 8, 0, 1,
        1, 18, 0, 3, 0, 0, 0, 1, 0, 6) + List(6) { 0 }).map { it.toByte() }.toByteArray()

    /** Reads a byte, then answers [type] or [orientation]. */
    private fun parser(type: ImageHeaderParser.ImageType, orientation: Int) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(ImageHeaderParser::class.java)
    ) { _, m, a -> (a[0] as? InputStream)?.read() ?: (a[0] as ByteBuffer).get(); if (m.name == "getType") type else orientation } as ImageHeaderParser

    @Test
    fun realParserGivesTypesAndExifOrientation() {
        // An ARGB_8888 bitmap compressed to PNG is expected to read as PNG_A, the PNG type with
        // alpha.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val real = listOf<ImageHeaderParser>(DefaultImageHeaderParser())
        assertEquals(PNG_A, getType(real, png.toByteArray().inputStream(), pool))
        assertEquals(JPEG, getType(real, jpeg.inputStream(), pool))
        assertEquals(6, getOrientation(real, jpeg.inputStream(), pool))
    }

    @Test
    fun eachParserReadsFromTheStartAndFirstKnownAnswerWins() {
        // The first proxy eats a byte and answers UNKNOWN and -1, so the real parser must still
        // find the JPEG from its start. The GIF and 3 of the last proxy would appear only if the
        // search went on past a known answer.
        val list = listOf(parser(UNKNOWN, -1), DefaultImageHeaderParser(), parser(GIF, 3))
        // SequenceInputStream has no mark support.
        assertEquals(JPEG, getType(list, SequenceInputStream(jpeg.inputStream(), jpeg.inputStream()), pool))
        assertEquals(6, getOrientation(list, SequenceInputStream(jpeg.inputStream(), jpeg.inputStream()), pool))
        assertEquals(UNKNOWN, getType(list, null as InputStream?, pool))
        assertEquals(-1, getOrientation(list, null as InputStream?, pool))
        val buffer = ByteBuffer.wrap(jpeg)
        assertEquals(JPEG, getType(list, buffer))
        // The proxy's get() and the real parser both move the buffer, so position 0 shows the
        // utility puts it back where it was.
        assertEquals(0, buffer.position())
        val file = File.createTempFile("exif", ".jpg").apply { writeBytes(jpeg) }
        // Each call gets its own rewinder over a newly opened descriptor on the same file.
        fun rewinder() = ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        assertEquals(JPEG, getType(list, rewinder(), pool))
        assertEquals(6, getOrientation(list, rewinder(), pool))
    }
}
