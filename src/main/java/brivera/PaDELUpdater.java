/*
 * Keeps a local PaDEL-DDPredictor installation in step with a remote host. The constructor scans
 * the models and plugins folders, CheckUpdates reads a tab-separated update list that sets the
 * latest main version and adds models not yet known, and the update methods download zip archives
 * and jars and unpack them in the software folder. Installed models live under
 * models/<type>/<name>/<version> and plugin jars under plugins. The two version sets record which
 * plugin jars exist, so UpdateModel fetches only the missing ones. Download and listing failures
 * are logged and reported as false or null rather than thrown.
 */
package brivera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import libpadelmodels.PaDELDrugModel;

public class PaDELUpdater
{
    // Folder where PaDEL-DDPredictor is installed.
    private String softwareFolder_;
    // PaDEL-DDPredictor security level.
    private int security_ = 0;
    // Filename prefixes.
    private final String libpadeldescriptorsPrefix_ = "libpadeldescriptor_";
    /**
     * Both prefixes name the jars when downloading and let LoadPlugins recognise them again, so a
     * jar saved as rapidminer_5.3.jar reads back as version "5.3".
     */
    private final String rapidminerPrefix_ = "rapidminer_";
    
    /**
     * Set only when the update list has a "Main" line, and null before that.
     */
    public Double latestVersion_;
    public TreeSet<String> libpadeldescriptorsVersions_;
    public TreeSet<String> rapidminerVersions_;
    public TreeSet<PaDELDrugModel> padelModels_;
    
    public PaDELUpdater(String softwareFolder)
    {
        libpadeldescriptorsVersions_ = new TreeSet<>();
        rapidminerVersions_ = new TreeSet<>();
        padelModels_ = new TreeSet<>();
        softwareFolder_ = softwareFolder;
        
        LoadModels();
        LoadPlugins();
    }
    
    /**
     * The level filters CheckUpdates: -1 shows every model, the default 0 shows only entries of
     * level 0, and any other value shows level 0 entries plus those of exactly that level.
     */
    public void setSecurity(int security)
    {
        security_ = security;
    }
    
    public void CheckUpdates()
    {
        // A failed fetch has already been logged, and returning leaves latestVersion_ and the
        // model set as they were.
        List<String> lines = GetUpdateFile("http://www.models-host.example/dd/brivera/updates.txt");
        if(lines == null)
            return;
        
        for(String line : lines)
        {
            // Skip blank line or lines that are starting with "//".
            if(line.trim().isEmpty() || line.startsWith("//"))
                continue;
            
            // Fields are tab-separated: "Main" followed by a version number, or "Model" followed
            // by type, name, version and security level.
            String[] tokens = line.split("\\t");
            if(tokens[0].equals("Main"))
                latestVersion_ = Double.valueOf(tokens[1]);
            else
                if(tokens[0].equals("Model"))
                {
                    String type = tokens[1];
                    String name = tokens[2];
                    String version = tokens[3];
                    int security = Integer.valueOf(tokens[4]);

                    // With level 2 set, an entry of level 3 is skipped, while entries of level 0
                    // or 2 are kept.
                    if(security_ != -1 && security != 0 && security_ != security)
                        continue;
                    
                    // This URL is the model's identity: it is compared with getWebsite() of the
                    // known models, and UpdateModel and RemoveModel later split it apart again.
                    String modelWebsite = "http://www.models-host.example/dd/brivera/models/" + type + "/" + name + "/" + version;

                    boolean hasModel = false;
                    for(PaDELDrugModel model : padelModels_)
                        if(model.getWebsite().equals(modelWebsite))
                        {
                            hasModel = true;
                            break;
                        }

                    if(!hasModel)
                        try
                        {
                            URL propertiesURL = new URL(modelWebsite + "/properties.txt");
                            // The model is only built from the remote properties.txt here;
                            // UpdateModel is what installs it.
                            padelModels_.add(new PaDELDrugModel(propertiesURL));
                        }
                        catch (MalformedURLException ex)
                        {
                            Logger.getLogger(PaDELUpdater.class.getName()).log(Level.SEVERE, null, ex);
                        }
            }
        }
    }
    
    /**
     * Needs an earlier CheckUpdates that read a "Main" line, because latestVersion_ starts out
     * null and is unboxed here.
     */
    public boolean hasNewMain(Double currentVersion)
    {
        if(latestVersion_ > currentVersion)
            return true;
        else
            return false;
    }
    
