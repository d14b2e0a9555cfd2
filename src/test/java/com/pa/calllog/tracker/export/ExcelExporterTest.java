/*
 * Builds two calls in a MatrixCursor, turns them into entries with readEntries and passes those to
 * export on a started Robolectric activity. It waits for the export to finish, then reads the
 * exported workbook back with POI's HSSFWorkbook and checks it cell by cell. Row 0 holds the title
 * and row 1 holds the eight column headers. Rows 2 and 3 hold the calls in cursor order.
 */
package com.pa.calllog.tracker.export;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.MatrixCursor;
import android.os.Environment;

import com.pa.calllog.tracker.Background;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ExcelExporterTest {

    @Test
    public void writesTitleHeaderAndOneRowPerCall() throws Exception {
        // the columns of CallLogDatabase.queryCallLogCursor
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "number", "call_type", "call_duration",
                "call_start_time", "NAME", "CONTACT_ID", "PROFILE_PIC", "NUMBER_TYPE"});
        // The first call has _id 2, type 2 (Android's outgoing type), 125 seconds, a name and a
        // number type; the second has type 3 (missed), 0 seconds and no name or number type.
        cursor.addRow(new Object[]{2, "5550100", 2, 125, 1700000000000L, "Alice", 7, null, "Mobile"});
        cursor.addRow(new Object[]{1, "5550199", 3, 0, 1690000000000L, null, 0, null, null});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ExcelExporter exporter = new ExcelExporter();
        // readEntries consumes the cursor first, and export only sees the list it returns.
        exporter.export(activity, exporter.readEntries(cursor));
        File dir = new File(Environment.getExternalStorageDirectory(), "acl/export/");
        // the export ends with its result dialog in place of the progress dialog
        Background.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        // Reads whichever file the export folder lists first, so the test relies on this export
        // being the only file there.
        Sheet sheet = new HSSFWorkbook(new FileInputStream(dir.listFiles()[0])).getSheetAt(0);
        assertEquals("Call History Manager", sheet.getRow(0).getCell(0).getStringCellValue());
        Row header = sheet.getRow(1);
        String[] columns = {"SI No", "Name", "Type", "Number", "Call Type", "Time", "Duration", "Duration(Seconds)"};
        for (int i = 0; i < columns.length; i++) {
            assertEquals(columns[i], header.getCell(i).getStringCellValue());
        }
        Row first = sheet.getRow(2);
        // SI No is a 1-based counter, not the cursor's _id: the first row has _id 2 but serial 1.
        assertEquals(1, (int) first.getCell(0).getNumericCellValue());
        assertEquals("Alice", first.getCell(1).getStringCellValue());
        assertEquals("Mobile", first.getCell(2).getStringCellValue());
        assertEquals("5550100", first.getCell(3).getStringCellValue());
        assertEquals("Outgoing", first.getCell(4).getStringCellValue());
        // The Time column is a date cell that must keep call_start_time to the millisecond.
        assertEquals(1700000000000L, first.getCell(5).getDateCellValue().getTime());
        // 125 seconds is 0 h 2 min 5 s, shown as text, while the next column keeps the raw 125 as
        // a number.
        assertEquals("00:02:05", first.getCell(6).getStringCellValue());
        assertEquals(125, (int) first.getCell(7).getNumericCellValue());
        assertEquals("Missed", sheet.getRow(3).getCell(4).getStringCellValue());
        // getLastRowNum is zero-based, so 3 means the title, the header and exactly two call rows.
        assertEquals(3, sheet.getLastRowNum());
    }
}
