/*
 * Describes a model by a Properties set loaded from a URL. The File constructor reads
 * properties.txt from the version folder through a file URI and records that folder as the install
 * path. The URL constructor leaves the path empty. A failed load is logged and leaves the
 * properties empty, so every getter returns "". Models are ordered by their Website property.
 */
package libpadelmodels;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A prediction model, described by the properties.txt of its version folder.
 */
public class PaDELDrugModel implements Comparable<PaDELDrugModel>
{
    private final Properties properties_ = new Properties();
    // Folder where the model is installed, empty when it is only on the models host.
    private String modelPath_ = "";
    
    public PaDELDrugModel(File versionFolder)
    {
        LoadProperties(new File(versionFolder, "properties.txt").toURI().toString());
        // The path is recorded even when loading failed.
        modelPath_ = versionFolder.getPath();
    }
    
    public PaDELDrugModel(URL propertiesURL)
    {
        LoadProperties(propertiesURL.toString());
    }
    
    private void LoadProperties(String url)
    {
        // Handles file URIs and HTTP URLs alike; a malformed one fails in new URL and is caught
        // below along with read errors.
        try(InputStream in = new URL(url).openStream())
        {
            properties_.load(in);
        }
        catch(Exception ex)
        {
            // Swallows the failure so construction still succeeds.
            Logger.getLogger(PaDELDrugModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public String getType()
    {
        return properties_.getProperty("Type", "");
    }
    
    public String getEndpoint()
    {
        return properties_.getProperty("Endpoint", "");
    }
    
    public String getWebsite()
    {
        return properties_.getProperty("Website", "");
    }
    
    public String getRapidMinerVersion()
    {
        return properties_.getProperty("RapidMinerVersion", "");
    }
    
    public String getPadelDescriptorVersion()
    {
        return properties_.getProperty("PaDELDescriptorVersion", "");
    }
    
    public String getModelPath()
    {
        return modelPath_;
    }
    
    public void setModelPath(String modelPath)
    {
        // Setting "" marks the model as not installed again, as the table model's installed test
        // shows.
        modelPath_ = modelPath;
    }
    
    @Override
    public int compareTo(PaDELDrugModel other)
    {
        // Two models with the same website compare as equal; those lacking a Website both give ""
        // and so compare equal too.
        return getWebsite().compareTo(other.getWebsite());
    }
}
