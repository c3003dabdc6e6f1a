/*
 * Presents a collection of PaDELDrugModel as table rows, wrapping each model in a PaDELModel that
 * adds a selection tick and an installed flag. Type and endpoint are read from the wrapped model
 * on each call. The public row list is shared with the window, which reads the ticks, changes
 * installed_ and then fires the table update itself.
 */
package brivera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.table.AbstractTableModel;

import libpadelmodels.PaDELDrugModel;

/**
 * The table of models: a tick box to select each, its type, endpoint and whether it is installed.
 */
public class PaDELModelsTableModel extends AbstractTableModel
{
    /**
     * One table row; selected_ starts false and installed_ is set once in the constructor.
     */
    public static class PaDELModel
    {
        public PaDELDrugModel model_;
        public boolean selected_;
        public boolean installed_;
    }
    
    private final String[] columns_ = {"", "Type", "Endpoint", "Installed"};
    
    public List<PaDELModel> padelModels_ = new ArrayList<>();
    
    public PaDELModelsTableModel(Collection<PaDELDrugModel> models)
    {
        for(PaDELDrugModel model : models)
        {
            PaDELModel padelModel = new PaDELModel();
            padelModel.model_ = model;
            // A model has a path only when built from a local version folder or given one via
            // setModelPath, so an empty path marks a model found only on the host.
            padelModel.installed_ = !model.getModelPath().isEmpty();
            padelModels_.add(padelModel);
        }
    }
    
    @Override
    public int getRowCount()
    {
        return padelModels_.size();
    }
    
    @Override
    public int getColumnCount()
    {
        return columns_.length;
    }
    
    @Override
    public String getColumnName(int column)
    {
        return columns_[column];
    }
    
    @Override
    public Class<?> getColumnClass(int column)
    {
        // Returning Boolean makes JTable draw check boxes in the tick and Installed columns.
        return column == 0 || column == 3 ? Boolean.class : String.class;
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return column == 0;
    }
    
    @Override
    public Object getValueAt(int row, int column)
    {
        PaDELModel padelModel = padelModels_.get(row);
        switch(column)
        {
            case 0:
                return padelModel.selected_;
            case 1:
                return padelModel.model_.getType();
            case 2:
                return padelModel.model_.getEndpoint();
            default:
                return padelModel.installed_;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Ignores the column, which is only correct because column 0 is the only editable one; a
        // null value throws on unboxing.
        padelModels_.get(row).selected_ = (Boolean) value;
    }
}
