/*
 * Callback contract for warnings with a code and exceptions with a thread id.
 */
package DalbeNia;

public interface ErrorHandler {
	
	void onWarning(String message, int code);
	
	void onException(Exception cause, int threadId);
}
