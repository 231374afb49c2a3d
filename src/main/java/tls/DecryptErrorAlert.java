/*
 * An Alert carrying the DECRYPT_ERROR description with a caller-supplied message.
 */
package tls;

public final class DecryptErrorAlert extends Alert {
    public DecryptErrorAlert(String message) {
        super(message, AlertDescription.DECRYPT_ERROR);
    }
}
