// Stand-in for the tax base layer of the host platform (not the real one): the response of a declaration
// report; the project only passes it on, so it holds nothing.
package kd.taxc.bdtaxr.common.declare.model.response;

public class DeclareResponseModel {
}
