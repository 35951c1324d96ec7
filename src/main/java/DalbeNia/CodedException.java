package DalbeNia;

/**
 * A {@link ConfigException} created with an error code and a message.
 */
class CodedException extends ConfigException {
   
    /**
     * @param errorCode  error code
     * @param message    exception message
     */
    CodedException(
        int errorCode,
        String message)
    {
        // Adds no state of its own; both constructors hand their arguments unchanged to
        // ConfigException.
        super(errorCode, message);
    }

    /**
     * @param exception     original exception
     * @param errorCode     error code
     * @param message       exception message
     */
    CodedException(
        Throwable exception, 
        int errorCode, 
        String message)
    {
        super(exception, errorCode, message);
    }
}
