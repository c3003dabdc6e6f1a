/*
 * Builds the main window and handles its Install and Remove buttons. The constructor makes an
 * updater for the software folder, sets its security level and checks for updates. It then wraps
 * the updater's model list in a table model shown in a scrolling table. Install starts a new
 * PaDELInstallModels for this window. Remove goes through the updater and the shared row list.
 * main reads the folder (default ".") and security level (default 0), shows the window, then
 * offers a main-program update when the updater reports one newer than VERSION.
 */
package brivera;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The main window: lists the models installed and those the models host offers, and installs or removes them.
 */
public class BriveRa extends JFrame
{
    // The program's own version, compared with the models host's Main version.
    public static final Double VERSION = 1.0;
    
    public PaDELUpdater updater_;
    public PaDELModelsTableModel tableModel_;
    /**
     * Text beside the buttons; the window test expects it to read "Ready" again once an install
     * has finished.
     */
    public JLabel status = new JLabel("Ready");
    
    public BriveRa(String softwareFolder, int security)
    {
        super("BriveRa");
        updater_ = new PaDELUpdater(softwareFolder);
        updater_.setSecurity(security);
        // Must run before the table model is built, so that padelModels_ already holds the listed
        // models when the rows are copied from it.
        updater_.CheckUpdates();
        tableModel_ = new PaDELModelsTableModel(updater_.padelModels_);
        
        JButton install = new JButton("Install");
        install.addActionListener(e -> new PaDELInstallModels(this).start());
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> RemoveModels());
        JPanel buttons = new JPanel();
        buttons.add(install);
        buttons.add(remove);
        buttons.add(status);
        
        add(new JScrollPane(new JTable(tableModel_)), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
    }
    
    private void RemoveModels()
    {
        // Rows that are ticked but not installed are skipped, and the tick is left set on every
        // row, so a later Install still sees it.
        for(PaDELModelsTableModel.PaDELModel padelModel : tableModel_.padelModels_)
            if(padelModel.selected_ && padelModel.installed_)
            {
                updater_.RemoveModel(padelModel.model_);
                padelModel.installed_ = false;
            }
        
        // Fires a change for the whole table because any number of rows may have changed their
        // Installed column.
        tableModel_.fireTableDataChanged();
    }
    
    public static void main(String[] args)
    {
        // A non-numeric second argument makes Integer.parseInt throw before any window exists.
        BriveRa view = new BriveRa(args.length > 0 ? args[0] : ".", args.length > 1 ? Integer.parseInt(args[1]) : 0);
        view.setVisible(true);
        
        // The null check comes first so hasNewMain is only asked once a latest version is known;
        // the dialog appears only when both tests pass.
        if(view.updater_.latestVersion_ != null && view.updater_.hasNewMain(VERSION)
            && JOptionPane.showConfirmDialog(view, "A new version is available. Update now?", "Update", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            view.updater_.UpdateMain();
    }
}
