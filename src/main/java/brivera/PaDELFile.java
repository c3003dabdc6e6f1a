/*
 * Static helpers for the software folder: read a file's lines, extract a zip archive into a
 * folder, and delete a folder tree. Failures are logged, not thrown, so callers go on and must
 * check the result themselves.
 */
package brivera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class reads, unzips and deletes files of the software folder.
 */
public class PaDELFile
{
    // Returns the lines of a file, or null when it can't be read.
    public static List<String> ReadFile(String path)
    {
        try
        {
            return Files.readAllLines(new File(path).toPath());
        }
        catch(IOException ex)
        {
            Logger.getLogger(PaDELFile.class.getName()).log(Level.WARNING, null, ex);
        }
        
        // Reached only after an IOException, so callers must handle null.
        return null;
    }
    
    public static void Unzip(File archive, String folder)
    {
        // The archive is closed even on failure; an IOException stops extraction midway, leaving
        // the entries already written in place.
        try(ZipFile zip = new ZipFile(archive))
        {
            for(ZipEntry entry : Collections.list(zip.entries()))
            {
                File file = new File(folder, entry.getName());
                if(entry.isDirectory())
                    file.mkdirs();
                else
                {
                    // Creates parents first because an archive may hold only file entries, as
                    // ModelsServer's zips do, with no directory entries.
                    file.getParentFile().mkdirs();
                    Files.copy(zip.getInputStream(entry), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        catch(IOException ex)
        {
            Logger.getLogger(PaDELFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Depth-first: children are deleted before the folder itself.
     */
    public static void DeleteDirectory(File folder)
    {
        // Gives null for a plain file or an unreadable folder, which ends the recursion so the
        // file itself is deleted.
        File[] files = folder.listFiles();
        if(files != null)
            for(File file : files)
                DeleteDirectory(file);
        
        // The result of delete is ignored, so a folder whose contents could not all be removed
        // stays without any error.
        folder.delete();
    }
}