    public void UpdateMain()
    {
        String remoteArchivePath = "http://www.models-host.example/dd/brivera/PaDEL-DDPredictor.zip";
        String localArchivePath = softwareFolder_ + File.separator + "PaDEL-DDPredictor_new.zip";
        // A failed download returns before any installed file is deleted, so the current
        // installation stays as it was.
        if(!DownloadFile(remoteArchivePath, localArchivePath))
            return;
        
        // The list holds paths relative to the software folder, and each listed file is deleted
        // before the new archive is unpacked over the folder. A null list is treated as empty.
        List<String> files = PaDELFile.ReadFile(softwareFolder_ + File.separator + "lib" + File.separator + "installedFiles.txt");
        if(files == null)
            files = new ArrayList<>();
        
        for(String file : files)
            new File(softwareFolder_ + File.separator + file).delete();
        
        File archive = new File(localArchivePath);
        PaDELFile.Unzip(archive, softwareFolder_);
        archive.delete();
    }
    
    public void RemoveModel(PaDELDrugModel model)
    {
        String parent = "http://www.models-host.example/dd/brivera/models/" + model.getType().toLowerCase();
        // The website is parent + "/" + name + "/" + version, so skipping the parent and its slash
        // leaves for example "ames/1.0", which gives name "ames" and version "1.0".
        String[] nameAndVersion = model.getWebsite().substring(parent.length() + 1).split("/");
        
        String name = nameAndVersion[0];
        String version = nameAndVersion[1];
        
        // Remove model.
        String localModelPath = softwareFolder_ + File.separator + "models" + File.separator + model.getType().toLowerCase() + File.separator + name + File.separator + version;
        File localModelPathFile = new File(localModelPath);
        PaDELFile.DeleteDirectory(localModelPathFile);
        // Deleting the name folder succeeds only when it is empty, so it is removed only once its
        // last version is gone.
        localModelPathFile.getParentFile().delete();
        
        // PaDELInstallModels reads an empty path as not installed.
        model.setModelPath("");
    }
    
    public boolean UpdateModel(PaDELDrugModel model)
    {
        String parent = "http://www.models-host.example/dd/brivera/models/" + model.getType().toLowerCase();
        String[] nameAndVersion = model.getWebsite().substring(parent.length() + 1).split("/");
        
        String name = nameAndVersion[0];
        String version = nameAndVersion[1];
        
        // Download model.
        String archiveName = version + ".zip";
        String remoteArchivePath = model.getWebsite() + "/" + archiveName;
        // The name is prefixed so that archives of two models with the same version do not share
        // one file.
        String localArchivePath = softwareFolder_ + File.separator + name + archiveName;
        // On a failed download the old version folder is left untouched and false is returned.
        if(!DownloadFile(remoteArchivePath, localArchivePath))
            return false;
        
        String localModelPath = softwareFolder_ + File.separator + "models" + File.separator + model.getType().toLowerCase() + File.separator + name + File.separator + version;
        File localModelPathFile = new File(localModelPath);
        // The old folder is cleared first so that files the new archive lacks do not linger.
        PaDELFile.DeleteDirectory(localModelPathFile);
        localModelPathFile.mkdirs();
        File archive = new File(localArchivePath);
        PaDELFile.Unzip(archive, localModelPath);
        archive.delete();
        
        // Download the corresponding RapidMiner and PaDELDescriptor plugins if the required version is not yet installed.
        String rapidMinerVersion = model.getRapidMinerVersion();
        String libpadeldescriptorsVersion = model.getPadelDescriptorVersion();
        
        if(!rapidminerVersions_.contains(rapidMinerVersion))
            UpdateRapidMinerPlugin(rapidMinerVersion);
        if(!libpadeldescriptorsVersions_.contains(libpadeldescriptorsVersion))
            UpdatePaDELDescriptorPlugin(libpadeldescriptorsVersion);
        
        // The path is set even when a plugin download failed, so only the return value reports
        // that case: it is true just when both required plugin versions are now recorded.
        model.setModelPath(localModelPath);
        return rapidminerVersions_.contains(rapidMinerVersion) && libpadeldescriptorsVersions_.contains(libpadeldescriptorsVersion);
    }
    
