/*
 * Shows the song play history as a four-column Swing table and keeps it in an XML file beside the
 * application. The constructor fills the list once by SAX-parsing that file through
 * SongHistoryHandler. After that the in-memory list is the source of truth: logSong inserts at the
 * front, rewrites the whole file from the list and then notifies table listeners, so rows run
 * newest first.
 */
package org.brivono.madhelix.models;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.brivono.madhelix.utils.PathUtils;
import org.xml.sax.SAXException;

public class HistoryTableModel extends AbstractTableModel {

    private final String HISTORY_PATH = PathUtils.getHistoryPath();
    /**
     * Null only while the constructor runs; every path through it leaves a list, so the table
     * methods index it without checks.
     */
    private ArrayList<SongEntry> history = null;

    public HistoryTableModel() throws IOException, XMLStreamException {
        try {
            File historyFile = new File(HISTORY_PATH);

            SongHistoryHandler songHistoryHandler = new SongHistoryHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The history file never needs a DTD, so refuse one to keep external entities out
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser saxParser = factory.newSAXParser();
            // A missing file raises FileNotFoundException and a bad length or timestamp raises
            // NumberFormatException; both, like parser faults, fall to the catch below, while
            // other IOExceptions leave the constructor.
            saxParser.parse(historyFile, songHistoryHandler);

            history = songHistoryHandler.getHistory();
        } catch (ParserConfigurationException | SAXException | FileNotFoundException | NumberFormatException e) {
            // Entries parsed before a failure are discarded, so a single bad entry empties the
            // whole history.
            history = new ArrayList<>();
        }
    }

    @Override
    public int getRowCount() {
        return history.size();
    }

    @Override
    public int getColumnCount() {
        // Must match the cases handled in getColumnName and getValueAt.
        return 4;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return "Song name";
            case 1: return "Style";
            case 2: return "Length";
            case 3: return "Time played";
            default: return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return history.get(rowIndex).SONG_NAME;
            case 1: return history.get(rowIndex).STYLE_NAME;
            // Length is stored in seconds and shown as minutes and seconds, e.g. 125 becomes
            // 02:05.
            case 2: return history.get(rowIndex).getLengthAsString();
            case 3: return history.get(rowIndex).getTimePlayedAsString();
            default: return null;
        }
    }

    //Log a song to the user's history file (as XML)
    public void logSong(String song, String style, int length) throws IOException, XMLStreamException {
        long epoch = Instant.now().getEpochSecond();
        // Index 0 keeps the newest play in the top row, and the file written next keeps that order
        // for the next load.
        history.add(0, new SongEntry(song, style, length, epoch));
        // If writing throws, the new entry stays in the list and fireTableDataChanged is skipped.
        writeToLogFile();
        fireTableDataChanged();
    }

    //Writes the current history to the log file
    private void writeToLogFile() throws IOException, XMLStreamException {
        // Opening the FileWriter truncates the file, so each call writes the full list again.
        try (FileWriter fileWriter = new FileWriter(PathUtils.getHistoryPath())) {

            // Initialize XMLFactory writer
            XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newFactory();
            XMLStreamWriter xmlStreamWriter =
                    xmlOutputFactory.createXMLStreamWriter(fileWriter);

            // Write to xml file
            xmlStreamWriter.writeStartDocument();
            xmlStreamWriter.writeCharacters("\n");
            xmlStreamWriter.writeStartElement("madhelix-history");
            xmlStreamWriter.writeCharacters("\n");
            for (SongEntry entry : history) {
                xmlStreamWriter.writeCharacters("  ");
                // Each entry is one empty element whose attributes are exactly the ones
                // SongHistoryHandler reads back.
                xmlStreamWriter.writeEmptyElement("entry");
                xmlStreamWriter.writeAttribute("name", entry.SONG_NAME);
                xmlStreamWriter.writeAttribute("style", entry.STYLE_NAME);
                xmlStreamWriter.writeAttribute("length", Integer.toString(entry.LENGTH));
                xmlStreamWriter.writeAttribute("timestamp", Long.toString(entry.TIMESTAMP));
                xmlStreamWriter.writeCharacters("\n");
            }
            xmlStreamWriter.writeEndElement();
            xmlStreamWriter.writeCharacters("\n");
            xmlStreamWriter.writeEndDocument();
            // Closing the stream writer does not close the underlying FileWriter; the try closes it,
            // also when a write throws.
            xmlStreamWriter.close();
        }
    }

    public void clear() {
        // Only the in-memory list is emptied; history.xml keeps its entries until the next logSong
        // rewrites it from the current list.
        history.clear();
        fireTableDataChanged();
    }
}
