/*
 * SAX handler that reads a download configuration XML into a DownloadConfig. parseConfig builds a
 * fresh parser, feeds the stream through it as UTF-8 and returns the filled config. A config
 * element sets the version, each file element adds a DownloadFile, and each part element is added
 * to the most recent file, so parts must follow their file in document order. Other elements are
 * ignored, and a missing required attribute aborts parsing with a SAXException.
 */
package com.drasalin.tcmaid.misc;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler
{

    /**
     * Filled in place as elements arrive. It starts with an empty file list and a null version.
     */
    public DownloadConfig config;

    public static DownloadConfig parseConfig(InputStream inputstream)
            throws IOException, SAXException
    {
        ConfigParser configparser = new ConfigParser();
        Xml.parse(inputstream, Xml.findEncodingByName("UTF-8"), configparser);
        return configparser.config;
    }

    private ConfigParser()
    {
        config = new DownloadConfig();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        if(localName.equals("config"))
        {
            config.version = getRequiredAttribute(attributes, "version");
            return;
        }
        if(localName.equals("file"))
        {
            // src is optional. Without it the file gets no first part, and its parts come only
            // from the part elements that follow.
            String src = attributes.getValue("", "src");
            String dest = getRequiredAttribute(attributes, "dest");
            String md5 = attributes.getValue("", "md5");
            // A missing size becomes -1, which getTotalSize leaves out of the expected length.
            long size = getOptionalLongAttribute(attributes, "size", -1L);
            DownloadFile downloadfile = new DownloadFile(src, dest, md5, size);
            config.files.add(downloadfile);
            return;
        }
        if(localName.equals("part"))
        {
            String src = getRequiredAttribute(attributes, "src");
            String md5 = attributes.getValue("", "md5");
            long size = getOptionalLongAttribute(attributes, "size", -1L);
            int lastIndex = -1 + config.files.size();
            // A part that appears before any file element is dropped.
            if(lastIndex >= 0)
            {
                // A part belongs to the most recently declared file
                FilePart filepart = new FilePart(src, md5, size);
                config.files.get(lastIndex).parts.add(filepart);
            }
        }
    }

    private static String getRequiredAttribute(Attributes attributes, String name)
            throws SAXException
    {
        String value = attributes.getValue("", name);
        if(value == null)
            throw new SAXException((new StringBuilder("Expected attribute ")).append(name).toString());
        else
            return value;
    }

    /**
     * Returns defaultValue when the attribute is absent. A present but non-numeric value throws
     * NumberFormatException rather than SAXException, so it escapes parseConfig as that type.
     */
    private static long getOptionalLongAttribute(Attributes attributes, String name, long defaultValue)
    {
        String value = attributes.getValue("", name);
        if(value == null)
            return defaultValue;
        else
            return Long.parseLong(value);
    }
}
