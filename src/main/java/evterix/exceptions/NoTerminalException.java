/*
 * Checked error with code 1001 and a fixed message for a terminal that wasn't found; each
 * constructor forwards both to BridgeException.
 */
package evterix.exceptions;

public class NoTerminalException extends BridgeException{

    private static final int code = 1001;
    private static final String message ="Couldn't find terminal!";

    public NoTerminalException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public NoTerminalException(final String text){
        super(text, code, message);
    }

    public NoTerminalException(){
        super(code, message);
    }

}
