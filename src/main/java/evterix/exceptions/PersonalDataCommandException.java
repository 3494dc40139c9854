/*
 * Checked error with code 1004 and a fixed message for a failed personal-data read; each
 * constructor forwards both to BridgeException.
 */
package evterix.exceptions;

public class PersonalDataCommandException extends BridgeException {

    private static final int code = 1004;
    private static final String message ="Couldn't read personal data!";

    public PersonalDataCommandException(final String text, final Exception cause){
        super(text, cause, code, message);
    }

    public PersonalDataCommandException(final String text){
        super(text, code, message);
    }

    public PersonalDataCommandException(){
        super(code, message);
    }

}
