/*
 * Element type of the report data that the dashboards' report pages cache in AppCache "tda"; the
 * actions only pass it on, so it declares nothing of its own.
 */
package kd.tmc.tgptas.common.constant.porperty.tda;

public class PeportDesignerSyncVOProp {
}
