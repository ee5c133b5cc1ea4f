/*
 * Parses a SMIL media overlay document into a Smil object and attaches it to the given manifest
 * Item when the document ends. Each par element becomes a SmilPar: it is created at its start tag,
 * filled by its text and audio children, and added to the Smil at its end tag. Audio sources are
 * prefixed with the smilPath given at construction. Clip times in clock or unit forms are
 * converted to milliseconds. External entities resolve to empty input.
 */
package com.zendanor.epub.parser.saxhandler;

import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Smil;
import com.zendanor.epub.vo.SmilAudio;
import com.zendanor.epub.vo.SmilPar;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SmilHandler extends DefaultHandler
{
    private final String SMIL = "smil";
    private final String VERSION = "version";
    private final String ID = "id";
    private final String EPUB_PREFIX = "epub:prefix";
    private final String BODY = "body";
    private final String PAR = "par";
    private final String TEXT = "text";
    private final String AUDIO = "audio";
    private final String SRC = "src";
    private final String CLIP_BEGIN = "clipBegin";
    private final String CLIP_END = "clipEnd";
    private final String SEQ = "seq";

    private Item item;

    /**
     * smilPar and smilAudio hold the par being built; the text and audio branches in startElement
     * expect a par to be open already.
     */
    private Smil smil;
    private SmilPar smilPar;
    private SmilAudio smilAudio;
    private Hashtable<String, String> attributeTable;

    private static final String TAG = SmilHandler.class.getSimpleName();

    /**
     * Placed directly in front of each audio src with no separator added, so it must carry its own
     * trailing separator.
     */
    private String smilPath;

    public SmilHandler(Item item, String smilPath)
    {
        this.item = item;
        this.smilPath = smilPath;
        this.attributeTable = new Hashtable<String, String>();
    }

    /**
     * Returns a clip time in milliseconds, or 0 when the attribute is missing. Colon forms are
     * clock values: three fields mean hours:minutes:seconds, two mean minutes:seconds, and an
     * optional "." fraction is added. For example, "0:01:30.5" gives 0 + 60000 + 30000 + 500 =
     * 90500. Other field counts return 0.
     */
    private long convertClipTime(String clipTime)
    {
        if (clipTime == null)
        {
            return 0;
        }
        clipTime = clipTime.trim();
        if (clipTime.contains(":"))
        {
            int size = clipTime.split(":").length;
            switch (size)
            {
            case 3:
                String hourMinSec[] = new String[3];
                long fractionInMS = 0;
                if (clipTime.contains("."))
                {
                    String temp[] = clipTime.split("\\.");
                    hourMinSec = temp[0].split(":");
                    fractionInMS = convertFractionToMillis(temp[1]);
                }
                else
                {
                    hourMinSec = clipTime.split(":");

                }
                return convertHoursToMillis(hourMinSec[0])
                        + convertMinutesToMillis(hourMinSec[1])
                        + convertSecondsToMillis(hourMinSec[2]) + fractionInMS;

            case 2:
                String minSec[] = new String[2];
                long frActionInMS = 0;
                if (clipTime.contains("."))
                {
                    String temp[] = clipTime.split("\\.");
                    minSec = temp[0].split(":");
                    frActionInMS = convertFractionToMillis(temp[1]);
                }
                else
                {
                    minSec = clipTime.split(":");
                }
                return convertMinutesToMillis(minSec[0])
                        + convertSecondsToMillis(minSec[1]) + frActionInMS;
            default:
                Log.i(TAG, "Should not come here");
                return 0;
            }

        }
        else
        {
            // handle h,min, sec and fraction of sec also handle ms
            if (clipTime.contains("."))
            {
                // Dotted values with a unit. An hour fraction is read as hundredths and scaled by
                // 60 into minutes: "1.5h" keeps "5", pads it to "50", and 50*60/100 = 30 minutes,
                // so 3600000 + 1800000 = 5400000. A fraction longer than two digits adds nothing.
                String time[] = clipTime.split("\\.");
                String fract = time[1];
                if (clipTime.contains("h"))
                {
                    String temp = fract.replaceAll("\\D+", "");
                    int frac = 0;
                    switch (temp.length())
                    {
                    case 1:
                        temp += "0";
                        frac = Integer.parseInt(temp) * 60 / 100;
                        break;
                    case 2:
                        frac = Integer.parseInt(temp) * 60 / 100;
                        break;
                    default:
                        Log.i(TAG, "Should not come here");
                    }

                    return convertHoursToMillis(time[0])
                            + convertMinutesToMillis(String.valueOf(frac));
                }
                else if (clipTime.contains("min"))
                {
                	// Minute fractions work the same way, becoming seconds: "2.25min" gives
                	// 25*60/100 = 15 s, so 120000 + 15000 = 135000.
                	String temp = fract.replaceAll("\\D+", "");
                	int frac = 0;
                	switch (temp.length())
                	{
                		case 1:
                			temp += "0";
                			frac = Integer.parseInt(temp) * 60 / 100;
                		break;
                	case 2:
                		frac = Integer.parseInt(temp) * 60 / 100;
                		break;
                }
                return convertMinutesToMillis(time[0])
                        + convertSecondsToMillis(String.valueOf(frac));
            }
                else if (clipTime.contains("s"))
                {
                    // Seconds fractions are read as decimals: "3.25s" gives 3000 + 250 = 3250, and
                    // a dotted value with no unit is handled the same way.
                    String temp = fract.replaceAll("\\D+", "");
                    return convertSecondsToMillis(time[0])
                            + convertFractionToMillis(temp);
                }
                else
                {
                    return convertSecondsToMillis(time[0])
                            + convertFractionToMillis(fract);
                }
            }
            else
            {
                // Undotted values keep only their digits and choose the unit by suffix. "ms" is
                // tested before "s" because it contains "s", so "500ms" gives 500 while "12s"
                // gives 12000; a value with no unit gives 0.
                String temp = clipTime.replaceAll("\\D+", "");
                if (clipTime.contains("h"))
                {
                    return convertHoursToMillis(temp);
                }
                else if (clipTime.contains("min"))
                {
                    return convertMinutesToMillis(temp);
                }
                else if (clipTime.contains("ms"))
                {
                    return Long.parseLong(temp);
                }
                else if (clipTime.contains("s"))
                {
                    return convertSecondsToMillis(temp);
                }
                else
                {
                    return 0;
                }
            }
        }
    }

    /**
     * The hour, minute and second helpers need a plain decimal integer string, otherwise parseInt
     * throws NumberFormatException.
     */
    private long convertHoursToMillis(String time)
    {
        return Integer.parseInt(time) * 60 * 60 * 1000;
    }

    private long convertMinutesToMillis(String time)
    {
        return Integer.parseInt(time) * 60 * 1000;
    }

    private long convertSecondsToMillis(String time)
    {
        return Integer.parseInt(time) * 1000;
    }

    /**
     * Prepending "0." turns the digits after the point into a decimal fraction, rounded to whole
     * milliseconds: "5" gives 500 and "125" gives 125.
     */
    private long convertFractionToMillis(String fraction)
    {
        return Math.round(Double.parseDouble("0." + fraction) * 1000);
    }

    @Override
    public void endDocument() throws SAXException
    {
        // Attaches the built Smil to the item; it stays null if no smil element was seen.
        item.setSmil(smil);
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        // A par is added only at its end tag, after its text and audio children have filled it.
        if (StringUtil.equals(PAR, qName))
        {
            smil.getPars().add(smilPar);
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
        // When this handler serves as the entity resolver, every external entity, such as a
        // referenced DTD, resolves to empty input, so nothing outside the document is read for it.
        return new InputSource(new StringReader(""));
    }

    private String getAudioSrcPath(String path)
    {
        // The path is joined to smilPath as it stands. Only a path containing ".." is
        // canonicalized, which collapses those segments into an absolute file path; if that fails,
        // the joined string is kept.
        String uriPath = smilPath + path;
        if (path.contains(".."))
        {
            File file = new File(smilPath + path);
            try
            {
                uriPath = file.getCanonicalPath();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return uriPath;
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        // Cleared at every start tag, so the table holds only the current element's attributes.
        attributeTable.clear();
        int length = attributes.getLength();
        for (int i = 0; i < length; i++)
        {
            attributeTable.put(attributes.getQName(i), attributes.getValue(i));
        }

        if (StringUtil.equals(SMIL, qName))
        {
            smil = new Smil();
            smil.setId(attributeTable.get(ID));
            smil.setVersion(attributeTable.get(VERSION));
        }
        else if (StringUtil.equals(PAR, qName))
        {
            smilPar = new SmilPar();
        }
        else if (StringUtil.equals(TEXT, qName))
        {
            // The text src is stored as given, without the smilPath prefix that audio sources get.
            smilPar.setText(attributeTable.get(SRC));
        }
        else if (StringUtil.equals(AUDIO, qName))
        {
            smilAudio = new SmilAudio();
            smilAudio.setSrc(getAudioSrcPath(attributeTable.get(SRC)));
            smilAudio.setId(attributeTable.get(ID));
            smilAudio.setClipBegin(convertClipTime(attributeTable
                    .get(CLIP_BEGIN)));
            smilAudio
                    .setClipEnd(convertClipTime(attributeTable.get(CLIP_END)));
            smilPar.setSmilAudio(smilAudio);
        }

        super.startElement(uri, localName, qName, attributes);
    }

}
