/*
 * Applies colour and size spans to the text inside one named tag while Html.fromHtml converts
 * markup, acting as the handler for tags the converter does not know. On an opening tag it clears
 * the shared attribute map, fills it by reflecting into the XML reader's current element, and
 * records where the tag's text begins. On the matching closing tag it takes the output length as
 * the end and applies spans from the color and size attributes. Tags with any other name are
 * ignored.
 */
package app.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class FontTagHandler implements Html.TagHandler {

    private int startIndex = 0;
    private int endIndex = 0;
    private String tagName;

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        // Names are compared case-insensitively, so a tag written in upper case matches a
        // lower-case tagName.
        if (tag.equalsIgnoreCase(tagName)) {
            if (opening) {
                // The map is cleared only on opening, so the values read at the opening tag are
                // still present when the closing tag applies the spans.
                attributes.clear();
            }
            readAttributes(xmlReader);
            if (opening) {
                markStart(tag, output, xmlReader);
            } else {
                applySpans(tag, output, xmlReader);
            }
        }
    }

    public void markStart(String tag, Editable editable, XMLReader xmlReader) {
        // This is the output length before the tag's own text is appended, so it is the index of
        // the span's first character.
        startIndex = editable.length();
    }

    public void applySpans(String tag, Editable editable, XMLReader xmlReader) {
        endIndex = editable.length();
        String fontColor = attributes.get("color");
        String size = attributes.get("size");
        // Keeps the text before the first "px", so "14px" and "14" both give 14;
        // AbsoluteSizeSpan's one-argument constructor treats that number as pixels.
        String fontSize = size == null ? null : size.split("px")[0];
        if (!TextUtils.isEmpty(fontColor)) {
            try {
                // Spans are exclusive at both ends, so text later inserted at either edge does not
                // take on the colour or size.
                editable.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                // Unknown colour: leave the text uncoloured.
            }
        }

        if (!TextUtils.isEmpty(fontSize)) {
            try {
                editable.setSpan(new AbsoluteSizeSpan(Integer.parseInt(fontSize)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                // Non-numeric size: leave the text at its current size.
            }
        }

    }

    final HashMap<String, String> attributes = new HashMap<String, String>();

    // Reads the attributes of the current element from the parser's internals via reflection.
    private void readAttributes(XMLReader xmlReader) {
        // Any missing field or type mismatch along this chain is caught below; at an opening tag
        // the map then stays empty and no span is applied.
        try {

            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++){
                // Each attribute occupies five slots; take its name and its value
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {

        }
    }

    public FontTagHandler(String tagName) {
        super();
        this.tagName = tagName;
    }


}
