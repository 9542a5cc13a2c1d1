/*
 * Stand-in for the platform's IFrame control: an embedded page.
 */
package kd.bos.form.control;

public class IFrame extends Control {
}
