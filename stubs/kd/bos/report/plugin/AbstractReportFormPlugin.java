/*
 * Stand-in for the platform's report form plug-in base.
 */
package kd.bos.report.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
}
