package com.pritera.picker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * Reads a names file picked through the JNLP file service and splits a section file, one whose
 * first character is ':', into its sections.
 */
public class NamesManager
{
    /** Joins the lines of the sample sections. */
    private final String lineSep = System.getProperty("line.separator");
    private String fileContents;
    private final List<Section> sections = new ArrayList<Section>();

    public class Section
    {
        private final String title;
        private final String data;

        /**
         * The title is the text before the first line end, "\n" or "\r\n" on any platform, and the
         * data is everything after it. The piece must contain a line end, because without one
         * indexOf gives -1 and substring throws.
         */
        Section(String sectionData)
        {
            int i = sectionData.indexOf('\n');
            title = sectionData.substring(0, i).trim();
            data = sectionData.substring(i + 1);
        }

        public String title(){return title;}

        public String data(){return data;}
    }

    /**
     * Reads a file picked through the JNLP file service. Afterwards there are no contents on
     * cancel, on an empty file or on IOException, and fixed sample sections when the service is
     * unavailable. A file read replaces the sections of the one before; a cancel keeps them.
     */
    public void getFileContentsWithJnlp()
    {
        fileContents = null;
        try
        {
            FileOpenService fos = (FileOpenService) ServiceManager.lookup(FileOpenService.class.getName());

            // No start path and no extension filter.
            FileContents fileContentsObject = fos.openFileDialog(null, null);
            if (fileContentsObject != null)
            {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileContentsObject.getInputStream()));
                long dataLength = fileContentsObject.getLength();
                if (dataLength > 0)
                {
                    // The buffer is sized from the file's byte length, and no more chars than
                    // bytes are decoded from it. Reads go on until the end of the file.
                    char[] buf = new char[(int) dataLength];
                    int length = 0;
                    int n;
                    while (length < buf.length && (n = bufferedReader.read(buf, length, buf.length - length)) > 0)
                        length += n;
                    fileContents = new String(buf, 0, length);
                }
                bufferedReader.close();
            }
        }
        catch (UnavailableServiceException e)
        {
            // Sample sections when the file service is unavailable
            fileContents = ":Math" +
                            lineSep + "Alex" + lineSep + "Blair" +
                            lineSep + ":Science" +
                            lineSep + "Casey" + lineSep + "Drew";
        }
        catch (java.io.IOException e)
        {
            e.printStackTrace();
        }

        if (hasContents())
            sections.clear();
        // Non-null contents are never empty, so charAt(0) is in range. A leading ':' marks a
        // section file: ":Math<sep>Alex<sep>Blair<sep>:Science<sep>Casey<sep>Drew" splits into "",
        // "Math<sep>Alex<sep>Blair<sep>" and "Science<sep>Casey<sep>Drew".
        if (hasContents() && fileContents.charAt(0) == ':')
            for (String sectionData : fileContents.split(":"))
                // Skips the empty piece before the first ':' and any blank ones. Every ':' in the
                // file starts a new piece.
                if (sectionData.trim().length() > 0)
                    sections.add(new Section(sectionData));
    }

    public boolean hasContents(){return fileContents != null;}

    public String fileContents(){return fileContents;}

    /**
     * Empty until a section file is read.
     */
    public List<Section> sections(){return sections;}
}
