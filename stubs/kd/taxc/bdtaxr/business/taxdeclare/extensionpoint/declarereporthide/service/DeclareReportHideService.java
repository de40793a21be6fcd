// Stand-in for the tax base layer of the host platform (not the real one): the extension point an app
// implements to hide rows and columns of its declaration report.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public interface DeclareReportHideService {

    /** Keys of the dynamic rows to hide. */
    List<String> hideRow(List<DynamicRowModel> dynRowList);

    /** Sheet name -> numbers of the fixed rows to hide in that sheet. */
    Map<String, List<Integer>> hideRowByRowNum(DeclareRequestModel requestModel);

    /** Column dimensions to hide. */
    List<String> hideCol(DeclareRequestModel requestModel);
}
