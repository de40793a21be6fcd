// Stand-in for the tax base layer of the host platform (not the real one): a report template: its sheets of
// fixed cells and its dynamic rows (dynamic row key -> rows of cells).
package kd.taxc.bdtaxr.common.vo;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;

public class TemplateVo {
    private final List<Sheet> template;
    private final Map<String, List<List<Cell>>> dynamicRow;

    public TemplateVo(List<Sheet> template, Map<String, List<List<Cell>>> dynamicRow) {
        this.template = template;
        this.dynamicRow = dynamicRow;
    }

    public List<Sheet> getTemplate() {
        return template;
    }

    public Map<String, List<List<Cell>>> getDynamicRow() {
        return dynamicRow;
    }
}
