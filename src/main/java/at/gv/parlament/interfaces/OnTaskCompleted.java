/*
 * Callback reporting whether an asynchronous task succeeded; the flag is a boxed Boolean.
 */
package at.gv.parlament.interfaces;

public interface OnTaskCompleted {
	void onTaskCompleted(final Boolean success);
}
