/*
 * Holds an error code, class and method names and a message, and links to an earlier
 * GeneralException through previous, forming a chain from the last one caught back to the first
 * one raised. The trace methods walk the chain and format each link. The getTop methods walk to
 * the end of the chain and report its last link. Both trace methods store the separator in a field
 * before the private line helper appends it, so the output depends on that order of steps.
 */
package kz.fentabex.iola.exception;

public class GeneralException extends java.lang.Exception {
    // codes
    private String errCode = null;
    private String classname = null;
    private String method = null;
    private String message = null;
    /**
     * Next link toward the first raised exception; null ends every chain walk below. The chain is
     * kept only here, not in Throwable's cause.
     */
    private GeneralException previous = null;
    private String separator = "\n";

    public GeneralException(String message) {
        this.message = message;
    }

    public GeneralException(String errCode, String classname, String method, String message, GeneralException previous) {
        this.errCode = errCode;
        this.classname = classname;
        this.method = method;
        this.message = message;
        this.previous = previous;
    }

    /**
     * errArr must have at least two entries, with index 0 as the code and index 1 as the message;
     * a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public GeneralException(String[] errArr, String classname, String method, GeneralException previous) {

        this.errCode = errArr[0];
        this.classname = classname;
        this.method = method;
        this.message = errArr[1];
        this.previous = previous;
    }

    public String traceBack() {
        return traceBackToTop("\n");
    }

    /**
     * Lists the links in chain order, numbering them from 1: for a chain of three, levels 1, 2 and
     * 3 are this, its previous, and that one's previous.
     */
    public String traceBack(String sep) {
        String text = "";
        separator = sep;
        int level = 0;
        text += line("Calling sequence (top to bottom)");
        GeneralException e = this;
        while (e != null) {
            level++;
            text += line("--level " + level + "--------------------------------------");
            text += line("Class/Method: " + e.classname + "/" + e.method);
            text += line("Error code  : " + e.getErrCode());
            text += line("Message     : " + e.getMessage());
            e = e.previous;
        }
        return text;
    }

    /**
     * Each link is prepended, so the last link of the chain appears first under the two header
     * lines and this exception appears last.
     */
    public String traceBackToTop(String sep) {
        String text = "";
        separator = sep;
        GeneralException e = this;
        while (e != null) {
            text = line("at " +
                    e.classname +
                    "." +
                    e.method +
                    ", code " +
                    e.getErrCode() +
                    ", \"" +
                    e.getMessage() +
                    "\"") +
                    text;
            e = e.previous;
        }
        text = line("----------------------------------------------") +
                text;
        text = line("Calling sequence (from bottom to top)") +
                text;

        return text;
    }

    private String line(String s) {
        return s + separator;
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * Returns the field set by the constructors, since the message is never passed to the
     * Exception superclass.
     */
    public String getMessage() {
        return message;
    }

    /**
     * "Top" is the final link reached through previous; with no previous it is this exception
     * itself.
     */
    public GeneralException getTopException() {

        GeneralException ret = null;
        int level = 0;
        GeneralException e = this;
        while (e != null) {
            level++;
            ret = e;
            e = e.previous;
        }

        return ret;
    }

    public String getTopErrCode() {
        String ret = null;
        int level = 0;
        GeneralException e = this;
        while (e != null) {
            level++;
            ret = e.getErrCode();
            e = e.previous;
        }

        return ret;
    }

    public String getTopMessage() {
        String ret = null;
        int level = 0;
        GeneralException e = this;
        while (e != null) {
            level++;
            ret = e.getMessage();
            e = e.previous;
        }

        return ret;
    }
}
