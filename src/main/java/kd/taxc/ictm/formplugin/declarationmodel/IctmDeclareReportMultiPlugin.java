package kd.taxc.ictm.formplugin.declarationmodel;

/**
 * The declaration page's plug-in as the host loads it.
 */
public class IctmDeclareReportMultiPlugin extends AbstractIctmDeclareReportMultiPlugin {
}
