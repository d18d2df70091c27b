/*
 * Checks the AppUtils helpers: date parsing and formatting, the safe-parcel writers read back by
 * SafeParcelReader and ScopeCreator, split names from APK file names, file hashing, conversion of
 * value protos and plain objects into value trees, the table column check, and the tightening of
 * database file permissions. show renders a value tree as compact text, so each conversion can be
 * compared with one string.
 */
package app.util

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.*
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import app.scopes.ScopeCreator
import app.util.AppUtils.*
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader as R
import com.google.android.gms.measurement.internal.b_2
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import java.security.MessageDigest
import java.text.ParseException
import java.util.Base64
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import values.*

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Test
    fun datesParseAndFormatWithTwoDigitFields() {
        assertEquals("07 10", formatTwoDigits(7) + " " + formatTwoDigits(10))
        // The dash-separated form parses, and formatDate prints it with slashes and two-digit
        // fields. The ISO-style form below is refused.
        assertEquals("05/03/2024 07:08:09", formatDate(parseDateTime("05-03-2024 07:08:09"), getApplicationContext()))
        assertThrows(ParseException::class.java) { parseDateTime("2024-03-05") }
    }

    @Test
    fun safeParcelFieldsAreReadBackBySafeParcelReader() {
        val p = Parcel.obtain()
        val binder = Binder()
        // writeHeader returns a position that finishHeader needs once every field has been
        // written.
        val obj = writeHeader(p, 20293)
        writeString(p, 2, "s", false)
        writeBundle(p, 3, Bundle().apply { putInt("k", 4) }, false)
        writeParcelable(p, 4, Intent("a"), 0, false)
        writeBinder(p, 5, binder, false)
        writeParcelableArray(p, 6, arrayOf(Intent("b"), null), 0, false)
        finishHeader(p, obj)
        p.setDataPosition(0)
        // Fields are read back in the order and with the ids they were written. ensureAtEnd then
        // checks that the reader stopped exactly at the object's end.
        val end = R.validateObjectHeader(p)
        assertEquals("s", R.createString(p, R.readHeader(p)))
        assertEquals(4, R.createBundle(p, R.readHeader(p)).getInt("k"))
        assertEquals("a", R.createParcelable(p, R.readHeader(p), Intent.CREATOR).action)
        assertSame(binder, R.readIBinder(p, R.readHeader(p)))
        // A null slot survives the round trip.
        assertEquals(listOf("b", null), R.createTypedArray(p, R.readHeader(p), Intent.CREATOR).map { it?.action })
        R.ensureAtEnd(p, end)
    }

    @Test
    fun nullFieldsWriteNothingOrWithZAnEmptyField() {
        val p = Parcel.obtain()
        // With z false, a null field writes nothing. With z true, it writes a header for an empty
        // field.
        for (z in listOf(false, true)) {
            writeString(p, 2, null, z)
            writeBundle(p, 3, null, z)
            writeParcelable(p, 4, null, 0, z)
            writeBinder(p, 5, null, z)
            writeParcelableArray<Intent>(p, 6, null, 0, z)
        }
        p.setDataPosition(0)
        // Only the z=true pass wrote anything: one 4-byte header per field, whose value is just
        // the id since the length is zero. That gives ids 2 to 6 and 20 bytes in all.
        assertEquals(listOf(2, 3, 4, 5, 6, 20), List(5) { p.readInt() } + p.dataSize())
    }

    @Test
    fun scopeWrittenAsSafeParcelIsReadByScopeCreator() {
        val p = Parcel.obtain()
        val obj = writeHeader(p, 20293)
        // Field 1 is written by hand as one int, and field 3 comes before field 2, so the creator
        // must read by id and skip the field it does not keep.
        val f = writeHeader(p, 1)
        p.writeInt(1)
        finishHeader(p, f)
        writeString(p, 3, "skipped", false)
        writeString(p, 2, "https://example.org/auth", false)
        finishHeader(p, obj)
        p.setDataPosition(0)
        assertEquals(Scope("https://example.org/auth"), ScopeCreator().createFromParcel(p))
    }

    @Test
    fun splitNamesFollowTheApkNames() {
        // Traced: base-master and base-main_3 give "", base-xxhdpi gives config.xxhdpi,
        // feature-master_2 gives feature, and feature-xxhdpi gives feature.config.xxhdpi. A
        // non-.apk name is rejected.
        val names = listOf("base-master", "base-main_3", "base-xxhdpi", "feature-master_2", "feature-xxhdpi")
        assertEquals(listOf("", "", "config.xxhdpi", "feature", "feature.config.xxhdpi"), names.map { getSplitName(File("$it.apk")) })
        assertThrows(IllegalArgumentException::class.java) { getSplitName(File("base.zip")) }
    }

    @Test
    fun hashFilesDigestsTheBytesInListOrder() {
        // The expected value is the unpadded URL-safe Base64 of SHA-256 over the files' bytes
        // joined in list order, so swapping the files changes it.
        val a = File.createTempFile("aaa", null).apply { writeBytes(ByteArray(9000) { it.toByte() }) }
        val b = File.createTempFile("bbb", null).apply { writeText("tail") }
        fun sha(vararg f: File) = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(f.map { it.readBytes() }.reduce(ByteArray::plus)))
        assertEquals(listOf(sha(a, b), sha(b, a)), listOf(hashFiles(listOf(a, b)), hashFiles(listOf(b, a))))
    }

    // Shows strings quoted, numbers bare, booleans with a b prefix, structs by name, lists in
    // brackets and maps in braces. Any other value falls back to its toString in angle brackets,
    // which is how unset and null values appear.
    private fun show(v: ValueBase): String = when (v) {
        is StringValue -> "'${v.value}'"
        is NumberValue -> "${v.value}"
        is BooleanValue -> "b${v.value}"
        is StructValue -> "${v.name}(${v.values.joinToString(",", transform = ::show)})"
        is ListValue -> v.values.joinToString(",", "[", "]", transform = ::show)
        is MapValue -> v.entries.entries.joinToString(",", "{", "}") { "${it.key}=${show(it.value)}" }
        else -> "<$v>"
    }

    // The struct name is st followed by the type, so a type-5 proto shows as st5.
    private fun vp(t: Int, s: String? = null, n: Double? = null, b: Boolean? = null, l: List<ValueProto?>? = null) = ValueProto(t, s, n, b, l, "st$t")

    @Test
    fun convertEntityMapsEachTypeAndRejectsUnknownOnes() {
        // Types 2, 3 and 4 give string, number and boolean values. A type 2 without a string shows
        // as unset, a number or boolean without a value keeps null inside, and a null element
        // becomes a value shown as null.
        val all = vp(5, l = listOf(vp(2, "x"), vp(2), vp(3, n = 1.5), vp(3), vp(4, b = true), vp(4), null, vp(5, l = listOf(vp(2, "y")))))
        assertEquals("st5('x',<unset>,1.5,null,btrue,bnull,<null>,st5('y'))", show(convertEntity(all)))
        // Type 1 is refused.
        assertThrows(IllegalArgumentException::class.java) { convertEntity(vp(1, "x")) }
    }

    @Test
    fun convertObjectMapsEachTypeAndRejectsOthers() {
        // Longs and ints become doubles, null becomes a null-object value, a non-string key is
        // written as text, and the entry with a null key is dropped. A Float is refused.
        val obj = mapOf("s" to "x", "d" to 1.5, "l" to 2L, "i" to 3, "b" to false, "n" to null, 7 to listOf(1, mapOf("k" to "v")), null to "z")
        assertEquals("{s='x',d=1.5,l=2.0,i=3.0,b=bfalse,n=<null object>,7=[1.0,{k='v'}]}", show(convertObject(obj)))
        assertThrows(IllegalArgumentException::class.java) { convertObject(1f) }
    }

    @Test
    fun ensureTableColumnsCreatesAddsChecksAndReports() {
        val db = SQLiteDatabase.create(null)
        val m = b_2()
        // The missing table is created, and the missing column b is added with its ALTER
        // statement.
        ensureTableColumns(m, db, "t", "CREATE TABLE t (a)", "a", arrayOf("b", "ALTER TABLE t ADD COLUMN b"))
        db.rawQuery("SELECT * FROM t", null).use { assertEquals(listOf("a", "b"), it.columnNames.toList()) }
        db.execSQL("CREATE TABLE u (a, b, x)")
        // The existing table u is kept with its extra column x, which gives the first log line
        // under Monitor.
        ensureTableColumns(m, db, "u", "CREATE TABLE u (a)", "a", arrayOf("b", "ALTER TABLE u ADD COLUMN b"))
        // The required column c is missing from u, so this call throws, and it gives the second
        // log line.
        assertThrows(SQLiteException::class.java) { ensureTableColumns(m, db, "u", "", "a,c", null) }
        // A create statement that fails also throws, but it adds no log line.
        assertThrows(SQLiteException::class.java) { ensureTableColumns(m, db, "v", "CREATE v", "a", null) }
        assertEquals(listOf("Table has extra columns. table, columns: u, x", "Failed to verify columns on table that was just created: u"),
            ShadowLog.getLogsForTag("Monitor").map { it.msg })
    }

    @Test
    fun restrictDatabasePermissionsLeavesOwnerReadWriteOnly() {
        val f = File.createTempFile("ppp", ".db")
        val db = SQLiteDatabase.openOrCreateDatabase(f, null)
        f.setReadable(true, false)
        f.setWritable(true, false)
        // The file was opened to everyone just before, so the result shows the permissions were
        // narrowed to the owner alone.
        restrictDatabasePermissions(b_2(), db)
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())))
    }
}
