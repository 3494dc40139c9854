/*
 * Checked error with code 1005 and a fixed message for a failed insurance-data read; each
 * constructor forwards both to BridgeException.
 */
package evterix.exceptions;

public class InsuranceDataCommandException extends BridgeException {

    private static final int code = 1005;
    private static final String message ="Couldn't read insurance data!";

    public InsuranceDataCommandException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public InsuranceDataCommandException(final String text){
        super(text, code, message);
    }

    public InsuranceDataCommandException(){
        super(code, message);
    }

}
