/*
 * Gathers static helpers for date formatting and parsing, a safe-parcel writer, split APK naming
 * and hashing, conversion of proto and plain Java values into ValueBase trees, and SQLite schema
 * checks. The parcel writers share one protocol: writeHeader reserves a length slot, the payload
 * follows, and finishHeader patches in the length, so each header must be closed by its own
 * finishHeader before the next field starts. For null values, each writer writes either nothing or
 * a bare id header.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import fr.calrevio.player.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import values.BooleanValue;
import values.ListValue;
import values.MapValue;
import values.NumberValue;
import values.StringValue;
import values.StructValue;
import values.ValueBase;
import values.ValueProto;

public class AppUtils {

    /**
     * Pads only values below 10, so 7 becomes 07; 12 and a four-digit year pass through unchanged.
     */
    public static final String formatTwoDigits(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe. A
     * ParseException comes out unchanged through rethrow, even though no throws clause declares
     * it.
     */
    public static final Date parseDateTime(String dateTime) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE);
            return simpleDateFormat.parse(dateTime);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Every field goes through formatTwoDigits, so March is passed as 03 and day 9 as 09.
     */
    public static final String formatCalendar(Calendar calendar, Context context) {
        // MONTH is zero-based, hence +1. The argument order must match the placeholders in
        // date_format.
        return context.getString(R.string.date_format, formatTwoDigits(calendar.get(Calendar.YEAR)), formatTwoDigits(calendar.get(Calendar.MONTH) + 1), formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)), formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)), formatTwoDigits(calendar.get(Calendar.MINUTE)), formatTwoDigits(calendar.get(Calendar.SECOND)));
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the same Date can print
     * differently on other devices.
     */
    public static final String formatDate(Date date, Context context) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return formatCalendar(instance, context);
    }

    // Writes a field header with a placeholder length and returns where the field data starts.
    public static int writeHeader(Parcel parcel, int id) {
        // The id fills the low 16 bits and all upper 16 bits are set, which tells the reader that
        // the length is in the next int. That int is written as 0 for now.
        parcel.writeInt(id | -65536);
        parcel.writeInt(0);
        // The returned position is just past the length slot, which finishHeader finds again at
        // start - 4.
        return parcel.dataPosition();
    }

    /**
     * Writes the bundle as one length-prefixed field, so a reader that does not know the id can
     * skip it by its length.
     */
    public static void writeBundle(Parcel parcel, int id, Bundle bundle, boolean writeNull) {
        if (bundle == null) {
            // With writeNull set, a null value writes a bare header whose upper bits, and so its
            // length, are 0. Without it, nothing is written.
            if (writeNull) {
                parcel.writeInt(id);
                return;
            }
            return;
        }
        int writeHeader = writeHeader(parcel, id);
        parcel.writeBundle(bundle);
        finishHeader(parcel, writeHeader);
    }

    /**
     * flags is handed unchanged to writeToParcel.
     */
    public static void writeParcelable(Parcel parcel, int id, Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                parcel.writeInt(id);
                return;
            }
            return;
        }
        int writeHeader = writeHeader(parcel, id);
        parcelable.writeToParcel(parcel, flags);
        finishHeader(parcel, writeHeader);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder iBinder, boolean writeNull) {
        if (iBinder == null) {
            if (writeNull) {
                parcel.writeInt(id);
                return;
            }
            return;
        }
        int writeHeader = writeHeader(parcel, id);
        parcel.writeStrongBinder(iBinder);
        finishHeader(parcel, writeHeader);
    }

    public static void writeString(Parcel parcel, int id, String str, boolean writeNull) {
        if (str == null) {
            if (writeNull) {
                parcel.writeInt(id);
                return;
            }
            return;
        }
        int writeHeader = writeHeader(parcel, id);
        parcel.writeString(str);
        finishHeader(parcel, writeHeader);
    }

    /**
     * Writes the element count and then, for each element, either a 0 for null or a length slot
     * followed by the element's data.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] array, int flags, boolean writeNull) {
        if (array == null) {
            if (writeNull) {
                parcel.writeInt(id);
                return;
            }
            return;
        }
        int writeHeader = writeHeader(parcel, id);
        int length = array.length;
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            T t = array[index];
            if (t == null) {
                parcel.writeInt(0);
            } else {
                // The 1 is a placeholder. Once the element is written, the code goes back to that
                // slot, overwrites it with the element's byte count (24 for a 24-byte element),
                // and then returns to the end.
                int dataPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int dataPosition2 = parcel.dataPosition();
                t.writeToParcel(parcel, flags);
                int dataPosition3 = parcel.dataPosition();
                parcel.setDataPosition(dataPosition);
                parcel.writeInt(dataPosition3 - dataPosition2);
                parcel.setDataPosition(dataPosition3);
            }
        }
        finishHeader(parcel, writeHeader);
    }

    // Fills in the field length left open by writeHeader.
    public static void finishHeader(Parcel parcel, int start) {
        int dataPosition = parcel.dataPosition();
        // start - 4 is the slot writeHeader left as 0. With start at 8 and the data ending at 40,
        // 32 is written at offset 4, and the position goes back to 40 so later writes append.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        parcel.setDataPosition(dataPosition);
    }

    /**
     * Strips an optional _digits suffix and the .apk extension. base-master and base-main give an
     * empty name, base-xxhdpi gives config.xxhdpi, and feature-en_3.apk gives feature.config.en; a
     * trailing .config.master or .config.main is removed, so feature-master gives feature.
     */
    public static String getSplitName(File file) {
        String str;
        if (file.getName().endsWith(".apk")) {
            String replaceFirst = file.getName().replaceFirst("(_\\d+)?\\.apk", "");
            if (replaceFirst.equals("base-master") || replaceFirst.equals("base-main")) {
                str = "";
            } else if (replaceFirst.startsWith("base-")) {
                replaceFirst = replaceFirst.replace("base-", "config.");
                str = replaceFirst;
            } else {
                str = replaceFirst.replace("-", ".config.").replace(".config.master", "").replace(".config.main", "");
            }
            return str;
        }
        throw new IllegalArgumentException("Non-apk found in splits directory.");
    }

    /**
     * Feeds every file, in list order, into one running SHA256 digest, so the result depends on
     * both content and order. An empty list hashes no input.
     */
    public static String hashFiles(List<File> list) throws IOException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA256");
        byte[] bArr = new byte[8192];
        for (File file : list) {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                int read;
                do {
                    read = fileInputStream.read(bArr);
                    if (read > 0) {
                        instance.update(bArr, 0, read);
                    }
                } while (read != -1);
                fileInputStream.close();
            } catch (Throwable th) {
                try {
                    fileInputStream.close();
                } catch (Throwable th2) {
                }
                throw th;
            }
        }
        // The 32-byte digest becomes 43 characters.
        return Base64.encodeToString(instance.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * A null proto becomes NULL_VALUE. Otherwise the type number minus one selects the case.
     */
    public static ValueBase convertEntity(ValueProto valueProto) {
        if (valueProto == null) {
            return ValueBase.NULL_VALUE;
        }
        // Type numbers 2 to 5 map to string, number, boolean and struct, and any other number
        // throws. A missing string gives UNSET_VALUE, while a missing number or boolean gives a
        // value wrapping null.
        switch (valueProto.getTypeNumber() - 1) {
            case 1:
                return valueProto.hasStringValue() ? new StringValue(valueProto.getStringValue()) : ValueBase.UNSET_VALUE;
            case 2:
                return valueProto.hasNumberValue() ? new NumberValue(valueProto.getNumberValue()) : new NumberValue((Double) null);
            case 3:
                return valueProto.hasBooleanValue() ? new BooleanValue(valueProto.getBooleanValue()) : new BooleanValue((Boolean) null);
            case 4:
                // Struct members are converted recursively in order, so one nested proto of an
                // unknown type fails the whole conversion.
                List<ValueProto> listValuesList = valueProto.getListValuesList();
                List arrayList = new ArrayList();
                for (ValueProto convertEntity : listValuesList) {
                    arrayList.add(convertEntity(convertEntity));
                }
                String structName = valueProto.getStructName();
                return new StructValue(structName, arrayList);
            default:
                throw new IllegalArgumentException("Unknown type found. Cannot convert entity");
        }
    }

    /**
     * Makes sure the table exists, creating it with createSql if needed. It then requires every
     * name in requiredColumns, runs the add statement for each missing optional column, and logs
     * any columns left over.
     */
    public static void ensureTableColumns(com.google.android.gms.measurement.internal.b_2 monitor, SQLiteDatabase database, String table, String createSql, String requiredColumns, String[] addedColumns) {
        if (monitor == null) {
            throw new IllegalArgumentException("Monitor must not be null");
        }
        Cursor cursor = null;
        boolean moveToFirst;
        try {
            // A query error counts as a missing table, so createSql then runs.
            cursor = database.query("SQLITE_MASTER", new String[]{"name"}, "name=?", new String[]{table}, null, null, null);
            moveToFirst = cursor.moveToFirst();
        } catch (SQLiteException e) {
            monitor.i.c("Error querying for table", table, e);
            moveToFirst = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!moveToFirst) {
            database.execSQL(createSql);
        }
        try {
            HashSet hashSet = new HashSet();
            // LIMIT 0 returns only column names, with no rows.
            Cursor rawQuery = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            try {
                Collections.addAll(hashSet, rawQuery.getColumnNames());
            } finally {
                rawQuery.close();
            }
            // Split on bare commas, so spaces stay part of a name. Names are removed as
            // they match, so a duplicate required name throws.
            for (String column : requiredColumns.split(",")) {
                if (!hashSet.remove(column)) {
                    throw new SQLiteException("Table " + table + " is missing required column: " + column);
                }
            }
            // addedColumns holds pairs of column name and the statement that adds it.
            if (addedColumns != null) {
                // The array is read in steps of two, so a name with its statement, such as extra
                // with ALTER TABLE t ADD COLUMN extra, runs the ALTER only when extra is absent.
                for (int i = 0; i < addedColumns.length; i += 2) {
                    if (!hashSet.remove(addedColumns[i])) {
                        database.execSQL(addedColumns[i + 1]);
                    }
                }
            }
            // Leftover columns were neither required nor optional. They are only logged, never
            // dropped.
            if (!hashSet.isEmpty()) {
                monitor.i.c("Table has extra columns. table, columns", table, TextUtils.join(", ", hashSet));
            }
        } catch (SQLiteException e) {
            monitor.f.b("Failed to verify columns on table that was just created", table);
            throw e;
        }
    }

    /**
     * Null becomes NULL_OBJECT, and String, Double, Long, Integer and Boolean become string,
     * number or boolean values. Map and List are converted recursively, and any other type throws.
     */
    public static ValueBase convertObject(Object obj) {
        if (obj == null) {
            return ValueBase.NULL_OBJECT;
        }
        if (obj instanceof String) {
            return new StringValue((String) obj);
        }
        if (obj instanceof Double) {
            return new NumberValue(((Number) obj).doubleValue());
        }
        if (obj instanceof Long) {
            // A long above 2^53 loses precision as a double, so 2^53 + 1 becomes 2^53.
            return new NumberValue((double) ((Number) obj).longValue());
        }
        if (obj instanceof Integer) {
            return new NumberValue((double) ((Number) obj).intValue());
        }
        if (obj instanceof Boolean) {
            return new BooleanValue((Boolean) obj);
        }
        if (obj instanceof Map) {
            MapValue mapValue = new MapValue();
            Map map = (Map) obj;
            for (Object next : map.keySet()) {
                // The value is converted before the key is checked, so an unsupported value under
                // a null key still throws even though that entry would be dropped. Keys that are
                // not strings are stored under their toString().
                ValueBase convertObject = convertObject(map.get(next));
                if (next != null) {
                    if (next instanceof String) {
                        mapValue.put((String) next, convertObject);
                    } else {
                        mapValue.put(next.toString(), convertObject);
                    }
                }
            }
            return mapValue;
        } else if (obj instanceof List) {
            ListValue listValue = new ListValue();
            for (Object convertObject2 : (List) obj) {
                listValue.insert(listValue.size(), convertObject(convertObject2));
            }
            return listValue;
        } else {
            throw new IllegalArgumentException("Invalid value type");
        }
    }

    /**
     * Limits the file to owner read and write. Read and write are first cleared for everyone,
     * which is needed because owner-only grants leave the other bits as they were, and then
     * granted back to the owner alone. A false return is logged and the remaining steps still run.
     */
    public static void restrictDatabasePermissions(com.google.android.gms.measurement.internal.b_2 monitor, SQLiteDatabase sQLiteDatabase) {
        if (monitor == null) {
            throw new IllegalArgumentException("Monitor must not be null");
        }
        File file = new File(sQLiteDatabase.getPath());
        if (!file.setReadable(false, false)) {
            monitor.i.a("Failed to turn off database read permission");
        }
        if (!file.setWritable(false, false)) {
            monitor.i.a("Failed to turn off database write permission");
        }
        if (!file.setReadable(true, true)) {
            monitor.i.a("Failed to turn on database read permission for owner");
        }
        if (!file.setWritable(true, true)) {
            monitor.i.a("Failed to turn on database write permission for owner");
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable, checked or not, is thrown as it is.
        // The RuntimeException return type lets callers write throw rethrow(th) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
