// Stand-in for the tax base layer of the host platform (not the real one): the extension point an app
// implements to adjust the report template (e.g. lock cells) to the current data.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public interface DeclareReportTemplateService {

    /** The template to show for the request; showData holds the cell values (cell key -> value). */
    TemplateVo parseTemplateByCurrentData(TemplateVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                                          Map<String, EntityField> typeMap, Map<String, String> showData);
}
