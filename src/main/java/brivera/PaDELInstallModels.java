/*
 * Installs, on its own thread, each model ticked in the view's table through the view's updater,
 * posting an "Installing <endpoint> (i/n)" status per model and a summary dialog at the end. A
 * first pass counts the ticked models so that each status can show the total.
 */
package brivera;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class performs model installation.
 */
public class PaDELInstallModels extends Thread
{
    private BriveRa view;
    
    public PaDELInstallModels(BriveRa view)
    {
        this.view = view;
    }
    
    @Override
    public void run()
    {
        int maxSelected = 0;
        for(PaDELModelsTableModel.PaDELModel padelModel : view.tableModel_.padelModels_)
            if(padelModel.selected_)
                maxSelected++;
        
        int i = 0;
        int failed = 0;
        for(PaDELModelsTableModel.PaDELModel padelModel : view.tableModel_.padelModels_)
            if(padelModel.selected_)
            {
                i++;
                // With three models ticked, the second one shows "(2/3)"; the string is built in
                // each pass so the lambda captures that pass's value.
                String status = "Installing " + padelModel.model_.getEndpoint() + " (" + i + "/" + maxSelected + ")";
                SwingUtilities.invokeLater(() -> view.status.setText(status));
                if(!view.updater_.UpdateModel(padelModel.model_))
                    failed++;
                // Installed means a non-empty path, so a model whose download failed keeps its
                // earlier state, while a model whose plugins failed is still marked installed yet
                // counted as failed.
                padelModel.installed_ = !padelModel.model_.getModelPath().isEmpty();
            }
        
        // Swing's table, labels and dialogs are changed on its event thread alone.
        int selected = maxSelected;
        // These copies are needed because the lambda can capture only effectively final locals,
        // and both counters were changed in the loops.
        int failures = failed;
        SwingUtilities.invokeLater(() ->
        {
            view.tableModel_.fireTableDataChanged();
            view.status.setText("Ready");
            
            // No selection is reported first, then any failure, and only then the singular or
            // plural success message.
            if(selected == 0)
                JOptionPane.showMessageDialog(view, "No models were selected", "No selected models", JOptionPane.ERROR_MESSAGE);
            else
                if(failures > 0)
                    JOptionPane.showMessageDialog(view, failures + " of the selected models could not be installed.", "Installation failed", JOptionPane.ERROR_MESSAGE);
                else
                    if(selected == 1)
                        JOptionPane.showMessageDialog(view, "The selected model was installed successfully.", "Model installed", JOptionPane.INFORMATION_MESSAGE);
                    else
                        JOptionPane.showMessageDialog(view, "The selected models were installed successfully.", "Models installed", JOptionPane.INFORMATION_MESSAGE);
        });
    }
}
