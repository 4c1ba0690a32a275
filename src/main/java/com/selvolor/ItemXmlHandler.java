/*
 * SAX handler that turns each item element into a map from lowercased child tag names to their
 * trimmed text and collects the maps in items in document order. startElement opens a fresh map at
 * each item and clears the text buffer, characters appends text while an element is open, and
 * endElement stores the buffer under the current tag. At the end of an item, endElement appends a
 * copy of the map. Tag matching uses localName, so the parser must report local names.
 */
package com.selvolor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ItemXmlHandler extends DefaultHandler {
    /**
     * Set at each element start and cleared at each end, so text after a child's closing tag
     * inside the same parent is not collected.
     */
    private Boolean inElement = false;


    public List items = new ArrayList();
    private Map currentItem = new HashMap();
    private String currentTag = "";
    private String currentText = "";


    @Override
    public void characters(char[] ch, int start, int length) {
        if (this.inElement) {
            // Appending is needed because a parser may deliver one element's text in several
            // calls.
            this.currentText += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        this.inElement = false;
        // Runs for every closing tag, including the item tag itself, whose key then holds the text
        // read since the last element start.
        this.currentItem.put(this.currentTag, this.currentText.trim());

        if (localName.toLowerCase().equals("item")) {
            this.items.add(new HashMap(this.currentItem)) ;
            // Tags outside any item still write into this map, but the next item start replaces
            // it, so they never reach items.
            this.currentItem = new HashMap();
        }



    }


    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        this.inElement = true;
        if (localName.toLowerCase().equals("item")) {
            this.currentItem = new HashMap();
        }
        if (localName.toLowerCase().equals("enclosure")) {
            // An enclosure's url attribute goes under the key enclopic; its own closing tag later
            // adds an enclosure entry with its text.
            this.currentItem.put("enclopic", atts.getValue("url"));
        }
        this.currentTag = localName.toLowerCase();
        this.currentText = "";
    }



}
