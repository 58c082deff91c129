/*
 * Collects SongEntry objects from the history XML during a SAX parse, in document order. Entry
 * elements count only while inside a madhelix-history element, which inEntryList tracks through
 * startElement and endElement; getHistory hands back the list itself once parsing ends.
 */
package org.brivono.madhelix.models;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SongHistoryHandler extends DefaultHandler {

    private ArrayList<SongEntry> history = new ArrayList<>();
    private boolean inEntryList = false;

    @Override
    public void startElement(String uri,
                             String localName,
                             String qualifiedName,
                             Attributes attributes) {

        if (qualifiedName.equals("madhelix-history")) {
            inEntryList = true;
        } else if (qualifiedName.equals("entry") && inEntryList) {
            // An absent name or style attribute gives null, which is stored as is.
            String songName = attributes.getValue("name");
            String styleName = attributes.getValue("style");
            // A missing or non-numeric length or timestamp throws NumberFormatException and ends
            // the parse; HistoryTableModel then starts from an empty history.
            int length = Integer.parseInt(attributes.getValue("length"));
            long timeStamp = Long.parseLong(attributes.getValue("timestamp"));

            SongEntry songEntry = new SongEntry(songName, styleName, length, timeStamp);
            history.add(songEntry);
        }
    }

    @Override
    public void endElement(String uri,
                           String localName,
                           String qualifiedName) {

        if (qualifiedName.equals("madhelix-history")) {
            inEntryList = false;
        }
    }

    public ArrayList<SongEntry> getHistory() {
        return history;
    }
}
