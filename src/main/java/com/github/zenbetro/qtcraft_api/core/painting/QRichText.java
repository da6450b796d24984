/*
 * Turns a string of text mixed with two-character format codes, a & or § marker plus one code
 * character, into styled segments and into the same text with every code removed. The constructor
 * runs stripCodes and parse over one source, and both treat a marker as a code only when another
 * character follows it, so the two results agree. parse walks the string once, carrying a current
 * colour and four style flags, and closes a segment whenever a code appears. colorFromCode returns
 * null for anything but a colour code, so parse can fall back to the style codes.
 */
package com.github.zenbetro.qtcraft_api.core.painting;

import java.util.ArrayList;
import java.util.List;

/**
 * QRichText — 富文本（&amp;字符或§字符格式代码）解析为带样式的文本段列表。
 */
public class QRichText {

    /**
     * Filled once in the constructor, in source order. No segment has empty text, since only a
     * non-empty buffer is flushed.
     */
    private final List<Segment> segments = new ArrayList<Segment>();
    private final String plainText;

    /**
     * One run of text that shares a colour and style. Segments built by parse never have a null
     * color, because parse starts at WHITE and only non-null colours replace it.
     */
    public static class Segment {
        public final String text;
        public final QColor color;
        public final boolean bold;
        public final boolean italic;
        public final boolean underline;
        public final boolean strikethrough;

        public Segment(String text, QColor color, boolean bold, boolean italic,
                       boolean underline, boolean strikethrough) {
            this.text = text;
            this.color = color;
            this.bold = bold;
            this.italic = italic;
            this.underline = underline;
            this.strikethrough = strikethrough;
        }
    }

    /**
     * plainText and parse skip exactly the same characters, so joining the segment texts gives
     * plainText. For example, "&cHi &lthere" yields "Hi " (colour c) and "there" (colour c, bold),
     * and plainText is "Hi there".
     */
    public QRichText(String source) {
        this.plainText = stripCodes(source);
        parse(source);
    }

    public List<Segment> segments() { return segments; }
    public String plainText() { return plainText; }

    private void parse(String source) {
        QColor currentColor = QColor.WHITE;
        boolean bold = false, italic = false, underline = false, strikethrough = false;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // A marker in the last position has no code after it and stays as text, so "50&" gives
            // the single segment "50&".
            if ((c == '&' || c == '\u00a7') && i + 1 < source.length()) {
                // Flush current buffer as a segment
                if (buffer.length() > 0) {
                    segments.add(new Segment(buffer.toString(), currentColor,
                            bold, italic, underline, strikethrough));
                    buffer.setLength(0);
                }
                // The flush above happens before the code is read, so a style change only affects
                // later text, and consecutive codes such as "&c&l" leave no empty segment between
                // them.
                char code = source.charAt(i + 1);
                QColor col = colorFromCode(code);
                // A colour code leaves the style flags as they are: "&l&cX" gives X in bold and in
                // colour c.
                if (col != null) {
                    currentColor = col;
                } else {
                    // Any other code is consumed with no effect, so "&k" or "&&" vanish from both
                    // the segments and plainText.
                    switch (code) {
                        case 'l': case 'L': bold = true; break;
                        case 'o': case 'O': italic = true; break;
                        case 'n': case 'N': underline = true; break;
                        case 'm': case 'M': strikethrough = true; break;
                        case 'r': case 'R':
                            currentColor = QColor.WHITE;
                            bold = false; italic = false; underline = false; strikethrough = false;
                            break;
                    }
                }
                i++; // skip the code character
                continue;
            }
            buffer.append(c);
        }

        // Text after the last code, or the whole string when it has no codes, becomes the final
        // segment. An empty source yields no segments.
        if (buffer.length() > 0) {
            segments.add(new Segment(buffer.toString(), currentColor,
                    bold, italic, underline, strikethrough));
        }
    }

    /**
     * Uses the same marker test as parse. Changing one without the other would make plainText
     * differ from the joined segment texts.
     */
    private static String stripCodes(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c == '&' || c == '\u00a7') && i + 1 < s.length()) {
                i++; // skip the code character
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Digits and a–f in either case map to colours, with a new QColor on each call. Every other
     * character returns null.
     */
    private static QColor colorFromCode(char code) {
        switch (code) {
            case '0': return new QColor(0xFF000000);
            case '1': return new QColor(0xFF0000AA);
            case '2': return new QColor(0xFF00AA00);
            case '3': return new QColor(0xFF00AAAA);
            case '4': return new QColor(0xFFAA0000);
            case '5': return new QColor(0xFFAA00AA);
            case '6': return new QColor(0xFFFFAA00);
            case '7': return new QColor(0xFFAAAAAA);
            case '8': return new QColor(0xFF555555);
            case '9': return new QColor(0xFF5555FF);
            case 'a': case 'A': return new QColor(0xFF55FF55);
            case 'b': case 'B': return new QColor(0xFF55FFFF);
            case 'c': case 'C': return new QColor(0xFFFF5555);
            case 'd': case 'D': return new QColor(0xFFFF55FF);
            case 'e': case 'E': return new QColor(0xFFFFFF55);
            case 'f': case 'F': return new QColor(0xFFFFFFFF);
            default: return null;
        }
    }
}
