/*
 * Moves the user's own holidays and their files between the app's internal resource folder and a
 * zip archive in the public Downloads folder. Export walks the internal folder, zips every file
 * except the holidays XML, and adds a fresh XML built from the database rows. Import unpacks the
 * archive over the emptied internal folder, copies the XML into the data folder, then parses it
 * and replaces all user holidays in one database transaction. Both run in an AsyncTask after a
 * yes/no popup and return a string resource id that onPostExecute shows in the result text view.
 */
package com.pririnor.encyclopedia.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.exception.HolidaysException;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fragment which allows to export user holidays to file and import them from file, which can be shared
 */
public class ExportUserHolidays extends HolidaysFragment {
    /**
     * Shows the in-progress text while a task runs and then the success or failure message the
     * task returns.
     */
    private TextView resultTextView;
    private ImageView importFromFileImageView;
    private ImageView exportToFileImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.export_user_records, container, false);
        resultTextView = (TextView) fragment.findViewById(R.id.export_user_holidays_result_text_view);
        importFromFileImageView = (ImageView) fragment.findViewById(R.id.export_user_holidays_import_from_file_image_view);
        exportToFileImageView = (ImageView) fragment.findViewById(R.id.export_user_holidays_export_to_file_image_view);

        // Each image asks for confirmation first; only the positive button starts the work, and no
        // listener is given for the other button.
        importFromFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holidays.getInstance().createYesNoPopup(R.string.export_user_holidays_import_popup_title, R.string.export_user_holidays_import_popup_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        importFromFile();
                    }
                }, null, android.R.drawable.ic_dialog_alert);
            }
        });

        exportToFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holidays.getInstance().createYesNoPopup(R.string.export_user_holidays_export_popup_title, R.string.export_user_holidays_export_popup_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exportToFile();
                    }
                }, null, android.R.drawable.ic_dialog_alert);
            }
        });
        return fragment;
    }

    /**
     * Export user holidays and corresponding images to archive
     */
    private void exportToFile() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int messageId;
                // The folder is created when absent so that listFiles below returns an array,
                // possibly empty, instead of null for a missing folder.
                File internalDataFolder = new File(Constants.INTERNAL_RESOURCE_FOLDER_PATH);
                if (!internalDataFolder.exists()) {
                    internalDataFolder.mkdirs();
                }

                try {
                    FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), Constants.EXPORT_FILE_NAME));
                    ZipOutputStream zos = new ZipOutputStream(fos);
                    // The stored XML file is skipped because a current copy is built from the
                    // database and added as the last entry.
                    for (File fileEntry : internalDataFolder.listFiles()) {
                        if (!fileEntry.getName().equals(Constants.RESOURCE_FILE_NAME)) {
                            addEntryToZipFile(zos, new FileInputStream(fileEntry), fileEntry.getName());
                        }
                    }
                    addEntryToZipFile(zos, getUserHolidaysAsInputStream(), Constants.RESOURCE_FILE_NAME);

                    // Closing the zip stream writes the archive's closing directory and also
                    // closes the file stream beneath it.
                    zos.close();
                    fos.close();
                    messageId = R.string.export_user_holidays_successfully_exported;
                } catch (IOException ex) {
                    Holidays.getInstance().sendEmail(ex);
                    messageId = R.string.export_user_holidays_cant_export_data_to_file;
                }
                return messageId;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                resultTextView.setText(result);
            }
        }.execute();
        // Runs right after the task is queued on the main thread; onPostExecute runs later on that
        // thread and replaces this text with the result.
        resultTextView.setText(R.string.export_user_holidays_export_in_progress);
    }

    /**
     * Constants for simplifying holidays parsing
     */
    private static final String HOLIDAY_TAG = "holiday";
    /**
     * Element names shared by createHolidayTag when writing and processHoliday when reading; both
     * sides must use the same names.
     */
    private static final String FULL_DESC_TAG = "fullDescription";
    private static final String SHORT_DESCRIPTION_TAG = "shortDescription";
    private static final String DATE_TAG = "date";
    private static final String PREVIEW_NAME_TAG = "previewName";
    private static final String FULL_NAME_TAG = "fullImageName";
    private static final String WIKI_LINK_TAG = "wikiLink";

    /**
     * Returns user holidays data as InputStream
     *
     * @return user holidays data as InputStream
     */
    private InputStream getUserHolidaysAsInputStream() {

        // The whole document is built in memory and returned as UTF-8 bytes; with no user holidays
        // it is just the empty holidays element inside MainData.
        StringBuilder sb = new StringBuilder("<MainData>");
        sb.append("<holidays>");
        List<Holiday> userHolidays = DBAdapter.getInstance().getUserHolidays();
        for (Holiday holiday : userHolidays) {
            sb.append(createHolidayTag(holiday));
        }
        sb.append("</holidays></MainData>");
        String userHolidaysString = sb.toString();

        return new ByteArrayInputStream(userHolidaysString.getBytes(Charset.forName("UTF-8")));
    }

    private StringBuilder createHolidayTag(Holiday holiday) {
        StringBuilder sb = new StringBuilder("<holiday>");
        sb.append("<date>").append(holiday.getDate()).append("</date>");
        // Ampersands are escaped first so the &lt; and &gt; added next are not escaped again: "A &
        // <B>" becomes "A &amp; &lt;B&gt;". Only the two descriptions are escaped; date and image
        // names are written as they are.
        sb.append("<shortDescription>").append(holiday.getShortDescription().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</shortDescription>");
        sb.append("<fullDescription>").append(holiday.getFullDescription().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</fullDescription>");
        sb.append("<previewName>").append(holiday.getPreviewImageName()).append("</previewName>");
        sb.append("<fullImageName>").append(holiday.getImageName()).append("</fullImageName>");
        // The wiki link element is written empty here, and processHoliday ignores it on import.
        sb.append("<wikiLink>").append("</wikiLink>");
        sb.append("</holiday>");
        return sb;
    }

    /**
     * Adds entry to zip file.
     *
     * @param zos        - OutputStream to the zip file.
     * @param fis        - InputStream for entry to insert into zip file.
     * @param entryName - the name of the new entry in zip file.
     * @throws IOException if I/O error occurs.
     */
    private void addEntryToZipFile(ZipOutputStream zos, InputStream fis, String entryName) throws IOException {
        ZipEntry zipEntry = new ZipEntry(entryName);
        zos.putNextEntry(zipEntry);

        byte[] bytes = new byte[1024];
        int length;
        // read returns -1 only at the end of the stream, so the loop ends there; a zero-length
        // read just writes nothing.
        while ((length = fis.read(bytes)) >= 0) {
            zos.write(bytes, 0, length);
        }

        zos.closeEntry();
        // The input stream is closed here, so callers pass a fresh stream per entry, while the zip
        // stream stays open for further entries.
        fis.close();
    }

    /**
     * Import user records from archive and resources.
     */
    private void importFromFile() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int messageId;

                File exportedFile = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), Constants.EXPORT_FILE_NAME);
                // Without the archive in Downloads nothing is touched and the no-file message is
                // returned.
                if (!exportedFile.exists()) {
                    messageId = R.string.export_user_holidays_no_import_file;
                } else {
                    try {
                        // Order matters: unpacking fills the internal folder, the copy reads the
                        // XML from it, and parsing reads that copy in the data folder.
                        importAllFilesToInternalFolder();
                        copyFileFromInternalToResourceDirectory();
                        rewriteHolidays();
                    } catch (Throwable th) {
                        // Throwable is caught because HolidaysException extends Throwable rather
                        // than Exception; any failure is emailed and reported as an import error,
                        // and files already unpacked or copied stay where they are.
                        Holidays.getInstance().sendEmail(th);
                        return R.string.export_user_holidays_cant_import_data_from_file;
                    }
                    messageId = R.string.export_user_holidays_successfully_imported;
                }
                return messageId;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                resultTextView.setText(result);
            }
        }.execute();

        resultTextView.setText(R.string.export_user_holidays_import_in_progress);
    }

    private void copyFileFromInternalToResourceDirectory() throws IOException {
        InputStream in = new FileInputStream(new File(Constants.INTERNAL_RESOURCE_FOLDER_PATH, Constants.RESOURCE_FILE_NAME));
        OutputStream out = new FileOutputStream(new File(Constants.DATA_FOLDER, Constants.RESOURCE_FILE_NAME));

        byte[] buf = new byte[1024];
        int len;
        // Copies in 1 KB chunks until read returns -1, replacing any earlier file of the same name
        // in the data folder.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Replace all user holidays in the database with the ones from the imported file
     *
     * @throws HolidaysException
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void rewriteHolidays() throws HolidaysException, XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        DBAdapter dbAdapter = DBAdapter.getInstance();
        File importedXmlFile = new File(Constants.DATA_FOLDER, Constants.RESOURCE_FILE_NAME);
        FileReader reader = new FileReader(importedXmlFile);
        // the old holidays stay unless the whole file is read
        dbAdapter.beginTransaction();
        try {
            dbAdapter.clearUserData();

            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only a holiday start tag begins a record; processHoliday returns with the parser
                // on the matching end tag, which parser.next() then steps past.
                if (eventType == XmlPullParser.START_TAG && HOLIDAY_TAG.equals(parser.getName())) {
                    processHoliday(parser, eventType);
                }
                parser.next();
                eventType = parser.getEventType();
            }
            // Reached only after the whole document is parsed; any exception skips it, and the
            // finally block still ends the transaction and closes the reader.
            dbAdapter.setTransactionSuccessful();
        } finally {
            dbAdapter.endTransaction();
            reader.close();
        }
    }

    /**
     * Parse user holiday from file, insert a new record in the database
     *
     * @param parser    - instance of XmlPullParser
     * @param eventType - initial parser event
     * @throws HolidaysException
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void processHoliday(XmlPullParser parser, int eventType) throws HolidaysException, IOException, XmlPullParserException {
        Holiday holiday = new Holiday();
        // The loop starts on the holiday start tag passed in as eventType and runs until that
        // holiday's end tag, reading each child element's text.
        while (!(eventType == XmlPullParser.END_TAG && HOLIDAY_TAG.equals(parser.getName()))) {
            if (!HOLIDAY_TAG.equals(parser.getName()) && eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case DATE_TAG: {
                        // next() moves from the child's start tag to its text; for an empty
                        // element it lands on the end tag, where getText returns null, hence the
                        // empty-string fallback for the descriptions.
                        parser.next();
                        holiday.setDate(parser.getText());
                        break;
                    }
                    case SHORT_DESCRIPTION_TAG: {
                        parser.next();
                        holiday.setShortDescription(parser.getText() == null ? "" : parser.getText().replace("&lt;", "<").replace("&gt;", ">"));
                        break;
                    }
                    case FULL_DESC_TAG: {
                        parser.next();
                        holiday.setFullDescription(parser.getText() == null ? "" : parser.getText().replace("&lt;", "<").replace("&gt;", ">"));
                        break;
                    }
                    case PREVIEW_NAME_TAG: {
                        parser.next();
                        holiday.setPreviewImageName(parser.getText());
                        break;
                    }
                    case FULL_NAME_TAG: {
                        parser.next();
                        holiday.setImageName(parser.getText());
                        break;
                    }
                    case WIKI_LINK_TAG: {
                        // Wiki link is not imported
                        break;
                    }
                    default: {
                        // Any unexpected element aborts the import; the exception leaves
                        // rewriteHolidays before the transaction is marked successful.
                        throw new HolidaysException("Unknown tag in the resource file. Tag name: " + parser.getName());
                    }
                }
            }
            parser.next();
            eventType = parser.getEventType();
        }

        // Inserted once the end tag is reached, inside the transaction opened by rewriteHolidays.
        DBAdapter.getInstance().insertUserHoliday(holiday);
    }

    /**
     * Import archive with resources and save to internal resources folder
     *
     * @throws IOException
     */
    private void importAllFilesToInternalFolder() throws IOException {

        File exportedFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), Constants.EXPORT_FILE_NAME);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(exportedFile));

        ZipEntry ze = zis.getNextEntry();
        File dataFolder = new File(Constants.INTERNAL_RESOURCE_FOLDER_PATH);
        // Files directly inside the folder are deleted before extraction, so old images do not mix
        // with the archive's contents.
        dataFolder.mkdir();
        for (File file : dataFolder.listFiles()) {
            file.delete();
        }

        byte[] buffer = new byte[1024];
        while (ze != null) {
            String fileName = ze.getName();
            // An entry named "../x.png" resolves outside the folder and is skipped by the check
            // below, while "a/b.png" passes and gets its parent directory created.
            File newFile = new File(dataFolder, fileName);
            // Skip entries that would be written outside the data folder
            if (!newFile.getCanonicalPath().startsWith(dataFolder.getCanonicalPath() + File.separator)) {
                ze = zis.getNextEntry();
                continue;
            }
            new File(newFile.getParent()).mkdirs();
            FileOutputStream fos = new FileOutputStream(newFile);
            int len;
            // zis.read returns only the current entry's bytes and -1 at its end, so each file gets
            // exactly one entry's data.
            while ((len = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            ze = zis.getNextEntry();
        }

        zis.closeEntry();
        zis.close();
    }
}
