/*
 * Reads the whole stream into one string, then returns one event per nextEvent call by scanning
 * forward from a single cursor. setInput must be called first; it resets the cursor, the event
 * type and the pending flag, so one parser can be reused for several replies. The fields name and
 * text keep the last tag name and the last text run until they are overwritten, so callers read
 * them right after the matching event.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A small pull parser for the billing platform's XML replies (MiniHttpClient). Event types:
 * 0 start of document, 1 end of document, 2 start tag (name), 3 end tag (name), 4 text
 * (getText, with the five predefined entities resolved). The declaration, comments and other
 * "<!" / "<?" parts are skipped; attributes are read over and dropped. An empty element
 * "<a/>" gives a start tag and then an end tag.
 */
public final class XmlParser {
    public int eventType = 0;
    public String name;
    private String text;
    private String input = "";
    private int position = 0;
    /**
     * Set when the last start tag ended in "/", so the next call returns an end tag without
     * reading input and reuses the start tag's name.
     */
    private boolean pendingEnd = false;

    public XmlParser() {
    }

    public final void setInput(InputStream stream, String encoding) throws IOException {
        Reader reader = new InputStreamReader(stream, encoding);
        StringBuffer buffer = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            buffer.append((char) c);
        }
        input = buffer.toString();
        position = 0;
        eventType = 0;
        pendingEnd = false;
    }

    public final String getText() {
        return text;
    }

    /**
     * Gives the cursor as a character offset into the decoded string, not as a byte offset or a
     * line.
     */
    public final String getPosition() {
        return String.valueOf(position);
    }

    public final int nextEvent() throws ParseException {
        if (pendingEnd) {
            pendingEnd = false;
            eventType = 3;
            return eventType;
        }
        while (true) {
            if (position >= input.length()) {
                eventType = 1;
                return eventType;
            }
            // A text run goes up to the next '<' or to the end of input, so whitespace between
            // tags also comes back as a text event.
            if (input.charAt(position) != '<') {
                int end = input.indexOf('<', position);
                if (end < 0) {
                    end = input.length();
                }
                text = decode(input.substring(position, end));
                position = end;
                eventType = 4;
                return eventType;
            }
            // Comments are matched before the general '>' search because a comment body may itself
            // contain '>'.
            if (input.startsWith("<!--", position)) {
                int end = input.indexOf("-->", position);
                if (end < 0) {
                    throw new ParseException("unterminated comment", this, null);
                }
                position = end + 3;
                continue;
            }
            int end = input.indexOf('>', position);
            if (end < 0) {
                throw new ParseException("unterminated tag", this, null);
            }
            String tag = input.substring(position + 1, end);
            position = end + 1;
            if (tag.startsWith("?") || tag.startsWith("!")) {
                continue;
            }
            if (tag.startsWith("/")) {
                // The trim lets "</a >" give the name "a".
                name = tag.substring(1).trim();
                eventType = 3;
                return eventType;
            }
            // For "<a x='1'/>", the tag "a x='1'/" loses its slash here, and the name is then cut
            // at the first space.
            if (tag.endsWith("/")) {
                tag = tag.substring(0, tag.length() - 1);
                pendingEnd = true;
            }
            int space = 0;
            // The name ends at the first character at or below a space, so "item id=\"3\"" gives
            // "item".
            while (space < tag.length() && tag.charAt(space) > ' ') {
                space++;
            }
            name = tag.substring(0, space);
            eventType = 2;
            return eventType;
        }
    }

    private static String decode(String s) {
        // With no '&', the same string is returned without copying.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi;
            // An '&' counts as an entity only if a ';' follows it, so "a&lt;b" gives "a<b". Any
            // other name between them, such as "#65", is copied unchanged with its '&' and ';'.
            if (c == '&' && (semi = s.indexOf(';', i)) > i) {
                String entity = s.substring(i + 1, semi);
                if (entity.equals("lt")) {
                    out.append('<');
                } else if (entity.equals("gt")) {
                    out.append('>');
                } else if (entity.equals("amp")) {
                    out.append('&');
                } else if (entity.equals("quot")) {
                    out.append('"');
                } else if (entity.equals("apos")) {
                    out.append('\'');
                } else {
                    out.append(s.substring(i, semi + 1));
                }
                i = semi + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
