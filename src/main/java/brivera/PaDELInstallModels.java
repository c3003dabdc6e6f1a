package brivera;

import javax.swing.JOptionPane;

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
        for(PaDELModelsTableModel.PaDELModel padelModel : view.tableModel_.padelModels_)
            if(padelModel.selected_)
            {
                i++;
                view.status.setText("Installing " + padelModel.model_.getEndpoint() + " (" + i + "/" + maxSelected + ")");
                view.updater_.UpdateModel(padelModel.model_);
                padelModel.installed_ = true;
            }
        
        view.tableModel_.fireTableDataChanged();
        view.status.setText("Ready");
        
        if(maxSelected == 0)
            JOptionPane.showMessageDialog(view, "No models were selected", "No selected models", JOptionPane.ERROR_MESSAGE);
        else
            if(maxSelected == 1)
                JOptionPane.showMessageDialog(view, "The selected model was installed successfully.", "Model installed", JOptionPane.INFORMATION_MESSAGE);
            else
                JOptionPane.showMessageDialog(view, "The selected models were installed successfully.", "Models installed", JOptionPane.INFORMATION_MESSAGE);
    }
}
