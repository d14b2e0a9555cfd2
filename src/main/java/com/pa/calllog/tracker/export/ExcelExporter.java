/*
 * Exports call-log entries to a timestamped .xls workbook on external storage, then offers to open
 * or mail it. export picks the file path, stores the context, entries and target file in fields,
 * and starts ExportTask; the task shows a progress dialog, builds a fresh workbook on a background
 * thread, writes the header and one row per entry, saves it, and finally swaps the progress dialog
 * for a result dialog. The workbook and sheet fields are shared by the writing helpers, so
 * createWorkbook must run before writeRows. readEntries separately turns a query cursor into the
 * entry list that export takes.
 */
package com.pa.calllog.tracker.export;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.model.CallLogEntry;
import com.pa.calllog.tracker.util.CallUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExcelExporter {
    /**
     * State for the export in progress, overwritten by each export call and read later by the task
     * and its dialog buttons.
     */
    private Context context;
    private File outputFile;

    private List<CallLogEntry> entries;
    /**
     * Set by createWorkbook; every style, font and row helper uses these, so they are null until
     * that call.
     */
    private Workbook workbook;
    private Sheet sheet;

    /**
     * Row 0 holds the title merged across columns 0 to 7, the same eight columns that the header
     * labels in row 1 and writeRows fill.
     */
    private void writeHeader() {
        Row titleRow = sheet.createRow(0);
        titleRow.setHeightInPoints(30);
        Cell titleCell = titleRow.createCell(0);
        titleCell.setCellValue("Call History Manager");
        titleCell.setCellStyle(createTitleStyle());
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 7));

        Row headerRow = sheet.createRow(1);
        headerRow.setHeightInPoints(18);
        CellStyle headerStyle = createHeaderStyle();
        Cell c;
        c = headerRow.getCell(0);
        if (c == null) {
            c = headerRow.createCell(0);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("SI No");

        c = headerRow.getCell(1);
        if (c == null) {
            c = headerRow.createCell(1);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("Name");

        c = headerRow.getCell(2);
        if (c == null) {
            c = headerRow.createCell(2);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("Type");

        c = headerRow.getCell(3);
        if (c == null) {
            c = headerRow.createCell(3);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("Number");

        c = headerRow.getCell(4);
        if (c == null) {
            c = headerRow.createCell(4);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("Call Type");

        c = headerRow.getCell(5);
        if (c == null) {
            c = headerRow.createCell(5);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("Time");

        c = headerRow.getCell(6);
        if (c == null) {
            c = headerRow.createCell(6);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_STRING);
        c.setCellValue("Duration");

        c = headerRow.getCell(7);
        if (c == null) {
            c = headerRow.createCell(7);
        }
        c.setCellStyle(headerStyle);
        c.setCellType(Cell.CELL_TYPE_NUMERIC);
        c.setCellValue("Duration(Seconds)");
    }

    /**
     * HSSFWorkbook writes the binary .xls format, matching the file extension and the MIME type
     * used by the view button; each call starts a new workbook and sheet, so rows from an earlier
     * export never carry over.
     */
    private void createWorkbook(Context context) {
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet("Call History Manager");
    }

    /**
     * The finally block closes the stream even when write throws; the IOException still propagates
     * and makes doInBackground report failure.
     */
    private void writeToFile(File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            workbook.write(fos);
        } finally {
            fos.close();
        }
    }

    /**
     * Reads one row by fixed column position, so the cursor's projection must list id, number,
     * type, duration, date, contact name, contact id, photo uri and number type in exactly this
     * order.
     */
    private CallLogEntry readEntry(Cursor cursor) {
        CallLogEntry result = new CallLogEntry();
        result.callId = cursor.getInt(0);
        result.number = cursor.getString(1);
        result.type = cursor.getInt(2);
        // Column 3 is read twice: once formatted for display in the Duration column and once raw
        // for the numeric column.
        result.formattedDuration = CallUtils.formatDuration(cursor.getInt(3));
        result.duration = cursor.getInt(3);
        result.date = cursor.getLong(4);
        result.contactName = cursor.getString(5);
        result.contactId = cursor.getLong(6);
        String uri = cursor.getString(7);
        // isEmpty is true for both null and empty text, so photoUri stays unset instead of parsing
        // a blank uri.
        if (!TextUtils.isEmpty(uri)) {
            result.photoUri = Uri.parse(uri);
        }

        result.numberType = cursor.getString(8);
        return result;
    }

    /**
     * A new font and style per call; the title gets 20 point bold, centred across its merged
     * region.
     */
    private CellStyle createTitleStyle() {
        Font f = workbook.createFont();
        f.setFontHeightInPoints((short) 20);
        f.setBoldweight(Font.BOLDWEIGHT_BOLD);

        CellStyle cys = this.workbook.createCellStyle();
        cys.setFont(f);
        cys.setAlignment(CellStyle.ALIGN_CENTER);
        return cys;
    }

    private CellStyle createHeaderStyle() {
        Font f = workbook.createFont();
        f.setFontHeightInPoints((short) 12);
        f.setBoldweight(Font.BOLDWEIGHT_BOLD);
        CellStyle cys = this.workbook.createCellStyle();
        cys.setFont(f);

        cys.setAlignment(CellStyle.ALIGN_CENTER);
        return cys;
    }

    /**
     * Returns null rather than an empty list for a missing or empty cursor; writeRows accepts both
     * and then writes only the header.
     */
    public List<CallLogEntry> readEntries(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        // The starting position is saved and restored, so a cursor sitting before its first row,
        // at -1, is left at -1 after the full pass.
        int cursorIndex = cursor.getPosition();
        cursor.moveToFirst();
        List<CallLogEntry> result = new ArrayList<CallLogEntry>();
        do {
            result.add(readEntry(cursor));
        } while (cursor.moveToNext());
        cursor.moveToPosition(cursorIndex);

        return result;
    }

    /**
     * hh is the 12-hour hour, so a time of 14:05:09 appears as 02-05-09 in the name.
     */
    public void export(Context context, List<CallLogEntry> entries) {
        String fileName = "ACL_export_" +
                new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss", Locale.ENGLISH)
                        .format(new Date())
                + ".xls";

        // The export folder sits under the external storage root and is created, with any missing
        // parents, on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "acl/export/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.outputFile = new File(dir, fileName);

        // These fields must be set before execute, because the task's callbacks read them instead
        // of taking parameters.
        this.context = context;
        this.entries = entries;
        new ExportTask().execute();
    }

    /**
     * Column widths are in 1/256 of a character, so 6400 is 25 characters, 4800 is 18.75 and 4000
     * is about 15.6; columns 0 and 2 keep the default.
     */
    protected void writeRows(List<CallLogEntry> entries) {
        CreationHelper ch = workbook.getCreationHelper();
        // One date style is built per call and shared by every date cell, rather than a new style
        // per row.
        CellStyle cys = workbook.createCellStyle();
        cys.setDataFormat(ch.createDataFormat().getFormat("m/d/yy h:mm"));
        sheet.setColumnWidth(1, 6400);
        sheet.setColumnWidth(3, 4800);
        sheet.setColumnWidth(4, 4000);
        sheet.setColumnWidth(5, 4800);
        sheet.setColumnWidth(6, 4800);
        sheet.setColumnWidth(7, 4800);

        // The header is written before the empty check, so a null or empty list still produces a
        // sheet with the title and column labels.
        writeHeader();

        if (entries == null || entries.size() == 0) {
            return;
        }
        // Data starts at row 2, below the title and header; with three entries the rows are 2, 3
        // and 4 and their serial numbers 1, 2 and 3.
        int rowNum = 2;
        Row row;
        Cell c;
        for (int i = 0; i < entries.size(); i++, rowNum++) {
            CallLogEntry e = entries.get(i);


            row = sheet.createRow(rowNum);

            c = row.getCell(0);
            if (c == null) {
                c = row.createCell(0);
            }
            c.setCellType(Cell.CELL_TYPE_NUMERIC);

            c.setCellValue(i + 1);

            c = row.getCell(1);
            if (c == null) {
                c = row.createCell(1);
            }
            c.setCellType(Cell.CELL_TYPE_STRING);
            c.setCellValue(e.contactName);

            c = row.getCell(2);
            if (c == null) {
                c = row.createCell(2);
            }
            c.setCellType(Cell.CELL_TYPE_STRING);
            c.setCellValue(e.numberType);

            c = row.getCell(3);
            if (c == null) {
                c = row.createCell(3);
            }
            c.setCellType(Cell.CELL_TYPE_STRING);
            c.setCellValue(e.number);

            c = row.getCell(4);
            if (c == null) {
                c = row.createCell(4);
            }
            c.setCellType(Cell.CELL_TYPE_STRING);
            c.setCellValue(CallUtils.getCallTypeLabel(e.type));

            c = row.getCell(5);
            if (c == null) {
                c = row.createCell(5);
            }
            c.setCellStyle(cys);
            // The epoch-millisecond date becomes a Date, which the sheet stores as a date number
            // shown with the m/d/yy h:mm format of the shared style.
            c.setCellValue(new Date(e.date));

            c = row.getCell(6);
            if (c == null) {
                c = row.createCell(6);
            }
            c.setCellType(Cell.CELL_TYPE_STRING);
            c.setCellValue(e.formattedDuration);


            c = row.getCell(7);
            if (c == null) {
                c = row.createCell(7);
            }
            c.setCellType(Cell.CELL_TYPE_NUMERIC);
            c.setCellValue(e.duration);
        }
    }

    /**
     * Runs the export off the UI thread; onPreExecute and onPostExecute run on the UI thread, so
     * the dialogs are created there.
     */
    private class ExportTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("");
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... objects) {
            // Only an IOException is turned into false; the result stays false unless every step
            // up to writeToFile completes.
            Boolean success = false;
            try {
                createWorkbook(context);
                writeRows(entries);
                writeToFile(outputFile);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name);
            if (result) {
                // Any literal file_name text in the success string is replaced by the saved file's
                // name.
                builder.setMessage(
                        context.getString(R.string.export_success_msg)
                                .replace("file_name", outputFile.getName())
                );
                builder.setPositiveButton(R.string.view_export, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the saved file with the Excel MIME type; if no app handles it,
                        // startActivity throws ActivityNotFoundException and a toast is shown
                        // instead.
                        intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.ms-excel");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "No application available to view Excel", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNeutralButton(R.string.mail_export, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Shares the file as an attachment through EXTRA_STREAM with a fixed
                        // subject and body; any exception from startActivity becomes a toast.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Call log from Call History Manager");
                        intent.putExtra(Intent.EXTRA_TEXT, "Please find attached call log exported through Call History Manager.");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, "No application available to send Excel report", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                // On failure only the error message and the done button are shown, with no view or
                // mail option.
                builder.setMessage(R.string.export_error_msg);
            }
            builder.setNegativeButton(R.string.done, null);
            builder.show();
        }
    }
}
