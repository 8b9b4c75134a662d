package ralremex.sign;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * The certificate table shown in the signing dialog and the aliases of its rows. Row n of the
 * table model belongs to alias n.
 */
public class TableEntriesBean {

    private TableModel tableModel;
    private List<String> aliases;

    public TableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }
}
