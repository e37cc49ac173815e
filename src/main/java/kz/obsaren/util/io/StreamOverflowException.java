/*
 * IOException variant whose only content is the message passed in.
 */
package kz.obsaren.util.io;

import java.io.IOException;

public class StreamOverflowException extends IOException {

    public StreamOverflowException(String msg) {
        super(msg);
    }
}
