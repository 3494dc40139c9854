package evterix.apdu.exceptions;

/**
 * Raised when the card answers a command with a status word other than 9000.
 */
public class StatusWordError extends APDUException {

    /**
     * Reaches clients as errorCode through the APDUException handler of the server.
     */
    private static final int code = 2001;

    public StatusWordError(final String text){
        super(text, code);
    }

}
