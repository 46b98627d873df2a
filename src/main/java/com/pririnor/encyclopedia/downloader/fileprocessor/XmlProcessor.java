/*
 * Loads holiday records by pull-parsing each file in the data folder, building one Holiday per
 * holiday element and passing it to the database adapter to insert or update. process walks every
 * event of a file and hands control to processHoliday at each holiday start tag. processHoliday
 * consumes events up to the matching end tag, and the outer loop resumes from there. Once all
 * files are parsed, the data version property is stored; parser and I/O errors are wrapped in
 * HolidaysException.
 */
package com.pririnor.encyclopedia.downloader.fileprocessor;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.exception.HolidaysException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlProcessor implements FileProcessor {

    private static final String HOLIDAY_TAG = "holiday";
    private static final String DATE_TAG = "date";
    private static final String SHORT_DESCRIPTION_TAG = "shortDescription";
    private static final String FULL_DESC_TAG = "fullDescription";
    private static final String PREVIEW_NAME_TAG = "previewName";
    private static final String FULL_NAME_TAG = "fullImageName";
    private static final String WIKI_LINK_TAG = "wikiLink";

    private DBAdapter dbAdapter;
    private int version;

    XmlProcessor(DBAdapter dbAdapter, int version) {
        this.dbAdapter = dbAdapter;
        this.version = version;
    }


    @Override
    public void process() throws HolidaysException {
        try {
            // One parser serves all files; setInput resets it for each new reader.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            File dataFolder = new File(Constants.DATA_FOLDER);
            for (File file : dataFolder.listFiles()) {
                FileReader reader = new FileReader(file);
                parser.setInput(reader);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG && HOLIDAY_TAG.equals(parser.getName()))
                        processHoliday(parser, eventType);

                    // After processHoliday, the parser sits on the holiday end tag, and this call
                    // moves past it.
                    parser.next();

                    eventType = parser.getEventType();
                }
                reader.close();
            }

            dbAdapter.setProperty(Constants.DATA_VERSION, "" + version);
        } catch (XmlPullParserException e) {
            throw new HolidaysException(e);
        } catch (FileNotFoundException e) {
            throw new HolidaysException(e);
        } catch (IOException e) {
            throw new HolidaysException(e);
        }
    }

    /**
     * Expects the parser to be on a holiday START_TAG; it consumes events until the first END_TAG
     * named holiday.
     */
    private void processHoliday(XmlPullParser parser, int eventType) throws HolidaysException, IOException, XmlPullParserException {

        Holiday holiday = new Holiday();

        while (eventType != XmlPullParser.END_TAG || !HOLIDAY_TAG.equals(parser.getName())) {
            // Skips the holiday start tag itself; every other start tag inside must be a known
            // field, or the whole load fails.
            if (!HOLIDAY_TAG.equals(parser.getName()) && eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case DATE_TAG:
                        // Each field reads the event right after its start tag as its text; for an
                        // empty element such as <date/>, that event is the END_TAG, and getText
                        // returns null.
                        parser.next();
                        holiday.setDate(parser.getText());
                        break;
                    case SHORT_DESCRIPTION_TAG:
                        parser.next();
                        // Missing text becomes an empty string here and in the full description,
                        // but stays null for the date and wiki link.
                        holiday.setShortDescription(parser.getText() == null ? "" : parser.getText().replace(Constants.NEW_LINE_IN_RAW_FILES_STRING_TEMPLATE, Constants.LINE_SEPARATOR));
                        break;
                    case FULL_DESC_TAG:
                        parser.next();
                        // replaceAll takes a regex, but <br> has no special characters, so each
                        // literal <br> becomes a line separator.
                        holiday.setFullDescription(parser.getText() == null ? "" : parser.getText().replaceAll("<br>",  Constants.LINE_SEPARATOR));
                        break;
                    case PREVIEW_NAME_TAG:
                        parser.next();
                        // The folder prefix is joined to the file name, for example prefix +
                        // "cake.png"; missing text appends the string "null".
                        holiday.setPreviewImageName(Constants.PICTURES_PREVIEW_URL_FOLDER_NAME + parser.getText());
                        break;
                    case FULL_NAME_TAG:
                        parser.next();
                        holiday.setImageName(Constants.PICTURES_FULL_URL_FOLDER_NAME + parser.getText());
                        break;
                    case WIKI_LINK_TAG:
                        parser.next();
                        holiday.setWikiLink(parser.getText());
                        break;
                    default:
                        // An unexpected field aborts the current file and the files after it, and
                        // the version property is not updated.
                        throw new HolidaysException("Unknown tag in the resource file. Tag name: " + parser.getName());
                }
            }

            // After a field case, this step moves from the text to the field's END_TAG, which the
            // loop then ignores.
            parser.next();

            eventType = parser.getEventType();
        }

        // Written once the holiday end tag is reached, without checking whether any field was set.
        dbAdapter.insertOrUpdate(holiday);
    }
}
