// Stand-in for the tax base layer of the host platform (not the real one): a dynamic row group of a report;
// the project only passes it on, so it holds nothing.
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

public class DynamicRowModel {
}
