/*
 * Tests the updater and the window against a ModelsServer started once per class on a free port
 * and reached as the JVM's HTTP proxy. Each test gets a new temporary software folder and starts
 * with the proxy pointed at the server. Calling HostUp(false) points it at a port that was free
 * and is closed again, so requests fail. The tests cover listing by security level, installing a
 * model with its plugins, removing it, replacing the main program's files, and driving the
 * window's buttons and dialogs.
 */
package brivera;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import libpadelmodels.PaDELDrugModel;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.ModelsServer;

public class BriveRaTest
{
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();
    private static int port_;
    private static int closedPort_;
    
    @BeforeClass
    public static void StartModelsServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back from the started server.
        port_ = ModelsServer.Start("stubs/repository", 0).getAddress().getPort();
        try(ServerSocket socket = new ServerSocket(0))
        {
            // The try closes this socket, leaving a port number with no listener.
            closedPort_ = socket.getLocalPort();
        }
        // Only the host is set here; the port is set before each test so one test's failure cannot
        // leave the host down for the next.
        System.setProperty("http.proxyHost", "localhost");
    }
    
    @Before
    public void StartWithHostUp()
    {
        HostUp(true);
    }
    
    // Points the HTTP proxy at the models host, or at a closed port when the host is down.
    private static void HostUp(boolean up)
    {
        System.setProperty("http.proxyPort", String.valueOf(up ? port_ : closedPort_));
    }
    
    private PaDELUpdater CheckUpdates(int security)
    {
        PaDELUpdater updater = new PaDELUpdater(folder_.getRoot().getPath());
        updater.setSecurity(security);
        updater.CheckUpdates();
        return updater;
    }
    
    private PaDELDrugModel Model(PaDELUpdater updater, String endpoint)
    {
        // get throws when no model has that endpoint, failing the test.
        return updater.padelModels_.stream().filter(m -> m.getEndpoint().equals(endpoint)).findFirst().get();
    }
    
    private String Read(String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(folder_.getRoot(), path).toPath()));
    }
    
    @Test
    public void CheckUpdatesListsModelsOfTheSecurityLevel()
    {
        // A model folder without properties is not listed and stops nothing.
        new File(folder_.getRoot(), "models/toxicity/broken/1.0").mkdirs();
        // Security -1 and 2 both list three models and 0 lists two; the broken folder adds none.
        assertEquals(3, CheckUpdates(-1).padelModels_.size());
        assertEquals(2, CheckUpdates(0).padelModels_.size());
        assertEquals(3, CheckUpdates(2).padelModels_.size());
    }
    
    @Test
    public void UpdateModelInstallsModelAndMissingPlugins() throws Exception
    {
        new File(folder_.getRoot(), "plugins").mkdirs();
        // A plugin already present keeps its contents ("local" below), while the missing
        // descriptor plugin is fetched from the host.
        Files.write(new File(folder_.getRoot(), "plugins/rapidminer_5.3.jar").toPath(), "local".getBytes());
        PaDELUpdater updater = CheckUpdates(0);
        PaDELDrugModel model = Model(updater, "LogP");
        updater.UpdateModel(model);
        
        String modelPath = new File(folder_.getRoot(), "models/property/logp/1.0").getPath();
        assertEquals(modelPath, model.getModelPath());
        assertTrue(Read("models/property/logp/1.0/properties.txt").contains("Endpoint=LogP"));
        assertEquals("local", Read("plugins/rapidminer_5.3.jar"));
        assertEquals("placeholder\n", Read("plugins/libpadeldescriptor_2.21.jar"));
        
        // A second start finds the installed model, matched with the host's, and the plugins.
        updater = CheckUpdates(0);
        // Still two models, so the installed LogP is matched with the host's entry rather than
        // listed twice.
        assertEquals(2, updater.padelModels_.size());
        assertEquals(modelPath, Model(updater, "LogP").getModelPath());
        assertTrue(updater.libpadeldescriptorsVersions_.contains("2.21"));
        assertTrue(updater.rapidminerVersions_.contains("5.3"));
    }
    
    @Test
    public void RemoveModelDeletesItsFolder()
    {
        PaDELUpdater updater = CheckUpdates(0);
        PaDELDrugModel model = Model(updater, "LogP");
        updater.UpdateModel(model);
        updater.RemoveModel(model);
        
        // Removal clears the path, deletes the endpoint folder as well as its version folder, and
        // a fresh check sees LogP uninstalled.
        assertEquals("", model.getModelPath());
        assertFalse(new File(folder_.getRoot(), "models/property/logp").exists());
        assertEquals("", Model(CheckUpdates(0), "LogP").getModelPath());
    }
    
    @Test
    public void UpdateMainReplacesTheInstalledFiles() throws Exception
    {
        folder_.newFolder("lib");
        folder_.newFile("old.txt");
        Files.write(new File(folder_.getRoot(), "lib/installedFiles.txt").toPath(), "old.txt\n".getBytes());
        PaDELUpdater updater = CheckUpdates(0);
        // The host's main version is newer than 1.0 but not than 1.1.
        assertTrue(updater.hasNewMain(BriveRa.VERSION));
        assertFalse(updater.hasNewMain(1.1));
        // With the host down UpdateMain must leave the installed files, here old.txt, untouched.
        HostUp(false);
        updater.UpdateMain();
        HostUp(true);
        assertTrue(new File(folder_.getRoot(), "old.txt").exists());
        updater.UpdateMain();
        
        assertFalse(new File(folder_.getRoot(), "old.txt").exists());
        assertEquals("1.1\n", Read("lib/version.txt"));
        // Afterwards the root holds only lib: old.txt, listed in installedFiles.txt, is gone.
        assertArrayEquals(new String[] {"lib"}, folder_.getRoot().list());
    }
    
    /**
     * Searches depth-first and clicks every visible-or-not button with that text; doClick runs the
     * listeners on this thread.
     */
    private static void Click(Container container, String text)
    {
        for(Component component : container.getComponents())
            if(component instanceof JButton && ((JButton) component).getText().equals(text))
                ((JButton) component).doClick();
            else
                if(component instanceof Container)
                    Click((Container) component, text);
    }
    
    /**
     * Polls every 50 ms until a showing dialog with that title appears, with no limit of its own,
     * so the test timeout bounds it.
     */
    private static void CloseDialog(String title) throws InterruptedException
    {
        while(true)
        {
            for(Window window : Window.getWindows())
                if(window.isShowing() && window instanceof JDialog && ((JDialog) window).getTitle().equals(title))
                {
                    window.dispose();
                    return;
                }
            Thread.sleep(50);
        }
    }
    
    @Test(timeout = 30000)
    public void WindowInstallsAndRemovesTheSelectedModels() throws Exception
    {
        BriveRa view = new BriveRa(folder_.getRoot().getPath(), -1);
        List<PaDELModelsTableModel.PaDELModel> models = view.tableModel_.padelModels_;
        // Nothing is ticked yet, so Install must report "No selected models".
        Click(view, "Install");
        CloseDialog("No selected models");
        
        view.tableModel_.setValueAt(true, 0, 0);
        view.tableModel_.setValueAt(true, 2, 0);
        Click(view, "Install");
        CloseDialog("Models installed");
        assertTrue(models.get(0).installed_ && models.get(2).installed_ && !models.get(1).installed_);
        assertEquals("Ready", view.status.getText());
        
        // Row 2 is unticked, so Remove touches only row 0; it runs inside the click, so the
        // asserts can follow at once.
        view.tableModel_.setValueAt(false, 2, 0);
        Click(view, "Remove");
        assertFalse(models.get(0).installed_);
        // The assertion expects row 0's model under models/pharmacokinetic/bbb.
        assertFalse(new File(folder_.getRoot(), "models/pharmacokinetic/bbb").exists());
        
        view.tableModel_.setValueAt(true, 1, 0);
        // Row 0 is still ticked because Remove leaves ticks, so this failed install tries rows 0
        // and 1, and neither becomes installed.
        HostUp(false);
        Click(view, "Install");
        CloseDialog("Installation failed");
        HostUp(true);
        assertFalse(models.get(0).installed_ || models.get(1).installed_);
        
        // A second start lists what stays installed.
        models = new BriveRa(folder_.getRoot().getPath(), -1).tableModel_.padelModels_;
        // A new window rebuilds the rows from disk in the same order and finds only row 2
        // installed.
        assertTrue(!models.get(0).installed_ && !models.get(1).installed_ && models.get(2).installed_);
    }
}
