// Stand-in for the tax base layer of the host platform (not the real one): the type of a report field; the
// project only passes it on, so it holds nothing.
package kd.taxc.bdtaxr.common.util.metadata.domain;

public class EntityField {
}
