/*
 * Declares a run step and an elapsed-milliseconds query.
 */
package DalbeNia;

interface Clock {
	void run() throws RuntimeException;
	
    long elapsedMillis();
}
