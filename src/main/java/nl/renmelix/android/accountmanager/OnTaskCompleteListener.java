package nl.renmelix.android.accountmanager;

/**
 * Callback interface to provide notifications on asynchronous task completes
 */
public interface OnTaskCompleteListener {
	/**
	 * Method invoked when the task completes
	 * @param taskSuccessful whether or not the task was successful
	 */
	void onTaskComplete(boolean taskSuccessful);
}
