// Stand-in for the tax base layer of the host platform (not the real one): one sheet of a report template,
// as rows of cells.
package kd.taxc.bdtaxr.common.refactor.template.domain;

import java.util.List;

public class Sheet {
    private final List<List<Cell>> rowList;

    public Sheet(List<List<Cell>> rowList) {
        this.rowList = rowList;
    }

    public List<List<Cell>> getRowList() {
        return rowList;
    }
}