    private void UpdateRapidMinerPlugin(String version)
    {
        String filename = rapidminerPrefix_ + version + ".jar";
        String remoteArchivePath = "http://www.models-host.example/dd/brivera/plugins/" + filename;
        String localArchivePath = softwareFolder_ + File.separator + "plugins" + File.separator + filename;
        // The version is recorded only after a successful download, and UpdateModel's return value
        // depends on that.
        if(DownloadFile(remoteArchivePath, localArchivePath))
            rapidminerVersions_.add(version);
    }
    
    private void UpdatePaDELDescriptorPlugin(String version)
    {
        String filename = libpadeldescriptorsPrefix_ + version + ".jar";
        String remoteArchivePath = "http://www.models-host.example/dd/brivera/plugins/" + filename;
        String localArchivePath = softwareFolder_ + File.separator + "plugins" + File.separator + filename;
        if(DownloadFile(remoteArchivePath, localArchivePath))
            libpadeldescriptorsVersions_.add(version);
    }
    
    private static List<String> GetUpdateFile(String url)
    {
        try
        {
            ArrayList<String> lines = new ArrayList<>();
            URL site = new URL(url);
            // All lines are kept, including blank and "//" lines, which CheckUpdates skips.
            try(BufferedReader in = new BufferedReader(new InputStreamReader(site.openStream())))
            {
                String line;
                while ((line = in.readLine()) != null)
                    lines.add(line);
            }
            
            return lines;
        }
        catch(Exception ex)
        {
            Logger.getLogger(PaDELUpdater.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Any failure, from a bad URL to a read error, is logged and gives null rather than a
        // partial list.
        return null;
    }
    
    // Returns whether the file was downloaded; a part that was written is deleted.
    private static boolean DownloadFile(String url, String file)
    {
        try
        {
            URL site = new URL(url);
            // The remote stream is opened before any folder is made, so an unreachable URL leaves
            // no new folders behind.
            ReadableByteChannel rbc = Channels.newChannel(site.openStream());
            new File(file).getParentFile().mkdirs();
            try(rbc; FileOutputStream fos = new FileOutputStream(file))
            {
                // Passing Long.MAX_VALUE as the count lets the copy run until the remote stream
                // ends, writing from the start of the file.
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
            return true;
        }
        catch(Exception ex)
        {
            Logger.getLogger(PaDELUpdater.class.getName()).log(Level.SEVERE, null, ex);
            // Removing the partly written file keeps a failed download from later being found as a
            // plugin jar or archive.
            new File(file).delete();
        }
        
        return false;
    }
    
    private void LoadModels()
    {
        // Only these four type folders are scanned, so models of any other type on disk are not
        // loaded.
        FindModels(softwareFolder_ + File.separator + "models" + File.separator + "property");
        FindModels(softwareFolder_ + File.separator + "models" + File.separator + "pharmacodynamic");
        FindModels(softwareFolder_ + File.separator + "models" + File.separator + "pharmacokinetic");
        FindModels(softwareFolder_ + File.separator + "models" + File.separator + "toxicity");
    }
    
    private void FindModels(String folder)
    {
        File typeFolder = new File(folder);
        
        if(typeFolder.exists())
            for(File model : typeFolder.listFiles())
                if(!model.getName().equals(".") && !model.getName().equals("..") && !model.isFile())
                    for(File version : model.listFiles())
                        if(!version.getName().equals(".") && !version.getName().equals("..") && !version.isFile())
                        {
                            // Each version folder becomes one model, and a folder whose model has
                            // a null or blank endpoint is skipped.
                            PaDELDrugModel drugModel = new PaDELDrugModel(version);
                            if(drugModel.getEndpoint() != null && !drugModel.getEndpoint().trim().isEmpty())
                                padelModels_.add(drugModel);
                        }
    }
    
    private void LoadPlugins()
    {
        File plugins = new File(softwareFolder_ + File.separator +  "plugins");
        
        if(plugins.exists())
        {
            for(File plugin : plugins.listFiles())
                if(!plugin.getName().equals(".") && !plugin.getName().equals("..") && !plugin.isDirectory())
                {
                    if(plugin.getName().startsWith(libpadeldescriptorsPrefix_))
                    {
                        String filename = plugin.getName();
                        // The version is the text between the last "_" and the last ".", so
                        // libpadeldescriptor_2.21.jar gives "2.21".
                        String version = filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf("."));
                        
                        libpadeldescriptorsVersions_.add(version);
                    }
                    else
                        if(plugin.getName().startsWith(rapidminerPrefix_))
                        {
                            String filename = plugin.getName();
                            String version = filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf("."));

                            rapidminerVersions_.add(version);
                        }
                }
        }
    }
}
